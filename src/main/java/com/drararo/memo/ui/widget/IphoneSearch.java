/*
 * Builds a search box in code: a background image and a borderless single-line
 * AutoCompleteTextView stacked in a FrameLayout, plus a clear icon pinned to the right. Every text
 * change shows or hides the clear icon and tells OnIphoneSearchListener.startSearch whether the
 * box holds text. The first focus change calls getFirstFocus and widens the background with a
 * scale animation. toOld clears the text, drops focus, shrinks the background back and rearms that
 * first-focus step.
 */
package com.drararo.memo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.drararo.memo.R;

public class IphoneSearch extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "IphoneSearch";
    private static final boolean DEBUG = true;

    private ImageView mClose;
    private FrameLayout mFrameLayout;
    private AutoCompleteTextView mEditText;
    private ImageView mBackground;

    // 记录当前是否第一次edittext获取焦点
    private boolean firstFocusChange;

    private OnIphoneSearchListener mListener;

    /**
     * search view 的接口回调方法： 逻辑是： 1 获取 1个焦点（get first focus） 触发背景变1个动画； 2 searching
     * 是否搜索 根据边框内的内容是否空白。
     */
    public interface OnIphoneSearchListener {
        /**
         * get 1st focus
         */
        public void getFirstFocus();

        /**
         * start search
         * 
         * @param searching
         *            search ?
         * @param searchContent
         *            search content
         */
        public void startSearch(boolean searching, String searchContent);
    }

    public IphoneSearch(Context context) {
        this(context, null);
    }

    public IphoneSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The layout's attributes belong to this view alone, not to the inner views.
        mFrameLayout = new FrameLayout(context);

        mBackground = new ImageView(context);
        mBackground.setBackgroundResource(R.drawable.iphonesearch_bg_3);
        FrameLayout.LayoutParams lla = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lla.gravity = Gravity.CENTER_VERTICAL;
        mFrameLayout.addView(mBackground, lla);

        mEditText = new AutoCompleteTextView(context);
        mEditText.setHint(R.string.btn_search);
        mEditText.setTextSize(14);
        mEditText.setSingleLine();
        // Puts the search icon to the left of the text at its intrinsic size.
        mEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.iphonesearch_search_3), null, null, null);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isSearch = false;
                // Empty text hides the clear icon and reports startSearch(false, ""); any
                // character shows the icon and reports true with the text.
                if (s == null || s.toString().equals("")) {
                    mClose.setVisibility(View.INVISIBLE);
                } else {
                    isSearch = true;
                    mClose.setVisibility(View.VISIBLE);
                }

                if (mListener != null) {
                    mListener.startSearch(isSearch, s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is not checked, so a focus loss can also trigger this step if it comes
                // first.
                if (!firstFocusChange) {
                    firstFocusChange = true;
                    if (mListener != null) {
                        mListener.getFirstFocus();
                    }

                    // Scales the background horizontally from 1 to the dimension's value with the
                    // height unchanged; fill-after keeps the widened size once the 300 ms end.
                    Animation ca = new ScaleAnimation(1, getResources().getDimension(R.dimen.iphonememo_memolist_iphonesearch_edittext_scale), 1, 1);
                    ca.setFillAfter(true);
                    ca.setDuration(300);

                    mBackground.startAnimation(ca);
                }

            }
        });
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        // Equal max and min widths fix the field to that integer resource in pixels.
        mEditText.setMaxWidth(getResources().getInteger(R.integer.iphonememo_memolist_iphonesearch_edittext_width));
        mEditText.setMinWidth(getResources().getInteger(R.integer.iphonememo_memolist_iphonesearch_edittext_width));
        FrameLayout.LayoutParams llc = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llc.gravity = Gravity.CENTER_VERTICAL;
        mFrameLayout.addView(mEditText, llc);

        LayoutParams lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp0.leftMargin = 5;
        lp0.addRule(CENTER_VERTICAL, TRUE);
        addView(mFrameLayout, lp0);

        mClose = new ImageView(context);
        mClose.setImageResource(R.drawable.iphonesearch_close);
        // Hidden until the field holds text.
        mClose.setVisibility(View.INVISIBLE);
        mClose.setOnClickListener(this);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The right margin comes from an integer resource in pixels, and the icon stays vertically
        // centred at the right edge.
        lp1.rightMargin = getResources().getInteger(R.integer.iphonememo_memolist_iphonesearch_close_right);
        lp1.addRule(ALIGN_PARENT_RIGHT, TRUE);
        lp1.addRule(CENTER_VERTICAL, TRUE);
        addView(mClose, lp1);

    }

    public void setOnIphoneSearchListener(OnIphoneSearchListener listener) {
        this.mListener = listener;
    }

    /**
     * 设置adapter
     * 
     * @param adapter
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        // The bound matches what AutoCompleteTextView needs to filter suggestions.
        this.mEditText.setAdapter(adapter);
    }

    /**
     * get adapter
     * 
     * @return
     */
    public ListAdapter getAdapter() {
        return mEditText.getAdapter();
    }

    /**
     * 缩小 edittext // 恢复原位置
     */
    public void toOld() {
        // Clearing the text runs the watcher, which hides the clear icon and reports
        // startSearch(false, "").
        mEditText.setText("");
        // Focus is dropped while firstFocusChange is still true, so this focus loss does not rerun
        // the first-focus step; resetting the flag afterwards lets the next focus gain run it.
        mEditText.clearFocus();
        firstFocusChange = false;

        // Reverses the widening, scaling from the dimension's value back to 1.
        Animation ca = new ScaleAnimation(getResources().getDimension(R.dimen.iphonememo_memolist_iphonesearch_edittext_scale), 1, 1, 1);
        ca.setFillAfter(true);
        ca.setDuration(300);

        mBackground.startAnimation(ca);

    }

    /**
     * Only the clear icon registers this listener; emptying the text also reports
     * startSearch(false, "") through the watcher.
     */
    @Override
    public void onClick(View v) {
        mEditText.setText("");
        mClose.setVisibility(View.INVISIBLE);

    }

    public CharSequence getText() {
        return mEditText.getText();
    }

    public AutoCompleteTextView getEditText() {
        return mEditText;
    }

}
