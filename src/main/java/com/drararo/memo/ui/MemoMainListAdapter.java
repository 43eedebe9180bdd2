/*
 * Fills list rows from a memo cursor and wires each row's delete button to remove that memo
 * through the content resolver. The cursor's content observer leads to onContentChanged, which
 * does not requery but hands the event to the listener set with setOnContentChangedListener, so
 * that listener must refresh the list. After each delete tap, a second, optional listener is told
 * that the delete state is switched off.
 */
package com.drararo.memo.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.drararo.memo.R;
import com.drararo.memo.provider.Memo;
import com.drararo.memo.util.MemoTimeUtils;

/**
 * Binds the memo rows of MemoMain's list. Each row is a MemoGenericView whose delete button
 * deletes its memo.
 */
public class MemoMainListAdapter extends CursorAdapter {

    /**
     * Told whenever the data behind the cursor changes, so the list can query again.
     */
    public interface OnContentChangedListener {
        void onContentChanged(MemoMainListAdapter adapter);
    }

    private final MemoListView mListView;

    private final LayoutInflater mInflater;

    private OnContentChangedListener mOnContentChangedListener;

    private MemoListView.OnSwitchStateListener mOnSwitchStateListener;

    public MemoMainListAdapter(MemoListView listView, Cursor c, Context context) {
        // The flag registers an observer on the cursor. Because provider cursors watch the
        // collection URI, any memo write ends up in onContentChanged.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        mListView = listView;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnContentChangedListener(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    public void setOnSwitchStateListener(MemoListView.OnSwitchStateListener l) {
        mOnSwitchStateListener = l;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent is passed only for layout parameters and is not attached, since the list
        // attaches the row. The layout's root must be a MemoGenericView, or the cast throws.
        MemoGenericView row = (MemoGenericView) mInflater.inflate(R.layout.iphonememo_main_listitem,
                parent, false);
        // Done only at inflation; a recycled row keeps the list it was given.
        row.setMParent(mListView);
        return row;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final MemoGenericView row = (MemoGenericView) view;
        // getColumnIndex returns -1 for a column missing from the projection, so the cursor must
        // include the content, datetime and id columns.
        row.mContent.setText(cursor.getString(cursor.getColumnIndex(Memo.Memo_Column.CONTENT)));
        row.mDate.setText(MemoTimeUtils.get24HoursDisplayTime(context,
                cursor.getLong(cursor.getColumnIndex(Memo.Memo_Column.DATETIME)),
                context.getString(R.string.iphonememo_tv_12hours_datestyle),
                context.getString(R.string.iphonememo_tv_24hours_datestyle)));
        // The id is read now, because the cursor will have moved by the time of the click.
        // Rebinding a recycled row replaces its listener along with the id.
        final long id = cursor.getLong(cursor.getColumnIndex(Memo.Memo_Column._ID));
        row.mDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The single-row URI makes the provider delete only this memo. Its notification
                // then reaches onContentChanged, which lets the list refresh.
                context.getContentResolver().delete(
                        ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, id), null, null);
                // Hides the button again, so the recycled row shows none.
                row.showDeleteBtn();
                // Optional; without it, the delete still happens and only the state notice is
                // skipped.
                if (mOnSwitchStateListener != null) {
                    mOnSwitchStateListener.onSwitchState(MemoMainListAdapter.this, false);
                }
            }
        });
    }

    @Override
    protected void onContentChanged() {
        // Without a listener, a data change is ignored and the list keeps showing stale rows.
        if (mOnContentChangedListener != null) {
            mOnContentChangedListener.onContentChanged(this);
        }
    }
}
