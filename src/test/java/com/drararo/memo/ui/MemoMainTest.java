/*
 * Checks the main memo list against three memos stored an hour apart before each test. It covers
 * the title count, newest-first order and each row's date, the search filter and the two ways to
 * clear it, which taps open the editor, the add button, and swipe-to-delete. texts first idles the
 * main looper so that observer-driven requeries and relayouts finish, then reads only the
 * MemoGenericView children. This skips the list's search row at position 0.
 */
package com.drararo.memo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drararo.memo.Memos;
import com.drararo.memo.R;
import com.drararo.memo.provider.Memo;
import com.drararo.memo.ui.widget.IphoneSearch;

import device.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoMainTest {

    /**
     * Taken once, so the stored times and the expected date strings use the same base.
     */
    private final long now = System.currentTimeMillis();
    private Uri middle;
    private MemoMain main;

    @Before
    public void start() {
        Memos.add("old memo", now - 3 * Memos.HOUR);
        // Kept so the editor's data URI can be compared with this memo's URI.
        middle = Memos.add("it's the middle", now - 2 * Memos.HOUR);
        Memos.add("new memo", now - Memos.HOUR);
        main = (MemoMain) Launcher.start();
    }

    private MemoListView list() {
        return (MemoListView) main.findViewById(R.id.listview_iphonememo_main);
    }

    private List<MemoGenericView> rows() {
        List<MemoGenericView> rows = new ArrayList<MemoGenericView>();
        for (int i = 0; i < list().getChildCount(); i++) {
            // The list's first child is the search row, not a memo row, so it is skipped.
            if (list().getChildAt(i) instanceof MemoGenericView) {
                rows.add((MemoGenericView) list().getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> texts() {
        Memos.idle();
        List<String> texts = new ArrayList<String>();
        for (MemoGenericView row : rows()) {
            texts.add(row.mContent.getText().toString());
        }
        return texts;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.iphonememo_memolist_textview)).getText().toString();
    }

    private Button add() {
        return (Button) main.findViewById(R.id.btn_iphonememo_main_add);
    }

    @Test
    public void startShowsTheMemosNewestFirstWithTheirTimes() {
        // The title counts the memos shown.
        assertEquals("Memo(3)", title());
        assertEquals(List.of("new memo", "it's the middle", "old memo"), texts());
        // Row 0 is the newest memo, stored one hour before now.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd h:mm a").format(now - Memos.HOUR),
                rows().get(0).mDate.getText().toString());
    }

    @Test
    public void searchShowsMatchingMemosUntilCancelledOrTheOverlayIsTapped() {
        IphoneSearch search = (IphoneSearch) main.findViewById(R.id.iphonememo_memolist_search);
        // The query's surrounding spaces and apostrophe still leave just the middle memo, as the
        // next two checks require.
        search.getEditText().setText(" it's ");
        assertEquals("Memo(1)", title());
        assertEquals(List.of("it's the middle"), texts());
        assertEquals(View.NO_ID, search.getEditText().getId());
        // Cancelling the search brings back all three memos.
        main.findViewById(R.id.btn_iphonememo_memolist_cancel_search).performClick();
        assertEquals("Memo(3)", title());

        search.getEditText().setText("memo");
        // "memo" matches both memos whose text contains it, in newest-first order.
        assertEquals(List.of("new memo", "old memo"), texts());
        // Tapping this view also ends the search: the full list returns and the search text is
        // emptied.
        main.findViewById(R.id.iphonesms_smslist_textview).performClick();
        assertEquals(3, texts().size());
        assertEquals("", search.getText().toString());
    }

    @Test
    public void tapOnARowOpensThatMemo() {
        // Row 1 is the middle memo, because rows() has already skipped the search row.
        Memos.tap(rows().get(1));
        MemoEdit edit = (MemoEdit) Launcher.follow(main);
        assertEquals(Intent.ACTION_EDIT, edit.getIntent().getAction());
        assertEquals(middle, edit.getIntent().getData());
        assertEquals("it's the middle",
                ((TextView) edit.findViewById(R.id.iphonememo_edit_content)).getText().toString());
        // Opening a memo finishes the list.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapOnTheSearchRowOpensNothing() {
        // Position 0 is the search row, which opens nothing and leaves the list as it was.
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(List.of("new memo", "it's the middle", "old memo"), texts());
    }

    @Test
    public void plusOpensANewMemo() {
        add().performClick();
        MemoEdit edit = (MemoEdit) Launcher.follow(main);
        // A new memo is started with an insert on the collection URI, not on a single-row URI.
        assertEquals(Intent.ACTION_INSERT, edit.getIntent().getAction());
        assertEquals(Memo.Memo_Column.CONTENT_URI, edit.getIntent().getData());
    }

    @Test
    public void swipeShowsDeleteThatRemovesTheMemo() {
        MemoGenericView row = rows().get(1);
        // A drag of 200 pixels to the right from x = 20, over 100 ms, reveals the row's delete
        // button and turns the add button into Cancel.
        Memos.drag(row, 20, row.getHeight() / 2f, 200, 100);
        assertEquals(View.VISIBLE, row.mDelete.getVisibility());
        assertEquals("Cancel", add().getText().toString());

        row.mDelete.performClick();
        // Lets the provider's notification requery the list before the checks below.
        Memos.idle();
        assertEquals("Memo(2)", title());
        assertEquals(List.of("new memo", "old memo"), texts());
        // After a delete, the add button's text is cleared and no remaining row shows delete.
        assertEquals("", add().getText().toString());
        for (MemoGenericView left : rows()) {
            assertEquals(View.INVISIBLE, left.mDelete.getVisibility());
        }

        row = rows().get(0);
        // A drag of 200 pixels to the left, starting 20 pixels from the right edge, also reveals
        // delete.
        Memos.drag(row, row.getWidth() - 20, row.getHeight() / 2f, -200, 100);
        assertEquals(View.VISIBLE, row.mDelete.getVisibility());
        // While delete is showing, the add button acts as Cancel and hides it.
        add().performClick();
        assertEquals(View.INVISIBLE, row.mDelete.getVisibility());
        assertEquals("", add().getText().toString());
        // Rows open again once the button is gone.
        Memos.tap(row);
        // Row 0 is "new memo", the third insert into an empty table, so its id is 3.
        assertEquals(ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, 3),
                Launcher.follow(main).getIntent().getData());
    }
}
