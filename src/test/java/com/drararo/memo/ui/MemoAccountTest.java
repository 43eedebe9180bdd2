/*
 * Opens the account screen the way a user does, from the main list's account button, then checks
 * its three groups of rows and where a tap leads. group pairs each row's text with the resource
 * entry name of its background, so the expectations fix both the labels and the background each
 * row gets by its place: a lone row, a first, a middle and a last row each get a different one.
 * Any row and the add button both lead to the memo editor.
 */
package com.drararo.memo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararo.memo.R;

import device.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoAccountTest {

    private MemoAccount account;

    @Before
    public void openFromTheList() {
        // The account screen is reached only through the main list, so the test starts there.
        Activity main = Launcher.start();
        main.findViewById(R.id.btn_iphonememo_main_account).performClick();
        account = (MemoAccount) Launcher.follow(main);
    }

    /** Each row of the group as its text and the background it was given. */
    private List<String> group(int id) {
        ViewGroup group = (ViewGroup) account.findViewById(id);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView row = (TextView) group.getChildAt(i);
            // Robolectric's drawable shadow reports the resource id the background was loaded
            // from. getResourceEntryName turns it into the name that the expectations compare.
            rows.add(row.getText() + " " + account.getResources().getResourceEntryName(
                    shadowOf(row.getBackground()).getCreatedFromResId()));
        }
        return rows;
    }

    @Test
    public void showsTheThreeGroupsTheListSends() {
        // A group with a single row gets the same background as the single rows of the other
        // groups.
        assertEquals(List.of("All Memos iphonememo_rectallround"),
                group(R.id.linearlayout_iphonememo_account_default));
        assertEquals(List.of("All Mail Notes iphonememo_recttopround", "Notes iphonememo_rectnoround",
                "Notes iphonememo_rectbottomround"), group(R.id.linearlayout_iphonememo_account_gmail));
        assertEquals(List.of("On This Phone iphonememo_rectallround"),
                group(R.id.linearlayout_iphonememo_account_inmyiphone));
    }

    @Test
    public void anyRowOrTheAddButtonOpensTheEditor() {
        ((ViewGroup) account.findViewById(R.id.linearlayout_iphonememo_account_gmail)).getChildAt(1)
                .performClick();
        // Child 1 is the middle row of the three-row group. Even a middle row opens the editor.
        assertEquals(MemoEdit.class, Launcher.follow(account).getClass());
        // Tapped on the account screen, which is still current after the previous follow.
        account.findViewById(R.id.btn_iphonememo_account_addmemo).performClick();
        assertEquals(MemoEdit.class, Launcher.follow(account).getClass());
    }
}
