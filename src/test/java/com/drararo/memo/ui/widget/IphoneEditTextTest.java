/*
 * Robolectric tests that open one memo holding "hello world" (11 characters) through Memos and
 * check the popup menu of its content EditText as the selection changes. The helpers read the
 * popup most recently recorded by the shadow application. items lists its button labels only while
 * it shows, choose clicks a button by label, and clip reads the clipboard's first item. Every test
 * depends on openAMemo running first, which sets edit and text.
 */
package com.drararo.memo.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.drararo.memo.Memos;
import com.drararo.memo.R;
import com.drararo.memo.ui.MemoEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IphoneEditTextTest {

    private MemoEdit edit;
    private EditText text;

    @Before
    public void openAMemo() {
        Memos.add("hello world", System.currentTimeMillis());
        edit = Memos.open(0);
        text = (EditText) edit.findViewById(R.id.iphonememo_edit_content);
    }

    /**
     * This may return a popup that was already dismissed, so callers check isShowing before
     * trusting it.
     */
    private static PopupWindow menu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The items of the showing menu. */
    private static List<String> items() {
        List<String> items = new ArrayList<String>();
        // A missing or closed menu gives an empty list, which is why the tests compare against
        // List.of() to mean that no menu shows.
        if (menu() != null && menu().isShowing()) {
            ViewGroup view = (ViewGroup) menu().getContentView();
            for (int i = 0; i < view.getChildCount(); i++) {
                items.add(((Button) view.getChildAt(i)).getText().toString());
            }
        }
        return items;
    }

    private static void choose(String item) {
        ViewGroup view = (ViewGroup) menu().getContentView();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (((Button) view.getChildAt(i)).getText().toString().equals(item)) {
                view.getChildAt(i).performClick();
                return;
            }
        }
        // Putting the labels that do show into the message makes a wrong label easy to spot.
        throw new AssertionError(item + " is not in " + items());
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE);
        // This expects a clip to exist already, so call it only after a Copy or Cut.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void tapOffersSelectAllWhichSelectsTheText() {
        Memos.tap(text);
        assertEquals(List.of("Select", "Select All"), items());
        choose("Select All");
        assertEquals(0, text.getSelectionStart());
        // 11 is the length of "hello world", so Select All covers the whole text.
        assertEquals(11, text.getSelectionEnd());
        assertEquals(List.of("Cut", "Copy"), items());
    }

    @Test
    public void copyCutAndPasteActOnTheText() {
        Memos.tap(text);
        // Offsets 6 to 11 select "world".
        text.setSelection(6, 11);
        assertEquals(List.of("Cut", "Copy"), items());
        choose("Copy");
        assertEquals("world", clip());
        assertEquals(List.of(), items());

        // Offsets 0 to 6 select "hello " with its space. Paste now appears because the clipboard
        // holds text.
        text.setSelection(0, 6);
        assertEquals(List.of("Cut", "Copy", "Paste"), items());
        choose("Cut");
        assertEquals("hello ", clip());
        assertEquals("world", text.getText().toString());

        // With no selection, taps show the menu every other time; a touch puts the cursor at the end.
        Memos.tap(text);
        assertEquals(List.of(), items());
        Memos.tap(text);
        choose("Paste");
        // The cursor is at the end of "world", so the pasted "hello " is appended there.
        assertEquals("worldhello ", text.getText().toString());
    }

    @Test
    public void touchOutsideOrBackClosesTheMenu() {
        // Setting a selection is enough to show the menu, with no tap needed.
        text.setSelection(0, 5);
        assertTrue(menu().isShowing());
        // The title view lies outside the EditText.
        Memos.tap(edit.findViewById(R.id.tv_iphonememo_edit_title));
        assertFalse(menu().isShowing());

        text.setSelection(0, 4);
        assertTrue(menu().isShowing());
        Memos.back(edit);
        assertFalse(menu().isShowing());
        // Back only closes the menu and leaves the activity running.
        assertFalse(edit.isFinishing());
    }
}
