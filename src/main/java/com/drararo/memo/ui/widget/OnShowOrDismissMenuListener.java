/*
 * Notifies a listener when a pop-up menu shows, passing its event handler, or when it is
 * dismissed.
 */
package com.drararo.memo.ui.widget;

public interface OnShowOrDismissMenuListener {
    public void onMenuShow(PopMenuWidgetListener popMenuWidgetListener);

    public void onMenuDismiss();

}
