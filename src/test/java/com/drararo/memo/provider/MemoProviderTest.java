/*
 * Exercises the memo provider through the content resolver under Robolectric. Memos.add is the
 * shared helper for inserts, and Memos.contents reads back the content column in query order. The
 * expected lists assume each test starts with no memos. The tests cover the single-row URI round
 * trip, default and caller sorting, how the id is combined with the caller's selection, MIME types
 * and rejected URIs, and change notifications reaching an open cursor.
 */
package com.drararo.memo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.drararo.memo.Memos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void insertQueryUpdateDeleteOneMemo() {
        Uri uri = Memos.add("milk", 1000L);
        // Stripping the trailing "/<digits>" must leave the collection URI, so the insert result
        // is the collection URI plus the new id, e.g. .../memo/1 becomes .../memo.
        assertEquals(Memo.Memo_Column.CONTENT_URI, Uri.parse(uri.toString().replaceAll("/\\d+$", "")));
        long id = Long.parseLong(uri.getLastPathSegment());

        Cursor c = resolver.query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(id, c.getLong(c.getColumnIndex(Memo.Memo_Column._ID)));
        assertEquals(1000L, c.getLong(c.getColumnIndex(Memo.Memo_Column.DATETIME)));
        c.close();

        ContentValues values = new ContentValues();
        values.put(Memo.Memo_Column.CONTENT, "bread");
        // With a null selection, the single-row URI alone limits the update to this one row.
        assertEquals(1, resolver.update(uri, values, null, null));
        assertEquals(List.of("bread"), Memos.contents(uri, null, null, null));
        assertEquals(1, resolver.delete(uri, null, null));
        assertEquals(List.of(), Memos.contents(Memo.Memo_Column.CONTENT_URI, null, null, null));
    }

    @Test
    public void listIsNewestFirstUnlessTheCallerSorts() {
        Memos.add("old", 1000L);
        Memos.add("new", 3000L);
        Memos.add("middle", 2000L);
        // No sort order is given, so the default applies: datetimes 3000, 2000 and 1000 come back
        // as new, middle, old.
        assertEquals(List.of("new", "middle", "old"), Memos.contents(Memo.Memo_Column.CONTENT_URI, null, null, null));
        // The caller's order replaces the default. The filter drops 1000, leaving 2000 and 3000 in
        // ascending order.
        assertEquals(List.of("middle", "new"), Memos.contents(Memo.Memo_Column.CONTENT_URI, "datetime > 1000", null, "datetime ASC"));
        // The same filter the list's search sends.
        assertEquals(List.of("middle"), Memos.contents(Memo.Memo_Column.CONTENT_URI, " content like '%dd%' ", null, null));
    }

    @Test
    public void oneMemoUriTouchesOnlyThatRow() {
        Uri first = Memos.add("a", 1000L);
        Uri second = Memos.add("b", 2000L);
        // The caller's own selection and arguments still apply beside the id.
        assertEquals(0, resolver.delete(first, "content = ?", new String[] { "b" }));
        assertEquals(List.of("a"), Memos.contents(first, "content = ?", new String[] { "a" }, null));
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals(List.of("a"), Memos.contents(Memo.Memo_Column.CONTENT_URI, null, null, null));

        Memos.add("c", 3000L);
        ContentValues values = new ContentValues();
        values.put(Memo.Memo_Column.DATETIME, 5000L);
        // The collection URI with no selection updates every row, here "a" and "c", so both now
        // hold 5000 and the delete below also matches 2.
        assertEquals(2, resolver.update(Memo.Memo_Column.CONTENT_URI, values, null, null));
        assertEquals(2, resolver.delete(Memo.Memo_Column.CONTENT_URI, "datetime = 5000", null));
    }

    @Test
    public void typesAndUnknownUris() {
        assertEquals(Memo.Memo_Column.CONTENT_TYPE, resolver.getType(Memo.Memo_Column.CONTENT_URI));
        assertEquals(Memo.Memo_Column.CONTENT_ITEM_TYPE,
                resolver.getType(ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, 7)));
        // "other" matches neither pattern, so the query is rejected inside the provider's
        // selection step.
        Uri other = Uri.parse("content://" + Memo.AUTHORITY + "/other");
        try {
            resolver.query(other, null, null, null, null);
            throw new AssertionError("unknown uri was queried");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A single-row URI is valid for query but not for insert, which checkMemos rejects.
            resolver.insert(ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, 1), new ContentValues());
            throw new AssertionError("insert into one memo was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void changesNotifyOpenCursors() {
        // This cursor's notification URI is the collection URI, so writes through single-row URIs
        // still reach it.
        Cursor c = resolver.query(Memo.Memo_Column.CONTENT_URI, null, null, null, null);
        final int[] changes = new int[1];
        // With a null handler, onChange is called without posting, so the count is ready as soon
        // as each write returns.
        c.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        Uri uri = Memos.add("a", 1000L);
        ContentValues values = new ContentValues();
        values.put(Memo.Memo_Column.CONTENT, "b");
        resolver.update(uri, values, null, null);
        resolver.delete(uri, null, null);
        // One notification each for the insert, the update and the delete.
        assertEquals(3, changes[0]);
        c.close();
    }
}
