package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's e-mail app, which is not here: its account table at
 * content://com.android.email.provider/account holds the accounts put into it, none at first.
 */
public class EmailAccountProvider extends ContentProvider {

    public static final Uri ACCOUNTS = Uri.parse("content://com.android.email.provider/account");

    private final List<String> mAddresses = new ArrayList<String>();

    /** Registers a new, empty account table, as an e-mail app installed on the device. */
    public static void register() {
        Robolectric.setupContentProvider(EmailAccountProvider.class, ACCOUNTS.getAuthority());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "emailAddress" });
        for (int i = 0; i < mAddresses.size(); i++) {
            cursor.addRow(new Object[] { i + 1, mAddresses.get(i) });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mAddresses.add(values.getAsString("emailAddress"));
        return ContentUris.withAppendedId(ACCOUNTS, mAddresses.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
