/*
 * Shows a floating row of edit actions near a touch point or centred over a view, and passes taps
 * to an OnIphoneMenusSelectListener. Callers choose the buttons with cleanMenuItems and
 * addMenuItemByTag, then call one of the two show methods. Each show method measures the row,
 * sizes the window, keeps it inside the display, and places it above the target, or below it when
 * there is no room above. Both show methods set mShowAboveParent before calling
 * setArrowMenuBackground, which reads it to pick above or below drawables and puts the arrow on
 * the item under the touch point or the anchor's centre. The updateIphoneMenuPopupWindow overloads
 * let the host dismiss the menu on an outside touch or on any key.
 */
package com.drararo.memo.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drararo.memo.R;

/**
 * iphone风格弹出菜单
 */
public class IphoneMenuPopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Callback menu's item clicked
	 */
	public interface OnIphoneMenusSelectListener {

		public void onCopyMenuSelected();

		public void onPasteMenuSelected();

		public void onCutMenuSelected();

		public void onSelectallMenuSelected();

		public void onSelectMenuSelected();
	}

	private final String TAG = IphoneMenuPopupWindow.class.getSimpleName();
	private final boolean DEBUG = true;
	/**
	 * True while the menu sits above its target; each show method sets it before
	 * setArrowMenuBackground reads it.
	 */
	private boolean mShowAboveParent = true;

	/**
	 * distance between popupwindow'content view and target
	 */
	private final int POPUPWINDOW_OFFSET_Y;

	/**
	 * Display's width
	 */
	private final int DISPLAY_WIDTH;

	/**
	 * Display's height
	 */
	private final int DISPLAY_HEIGHT;

	private LinearLayout mIphoneMenuPopupView;
	private Button mButtonCopy;
	private Button mButtonPaste;
	private Button mButtonCut;
	private Button mButtonSelectall;
	private Button mButtonSelect;

	/**
	 * tag for menu item
	 */

	public static final int TAG_BUTTON_COPY = 0;
	public static final int TAG_BUTTON_PASTE = 1;
	public static final int TAG_BUTTON_CUT = 2;
	public static final int TAG_BUTTON_SELECTALL = 3;
	public static final int TAG_BUTTON_SELECT = 4;

	private OnIphoneMenusSelectListener mOnIphoneMenusSelectListener;

	/**
	 * Inflates the menu row once, tags each button with its TAG_BUTTON_* constant so onClick can
	 * route by tag, and sends every button's clicks to this window.
	 */
	public IphoneMenuPopupWindow(Context context) {
		super(context);

		DISPLAY_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
		DISPLAY_HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
		mIphoneMenuPopupView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.iphoneview_menu_popupwindow_contentview, null);

		mButtonCopy = (Button) mIphoneMenuPopupView.findViewById(R.id.iphoneview_pop_menu_btn_copy);
		mButtonCopy.setTag(TAG_BUTTON_COPY);
		mButtonCopy.setOnClickListener(this);

		mButtonPaste = (Button) mIphoneMenuPopupView.findViewById(R.id.iphoneview_pop_menu_btn_paste);
		mButtonPaste.setTag(TAG_BUTTON_PASTE);
		mButtonPaste.setOnClickListener(this);

		mButtonCut = (Button) mIphoneMenuPopupView.findViewById(R.id.iphoneview_pop_menu_btn_cut);
		mButtonCut.setTag(TAG_BUTTON_CUT);
		mButtonCut.setOnClickListener(this);

		mButtonSelectall = (Button) mIphoneMenuPopupView.findViewById(R.id.iphoneview_pop_menu_btn_selectall);
		mButtonSelectall.setTag(TAG_BUTTON_SELECTALL);
		mButtonSelectall.setOnClickListener(this);

		mButtonSelect = (Button) mIphoneMenuPopupView.findViewById(R.id.iphoneview_pop_menu_btn_select);
		mButtonSelect.setTag(TAG_BUTTON_SELECT);
		mButtonSelect.setOnClickListener(this);

		setContentView(mIphoneMenuPopupView);
		// With no window background, only the button drawables chosen in setArrowMenuBackground
		// are seen.
		setBackgroundDrawable(null);
		// The menu does not interact with the input method, so it may be placed over the keyboard.
		setInputMethodMode(IphoneMenuPopupWindow.INPUT_METHOD_NOT_NEEDED);

		// Vertical gap in pixels between the menu and the touch point or the anchor's edge.
		POPUPWINDOW_OFFSET_Y = context.getResources().getDimensionPixelOffset(R.dimen.iphoneview_pop_menu_offset_Y);
	}

	/*
	 * 根据点击点的位置(相对于屏幕)显示弹出菜单
	 * 
	 * @param target 目标控件
	 * @param x x点击点
	 * @param y y点击点
	 */
	public void showPopupWindow(View target, int x, int y) {

		// The raw touch x is kept before x is moved to the window's left edge, because the arrow
		// position is the touch measured from that edge.
		final int touchRawX = x;
		// Unspecified specs measure the row at its natural size, and that size then becomes the
		// window size.
		mIphoneMenuPopupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		int popWindowWidth = mIphoneMenuPopupView.getMeasuredWidth();
		int popWindowHeight = mIphoneMenuPopupView.getMeasuredHeight();
		if (DEBUG) {
			Log.d(TAG, "popWindowWidth:" + popWindowWidth);
			Log.d(TAG, "popWindowHeight:" + popWindowHeight);
		}

		if (DEBUG) {
			Log.d(TAG, "before fixed x:" + x);
		}
		setWidth(popWindowWidth);
		setHeight(popWindowHeight);

		// Centres the menu on the touch x but keeps it on screen. With display 720 and width 300,
		// touch 650 gives 650+150 > 720, so x becomes 420. Touch 100 gives 100-150 ≤ 0, so x
		// becomes 0. Touch 360 gives x 210.
		if (popWindowWidth / 2 + x > DISPLAY_WIDTH) {
			x = DISPLAY_WIDTH - popWindowWidth;
		} else if ((x - popWindowWidth / 2) <= 0) {
			x = 0;
		} else {
			x = x - popWindowWidth / 2;
		}

		if (DEBUG) {
			Log.d(TAG, "after fixed x:" + x);
		}

		if (DEBUG) {
			Log.d(TAG, "before fixed y:" + y);
		}
		// Places the menu above the touch unless it would cross the top of the screen. With height
		// 80 and offset 20, y 60 gives 60-100 < 0, so the menu goes below at 80; y 400 puts it at
		// 300.
		if (y - popWindowHeight - POPUPWINDOW_OFFSET_Y < 0) {
			y = y + POPUPWINDOW_OFFSET_Y;
			mShowAboveParent = false;
		} else {
			y = y - (POPUPWINDOW_OFFSET_Y + popWindowHeight);
			mShowAboveParent = true;
		}

		if (DEBUG) {
			Log.d(TAG, "after fixed y:" + y);
		}
		// Arrow offset from the menu's left edge; in the example above, touch 650 and x 420 give
		// 230.
		setArrowMenuBackground(touchRawX - x);

		// A menu that is already open is moved and resized in place rather than shown again.
		if (isShowing()) {
			update(x, y, popWindowWidth, popWindowHeight);
		} else {
			showAtLocation(target, Gravity.NO_GRAVITY, x, y);
		}
	}

	/**
	 * 在anchor控件上方居中显示弹出菜单，上方空间不足时显示在其下方
	 * 
	 * @param anchor 目标控件
	 */
	public void showPopupWindowAlignParentAboveOrBelow(View anchor) {
		// A null anchor leaves the menu untouched.
		if (anchor != null) {
			mIphoneMenuPopupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			int popWindowWidth = mIphoneMenuPopupView.getMeasuredWidth();
			int popWindowHeight = mIphoneMenuPopupView.getMeasuredHeight();
			if (DEBUG) {
				Log.d(TAG, "popWindowWidth:" + popWindowWidth);
				Log.d(TAG, "popWindowHeight:" + popWindowHeight);
			}

			setWidth(popWindowWidth);
			setHeight(popWindowHeight);

			int[] parentLocation = new int[2];
			anchor.getLocationOnScreen(parentLocation);

			final int parentMeasureWidth = anchor.getMeasuredWidth();
			final int parentMeasureHeigt = anchor.getMeasuredHeight();

			// Centres the menu over the anchor and above its top: an anchor at (100, 500) with
			// width 200, a 300 by 80 menu and offset 20 give x 50 and y 400.
			int pupLocationX = parentLocation[0] + parentMeasureWidth / 2 - popWindowWidth / 2;
			int pupLocationY = parentLocation[1] - POPUPWINDOW_OFFSET_Y - popWindowHeight;

			if (DEBUG) {
				Log.d(TAG, "default pupLocationX:" + pupLocationX);
				Log.d(TAG, "default pupLocationY:" + pupLocationY);
			}

			// Clamps x into the range 0 to DISPLAY_WIDTH - popWindowWidth.
			if (pupLocationX < 0) {
				pupLocationX = 0;
			} else if (pupLocationX > DISPLAY_WIDTH - popWindowWidth) {
				pupLocationX = DISPLAY_WIDTH - popWindowWidth;
			}

			// With no room above, the menu moves under the anchor's bottom edge plus the gap, and
			// x keeps its clamp.
			if (pupLocationY < 0) {
				pupLocationY = parentLocation[1] + parentMeasureHeigt + POPUPWINDOW_OFFSET_Y;
				mShowAboveParent = false;
			} else {
				mShowAboveParent = true;
			}

			if (DEBUG) {
				Log.d(TAG, "fix pupLocationX:" + pupLocationX);
				Log.d(TAG, "fix pupLocationY:" + pupLocationY);
			}

			// The arrow points at the anchor's centre; in the example above, 200 minus 50 gives
			// 150.
			setArrowMenuBackground(parentLocation[0] + parentMeasureWidth / 2 - pupLocationX);

			if (isShowing()) {
				update(pupLocationX, pupLocationY, popWindowWidth, popWindowHeight);
			} else {
				showAtLocation(anchor, Gravity.NO_GRAVITY, pupLocationX, pupLocationY);
			}

		}

	}

	/**
	 * dismiss popupwindow
	 */
	public void cancelShow() {
		// Does nothing when the menu is already hidden.
		if (isShowing()) {
			if (DEBUG) {
				Log.d(TAG, "cancelShow dismiss:");
			}
			dismiss();
		}
	}

	/*
	 * menu's item clicked listener (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		if (mOnIphoneMenusSelectListener != null) {
			// The tags hold the boxed TAG_BUTTON_* ints set in the constructor, and the switch
			// unboxes them; taps are dropped while no listener is set.
			switch ((Integer) v.getTag()) {
			case TAG_BUTTON_COPY:
				mOnIphoneMenusSelectListener.onCopyMenuSelected();
				break;
			case TAG_BUTTON_PASTE:
				mOnIphoneMenusSelectListener.onPasteMenuSelected();
				break;
			case TAG_BUTTON_CUT:
				mOnIphoneMenusSelectListener.onCutMenuSelected();
				break;
			case TAG_BUTTON_SELECTALL:
				mOnIphoneMenusSelectListener.onSelectallMenuSelected();
				break;
			case TAG_BUTTON_SELECT:
				mOnIphoneMenusSelectListener.onSelectMenuSelected();
				break;
			}
		}
	}

	public void setOnIphoneMenusSelectListener(OnIphoneMenusSelectListener l) {
		this.mOnIphoneMenusSelectListener = l;
	}

	/**
	 * Empties the row so that a following run of addMenuItemByTag calls builds a new item set.
	 */
	public void cleanMenuItems() {
		mIphoneMenuPopupView.removeAllViews();

	}

	/**
	 * Items appear left to right in the order they are added; an unknown tag adds nothing.
	 */
	public void addMenuItemByTag(int tag) {
		switch (tag) {
		case TAG_BUTTON_COPY:
			mIphoneMenuPopupView.addView(mButtonCopy);
			break;
		case TAG_BUTTON_PASTE:
			mIphoneMenuPopupView.addView(mButtonPaste);
			break;
		case TAG_BUTTON_CUT:
			mIphoneMenuPopupView.addView(mButtonCut);
			break;
		case TAG_BUTTON_SELECTALL:
			mIphoneMenuPopupView.addView(mButtonSelectall);
			break;
		case TAG_BUTTON_SELECT:
			mIphoneMenuPopupView.addView(mButtonSelect);
			break;
		}
	}

	/**
	 * 根据touchAndShowOffset找到要指向的arrowMenu对象并设置显示不同的背景
	 * 
	 * @param touchAndShowOffset
	 *            触摸点与显示的menu左边界的距离
	 */
	private void setArrowMenuBackground(int touchAndShowOffset) {

		if (DEBUG) {
			Log.d(TAG, "setArrowMenuBackground:");
			Log.d(TAG, "touchAndShowOffset:" + touchAndShowOffset);
		}

		// A single child gets the single-item drawable; otherwise the first, last and middle
		// children get the left, right and centre drawables.
		int menuCount = mIphoneMenuPopupView.getChildCount();

		if (menuCount == 1) {
			mIphoneMenuPopupView.getChildAt(0)
					.setBackgroundResource(
							mShowAboveParent ? R.drawable.iphoneview_pop_menu_single_above_bg
									: R.drawable.iphoneview_pop_menu_single_below_bg);
		} else if (menuCount > 1) {
			// Each child's width is subtracted from the offset until it turns negative, and that
			// child, the one under the point, switches to its arrow drawable. For example, offset
			// 130 with three 60-pixel items leaves 70, 10, then -50, so the last item gets the
			// right arrow. An offset beyond the total width marks no item.
			boolean hadFindArrowMenuPosition = false;

			for (int i = 0; i < menuCount; i++) {
				View v = mIphoneMenuPopupView.getChildAt(i);

				if (i == 0) {
					v.setBackgroundResource(mShowAboveParent ? R.drawable.iphoneview_pop_menu_left_above_bg
							: R.drawable.iphoneview_pop_menu_left_below_bg);
				} else if (i == menuCount - 1) {
					v.setBackgroundResource(mShowAboveParent ? R.drawable.iphoneview_pop_menu_right_above_bg
							: R.drawable.iphoneview_pop_menu_right_below_bg);
				} else {
					v.setBackgroundResource(mShowAboveParent ? R.drawable.iphoneview_pop_menu_center_above_bg
							: R.drawable.iphoneview_pop_menu_center_below_bg);
				}

				if (DEBUG) {
					Log.d(TAG, "when i = " + i + " hadFindArrowMenuPosition = " + hadFindArrowMenuPosition);
				}

				// Once the arrow item is found, the later children only keep their plain
				// background.
				if (!hadFindArrowMenuPosition) {
					v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

					int childWidth = v.getMeasuredWidth();
					touchAndShowOffset = touchAndShowOffset - childWidth;

					if (DEBUG) {
						Log.d(TAG, "childWidth = " + childWidth);
						Log.d(TAG, "touchAndShowOffset - childWidth = " + touchAndShowOffset);
					}

					if ((touchAndShowOffset) < 0) {
						hadFindArrowMenuPosition = true;

						if (i == 0) {
							if (DEBUG) {
								Log.d(TAG, "i == 0");
							}

							v.setBackgroundResource(mShowAboveParent ? R.drawable.iphoneview_pop_menu_left_above_arrow_bg
									: R.drawable.iphoneview_pop_menu_left_below_arrow_bg);
						} else if (i == menuCount - 1) {
							if (DEBUG) {
								Log.d(TAG, "i == menuCount- 1");
							}

							v.setBackgroundResource(mShowAboveParent ? R.drawable.iphoneview_pop_menu_right_above_arrow_bg
									: R.drawable.iphoneview_pop_menu_right_below_arrow_bg);
						} else {
							v.setBackgroundResource(mShowAboveParent ? R.drawable.iphoneview_pop_menu_center_above_arrow_bg
									: R.drawable.iphoneview_pop_menu_center_below_arrow_bg);
						}
					}
				}

			}
		}

	}

	/**
	 * 触摸点在菜单之外时dismiss菜单
	 * 
	 * @param ev
	 * @return true为已经dismiss掉了this PopupWindow
	 */
	public boolean updateIphoneMenuPopupWindow(MotionEvent ev) {
		// True only when this call dismissed the menu; a touch inside it, or a hidden menu, gives
		// false.
		boolean result = false;

		if (this.isShowing()) {
			Rect r = new Rect();
			int[] location = new int[2];

			// The hit rect is relative to the parent, so it is moved to the view's screen position
			// before being compared with the raw screen coordinates.
			mIphoneMenuPopupView.getHitRect(r);
			mIphoneMenuPopupView.getLocationOnScreen(location);
			r.offsetTo(location[0], location[1]);

			if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				if (DEBUG) {
					Log.d(TAG, "updateIphoneMenuPopupWindow dismiss:");
				}

				this.dismiss();
				result = true;
			}
		}
		return result;
	}

	/**
	 * 按键时dismiss当前显示的菜单
	 * 
	 * @param keyCode
	 * @param event
	 * @return true为已经dismiss掉了this PopupWindow
	 */
	public boolean updateIphoneMenuPopupWindow(final int keyCode, KeyEvent event) {
		// Any key dismisses an open menu; keyCode and event are not read.
		boolean result = false;

		if (this.isShowing()) {

			if (DEBUG) {
				Log.d(TAG, "updateIphoneMenuPopupWindow dismiss:");
			}

			this.dismiss();
			result = true;
		}
		return result;
	}

}
