/*
 * Serves memo rows from one SQLite table through a content provider that answers two URI forms:
 * the whole collection, and a single row addressed by a numeric id. Query, update and delete pass
 * the URI through selection and selectionArgs, which add an id condition for the single-row form
 * and reject any other URI; insert accepts only the collection form. The open helper created in
 * onCreate is the only shared state, and a database is fetched from it on each call. Each write
 * notifies the collection URI, which every returned cursor watches, so any change refreshes every
 * open cursor.
 */
package com.drararo.memo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores the memos in table memo of a SQLite database, under Memo.AUTHORITY.
 */
public class MemoProvider extends ContentProvider {

    private static final String DATABASE_NAME = "memo.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "memo";

    private static final int MEMOS = 1;
    private static final int MEMO_ID = 2;

    /**
     * Maps a URI to MEMOS or MEMO_ID. Anything else gives NO_MATCH, including memo/abc, because
     * "#" accepts only digits.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(Memo.AUTHORITY, "memo", MEMOS);
        sUriMatcher.addURI(Memo.AUTHORITY, "memo/#", MEMO_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps SQLite from reusing a deleted row's id, so ids in an empty table
            // start at 1 and only grow.
            db.execSQL("CREATE TABLE " + TABLE + " (" + Memo.Memo_Column._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Memo.Memo_Column.CONTENT + " TEXT, "
                    + Memo.Memo_Column.DATETIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case MEMOS:
                return Memo.Memo_Column.CONTENT_TYPE;
            case MEMO_ID:
                return Memo.Memo_Column.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Applies to both null and "". The tests expect this default to list the newest datetime
        // first.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = Memo.Memo_Column.DEFAULT_SORT_ORDER;
        }
        // selection is evaluated before the query runs, and it throws IllegalArgumentException for
        // an unknown URI, so no database work happens for such a URI.
        Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // The cursor watches the collection URI rather than the URI it was queried with, so even a
        // single-row cursor is told about writes to any row.
        c.setNotificationUri(getContext().getContentResolver(), Memo.Memo_Column.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A single-row URI such as memo/7 is rejected here, because an id cannot be chosen by the
        // caller.
        checkMemos(uri);
        // insertOrThrow throws on failure instead of returning -1, so the returned URI always
        // carries a real row id.
        long rowId = mOpenHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        notifyChange();
        return ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Notification below happens even when count is 0 and no row matched.
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, selection(uri, selection),
                selectionArgs(uri, selectionArgs));
        notifyChange();
        return count;
    }

    /**
     * The caller's selection, narrowed to the one row for .../memo/<id>.
     */
    private static String selection(Uri uri, String selection) {
        if (sUriMatcher.match(uri) == MEMO_ID) {
            // concatenateWhere ANDs the two parts, each in parentheses, and gives only the id
            // clause when the caller passed none. For example, "content = ?" becomes "(content =
            // ?) AND (<id column>=?)".
            return DatabaseUtils.concatenateWhere(selection, Memo.Memo_Column._ID + "=?");
        }
        // For query, update and delete, this is the check that rejects URIs of neither form.
        checkMemos(uri);
        return selection;
    }

    /**
     * The caller's arguments, followed by the id for .../memo/<id>.
     */
    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        // The id is appended last so that it binds to the "=?" that selection placed last. The two
        // methods must keep the same order.
        if (sUriMatcher.match(uri) == MEMO_ID) {
            return DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] { uri.getLastPathSegment() });
        }
        return selectionArgs;
    }

    private static void checkMemos(Uri uri) {
        // Used both by insert, where only the collection form is allowed, and as the fallback
        // check in selection.
        if (sUriMatcher.match(uri) != MEMOS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private void notifyChange() {
        // Always notifies the collection URI, whichever URI the write used, to match the
        // notification URI set on query cursors.
        getContext().getContentResolver().notifyChange(Memo.Memo_Column.CONTENT_URI, null);
    }
}
