/*
 * Lets a host pass touch and key events to a pop-up menu, each returning a boolean, and register a
 * show or dismiss listener.
 */
package com.drararo.memo.ui.widget;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 弹出menu的接口
 */
public interface PopMenuWidgetListener {
    public boolean updateIphoneMenu(MotionEvent ev);

    public boolean updateIphoneMenu(final int keyCode, KeyEvent event);

    public void setOnShowOrDismissMenuListener(OnShowOrDismissMenuListener l);
}
