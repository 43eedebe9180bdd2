/*
 * Drives the memo editor through the screens a user passes: it is reached from the main list's add
 * button or by opening a row, and its effects are checked against what the provider stores. stored
 * lists contents in the provider's default order, and click returns the next started activity, or
 * null when the click started none. The tests cover when a new memo is first stored and saved, an
 * opened memo's header and day labels, the rules drawn under the text, previous and next moves and
 * the cursors they leave, the trash menu, and mailing the text.
 */
package com.drararo.memo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drararo.memo.Memos;
import com.drararo.memo.R;
import com.drararo.memo.provider.Memo;
import com.drararo.memo.provider.MemoProvider;

import device.EmailAccountProvider;
import device.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoEditTest {

    /**
     * Midnight at the start of today in the default time zone. Calendar.set leaves the millisecond
     * field untouched, so this value may carry the current milliseconds. Offsets of whole hours
     * still land on the intended day.
     */
    private final long midnight;
    {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        midnight = c.getTimeInMillis();
    }

    private static List<String> stored() {
        return Memos.contents(Memo.Memo_Column.CONTENT_URI, null, null, null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static EditText content(Activity a) {
        return (EditText) a.findViewById(R.id.iphonememo_edit_content);
    }

    private static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returning null when nothing was started lets tests assert that a button at the end of
        // the list is inert.
        return shadowOf(a).peekNextStartedActivity() == null ? null : Launcher.follow(a);
    }

    @Test
    public void newMemoIsStoredFromItsFirstCharacterAndSavedByDoneAndByLeavingToTheList() {
        MemoMain main = (MemoMain) Launcher.start();
        MemoEdit edit = (MemoEdit) click(main, R.id.btn_iphonememo_main_add);
        assertEquals("New Memo", text(edit, R.id.tv_iphonememo_edit_title));
        assertEquals(R.drawable.iphonememo_edit_trash_shallow, background(edit, R.id.btn_iphonememo_edit_trash));
        content(edit).append(" ");
        // A blank space alone does not create a memo.
        assertEquals(List.of(), stored());
        content(edit).append("a");
        // The first non-blank character inserts the memo at once, keeping the leading space.
        assertEquals(List.of(" a"), stored());
        assertEquals(R.drawable.iphonememo_edit_trashxml, background(edit, R.id.btn_iphonememo_edit_trash));
        assertEquals(R.drawable.iphonememo_edit_sendsmsxml, background(edit, R.id.btn_iphonememo_edit_sendsms));

        content(edit).append("b");
        // The button reads Done while editing, and becomes empty again once the memo is saved.
        assertEquals("Done", text(edit, R.id.btn_iphonememo_edit_addmemo));
        click(edit, R.id.btn_iphonememo_edit_addmemo);
        assertEquals(List.of(" ab"), stored());
        assertEquals("", text(edit, R.id.btn_iphonememo_edit_addmemo));

        content(edit).append("c");
        // Leaving for the list also saves the last edit, and the list's title counts the single
        // memo.
        main = (MemoMain) click(edit, R.id.btn_iphonememo_edit_memo);
        assertEquals(List.of(" abc"), stored());
        assertEquals("Memo(1)", text(main, R.id.iphonememo_memolist_textview));
    }

    @Test
    public void newMemoLeftEmptyLeavesNothing() {
        MemoEdit edit = (MemoEdit) click(Launcher.start(), R.id.btn_iphonememo_main_add);
        // Nothing was typed, so nothing is stored.
        click(edit, R.id.btn_iphonememo_edit_memo);
        assertEquals(List.of(), stored());

        edit = (MemoEdit) click(Launcher.start(), R.id.btn_iphonememo_main_add);
        content(edit).append("x");
        // The "x" above stored a memo. Clearing the text and leaving removes it again.
        content(edit).setText("");
        click(edit, R.id.btn_iphonememo_edit_memo);
        assertEquals(List.of(), stored());
    }

    @Test
    public void openMemoShowsItsHeaderAndTimesAndIsSavedOrDeleted() {
        // One hour before midnight is still yesterday, so the left header reads "Yesterday".
        long yesterday = midnight - Memos.HOUR;
        Memos.add("Shopping list for the weekend\nmilk", yesterday);
        // 2 days and 1 hour before midnight falls on the calendar day three days back, which gives
        // the "3 days ago" label checked later.
        Memos.add("older", midnight - 2 * 24 * Memos.HOUR - Memos.HOUR);
        // Row 0 holds the newest memo, yesterday's.
        MemoEdit edit = Memos.open(0);
        // The header keeps the first 12 characters, "Shopping lis", and adds "...".
        assertEquals("Shopping lis...", text(edit, R.id.tv_iphonememo_edit_title));
        assertEquals("Yesterday", text(edit, R.id.tv_iphonememo_edit_title_left));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd h:mm a").format(yesterday),
                text(edit, R.id.tv_iphonememo_edit_title_right));
        assertEquals("Shopping list for the weekend\nmilk", content(edit).getText().toString());

        // A tap on the text enters editing, which shows Done.
        Memos.tap(content(edit));
        assertEquals("Done", text(edit, R.id.btn_iphonememo_edit_addmemo));
        content(edit).append(" and eggs");
        click(edit, R.id.btn_iphonememo_edit_addmemo);
        // The edited memo is updated in place, and the older memo is untouched.
        assertEquals(List.of("Shopping list for the weekend\nmilk and eggs", "older"), stored());

        edit = Memos.open(1);
        assertEquals("3 days ago", text(edit, R.id.tv_iphonememo_edit_title_left));
        // Clearing an existing memo and then leaving deletes it.
        content(edit).setText("");
        click(edit, R.id.btn_iphonememo_edit_memo);
        assertEquals(List.of("Shopping list for the weekend\nmilk and eggs"), stored());
    }

    /** The memo provider, keeping each cursor that it hands out. */
    public static class KeptCursors extends MemoProvider {
        /**
         * Static, so that it collects across provider instances. The test that uses it clears it
         * first.
         */
        static final List<Cursor> sCursors = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            sCursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void eachLineOfTheTextIsRuledUnderIt() {
        // Three lines of text, so at least three rules fall under text.
        Memos.add("one\ntwo\nthree", midnight);
        final EditText text = content(Memos.open(0));
        final List<Float> rules = new ArrayList<Float>();
        text.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                rules.add(startY);
            }
        });
        assertTrue(text.getPaddingTop() > 0 && text.getLineHeight() > 0);
        // Rules fill the whole view, about height / lineHeight of them, not only the three text
        // lines.
        assertEquals(text.getHeight() / text.getLineHeight(), rules.size(), 1);
        for (int i = 0; i < 3; i++) {
            // Rule i sits at the bottom of text line i. For example, with a padding of 10 and a
            // line height of 20, the rules lie at 30, 50 and 70.
            assertEquals(text.getPaddingTop() + (i + 1) * text.getLineHeight(), rules.get(i), 0);
        }
    }

    @Test
    public void previousAndNextOpenTheNeighboursAfterSavingAndAreInertAtTheEnds() {
        KeptCursors.sCursors.clear();
        // Replaces the provider for this test with KeptCursors, so the editor's queries are
        // recorded.
        Robolectric.buildContentProvider(KeptCursors.class).create(Memo.AUTHORITY);
        Uri old = Memos.add("A", midnight - 3 * Memos.HOUR);
        Uri middle = Memos.add("B", midnight - 2 * Memos.HOUR);
        Uri newest = Memos.add("C", midnight - Memos.HOUR);
        // Row 1 is B. Previous moves toward newer memos, so it opens C.
        MemoEdit edit = (MemoEdit) click(Memos.open(1), R.id.btn_iphonememo_edit_previous);
        assertEquals(newest, edit.getIntent().getData());
        assertEquals(R.drawable.iphonememo_edit_previous_shallow, background(edit, R.id.btn_iphonememo_edit_previous));
        // C is the newest memo, so previous shows its faded background and starts nothing.
        assertNull(click(edit, R.id.btn_iphonememo_edit_previous));

        edit = (MemoEdit) click(edit, R.id.btn_iphonememo_edit_next);
        assertEquals(middle, edit.getIntent().getData());
        // The first character saves B as the newest memo; the next one is saved by the jump.
        Memos.tap(content(edit));
        content(edit).append("!");
        content(edit).append("?");
        // B was resaved as the newest memo, so next from it now leads to C rather than A.
        edit = (MemoEdit) click(edit, R.id.btn_iphonememo_edit_next);
        assertEquals(newest, edit.getIntent().getData());
        // Order by time: B, just saved, then C, then A.
        assertEquals(List.of("B!?", "C", "A"), stored());

        edit = (MemoEdit) click(edit, R.id.btn_iphonememo_edit_next);
        assertEquals(old, edit.getIntent().getData());
        assertEquals(R.drawable.iphonememo_edit_next_shallow, background(edit, R.id.btn_iphonememo_edit_next));
        // A is the oldest memo, so next is faded and inert.
        assertNull(click(edit, R.id.btn_iphonememo_edit_next));
        // Opening, saving and moving leave no cursor open.
        assertTrue(KeptCursors.sCursors.size() > 4);
        for (Cursor cursor : KeptCursors.sCursors) {
            // Every cursor handed out during opening, saving and moving must be closed.
            assertTrue(cursor.isClosed());
        }
    }

    private static PopupWindow trash(MemoEdit edit) {
        edit.findViewById(R.id.btn_iphonememo_edit_trash).performClick();
        // Robolectric's application shadow keeps the popup that was shown last, which here is the
        // trash menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static Activity deleteMemo(MemoEdit edit) {
        // Child 0 of the trash menu is the delete button.
        View delete = ((ViewGroup) trash(edit).getContentView()).getChildAt(0);
        assertEquals("Delete Memo", ((TextView) delete).getText().toString());
        delete.performClick();
        return Launcher.follow(edit);
    }

    @Test
    public void trashDeletesAndOpensTheOlderElseTheNewerElseTheList() {
        Uri old = Memos.add("A", midnight - 3 * Memos.HOUR);
        Memos.add("B", midnight - 2 * Memos.HOUR);
        Uri newest = Memos.add("C", midnight - Memos.HOUR);
        MemoEdit edit = Memos.open(1);
        PopupWindow popup = trash(edit);
        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        popup = trash(edit);
        // The back key only closes the popup. The editor stays open and all three memos remain.
        Memos.back(edit);
        assertFalse(popup.isShowing());
        assertFalse(edit.isFinishing());
        assertEquals(3, stored().size());

        // Deleting B, the middle memo, opens the older memo A.
        edit = (MemoEdit) deleteMemo(edit);
        assertEquals(old, edit.getIntent().getData());
        // A has no older memo, so deleting it opens the newer memo C.
        edit = (MemoEdit) deleteMemo(edit);
        assertEquals(newest, edit.getIntent().getData());
        // With the last memo deleted, the editor returns to the list, which counts none.
        MemoMain main = (MemoMain) deleteMemo(edit);
        assertEquals("Memo(0)", text(main, R.id.iphonememo_memolist_textview));
    }

    @Test
    public void sendWithoutAnAccountSaysSoAndWithOneMailsTheText() {
        Memos.add("hello", midnight);
        MemoEdit edit = Memos.open(0);
        // No mail account is registered yet, so the editor shows an alert instead of sending.
        click(edit, R.id.btn_iphonememo_edit_sendsms);
        assertEquals(edit.getString(R.string.no_mail_account),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ContentValues account = new ContentValues();
        account.put("emailAddress", "me@example.com");
        // A single account row is enough for the next tap to send mail.
        edit.getContentResolver().insert(EmailAccountProvider.ACCOUNTS, account);
        edit.findViewById(R.id.btn_iphonememo_edit_sendsms).performClick();
        Intent mail = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The memo text fills both the mail body and the subject.
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
