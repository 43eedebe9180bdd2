package com.drararo.memo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drararo.memo.R;

/**
 * iphone style bottom menu: a column of buttons shown at the bottom of a window.
 */
public class IphoneBottomPopupWindow extends PopupWindow {

	private LinearLayout mContentLayout;

	public IphoneBottomPopupWindow(Context context) {
		super(context);
		mContentLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.iphoneview_bottom_popupwindow_contentview, null);
		setContentView(mContentLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout's background forms the visible popup, so the window adds none.
		setBackgroundDrawable(null);
	}

	public void removeAllViews() {
		mContentLayout.removeAllViews();
	}

	/**
	 * Appends a button with the given background and text; the caller sets what it does.
	 */
	public Button addButton(int drawable, int string) {
		Button button = new Button(mContentLayout.getContext());
		button.setBackgroundResource(drawable);
		button.setText(string);
		button.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 8;
		mContentLayout.addView(button, lp);
		return button;
	}

	/**
	 * Appends a button that closes the popup.
	 */
	public void addCancelButton(int drawable, int string) {
		addButton(drawable, string).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelPopupWindow();
			}
		});
	}

	public void showPopupWindow(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void cancelPopupWindow() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * A key closes the showing popup.
	 * 
	 * @return true when it was showing and is now dismissed
	 */
	public boolean updateIphoneBottomMenu(final int keyCode, KeyEvent event) {
		if (isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}
}
