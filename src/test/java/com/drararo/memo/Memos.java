package com.drararo.memo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drararo.memo.provider.Memo;
import com.drararo.memo.ui.MemoEdit;

import device.Launcher;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Memos stored the way the app stores them, and touches and keys the way a user gives them. */
public final class Memos {

    public static final long HOUR = 60 * 60 * 1000L;

    private Memos() {
    }

    public static Uri add(String content, long datetime) {
        ContentValues values = new ContentValues();
        values.put(Memo.Memo_Column.CONTENT, content);
        values.put(Memo.Memo_Column.DATETIME, datetime);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Memo.Memo_Column.CONTENT_URI, values);
    }

    /** The contents of the memos the query gives, in its order. */
    public static List<String> contents(Uri uri, String selection, String[] args, String order) {
        List<String> list = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, selection, args, order);
        while (c.moveToNext()) {
            list.add(c.getString(c.getColumnIndex(Memo.Memo_Column.CONTENT)));
        }
        c.close();
        return list;
    }

    /** A finger down on the view at (x, y) of the view, moved by dx, then up, over ms milliseconds. */
    public static void drag(View view, float x, float y, float dx, long ms) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + ms / 2, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** Lets the main thread run what is due within a second: layouts, observers, taps. */
    public static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap in the middle of the view. */
    public static void tap(View view) {
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, 50);
    }

    /** Opens the memo in the given row of the list, as a tap on it does. */
    public static MemoEdit open(int row) {
        Activity main = Launcher.start();
        tap(((ViewGroup) main.findViewById(R.id.listview_iphonememo_main)).getChildAt(row + 1));
        return (MemoEdit) Launcher.follow(main);
    }

    /** A press of the back key. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
