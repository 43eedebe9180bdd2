/*
 * Activity base that offers back-key and touch events to a bottom popup window and to the pop-menu
 * widget now showing, before normal dispatch. A widget joins through registerPopMenuWidget, which
 * makes this activity its show/dismiss listener. onMenuShow and onMenuDismiss then set and clear
 * mShowingWidget, and both dispatch methods read it. The setContentView overrides record the root
 * view for getContentView.
 */
package com.drararo.memo.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drararo.memo.ui.widget.IphoneBottomPopupWindow;
import com.drararo.memo.ui.widget.OnShowOrDismissMenuListener;
import com.drararo.memo.ui.widget.PopMenuWidgetListener;

public class IphoneMenuBottomPopActivity extends IphoneNoTitleActivity 
implements OnShowOrDismissMenuListener {
	
	private final String TAG = IphoneMenuBottomPopActivity.class.getSimpleName();
	private final boolean DEBUG = true;

	private View mContentView;
	private IphoneBottomPopupWindow mPopwindow;
	/**
	 * Only one widget is tracked: a later onMenuShow replaces the earlier one, and it stays null
	 * until some widget reports showing.
	 */
	private PopMenuWidgetListener mShowingWidget; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only here, so getPopupWindow returns null if called before onCreate has run.
        mPopwindow = new IphoneBottomPopupWindow(this);
    }
	
	@Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent and passed through the single-view overload so that mContentView
        // is recorded as well.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
    	mContentView = view;
        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    	mContentView = view;
        super.setContentView(view, params);
    }
    
    protected View getContentView() {
    	return mContentView;
    }
    
    protected IphoneBottomPopupWindow getPopupWindow() {
    	return mPopwindow;
    }
    
    public void registerPopMenuWidget(PopMenuWidgetListener widget) {
    	widget.setOnShowOrDismissMenuListener(this);
    }
    
    public void unRegisterPopMenuWidget(PopMenuWidgetListener widget) {
    	widget.setOnShowOrDismissMenuListener(null);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	int keyCode = event.getKeyCode();
        boolean rtn = false;
        // Back key order is popup first, then the showing widget; only if neither returns true
        // does the event fall through to the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	/* back first for popwindow */
        	if (mPopwindow != null) {
        		rtn = mPopwindow.updateIphoneBottomMenu(keyCode, event);
                if (rtn) {
                    return rtn;
                }
            }
            if (mShowingWidget != null) {
        		rtn = mShowingWidget.updateIphoneMenu(keyCode, event);
                if (rtn) {
                    return rtn;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if (mShowingWidget != null 
    			&& ev.getAction() == MotionEvent.ACTION_DOWN) {
    		// Only ACTION_DOWN is forwarded and its result is ignored, so the touch still reaches
    		// the views below as usual.
    		mShowingWidget.updateIphoneMenu(ev);
    	}
    	return super.dispatchTouchEvent(ev);
    }

	@Override
	public void onMenuDismiss() {
		mShowingWidget = null;
		
	}

	@Override
	public void onMenuShow(PopMenuWidgetListener menuWidget) {
		mShowingWidget = menuWidget;
		
	} 
    
}
