/*
 * A ListView that turns a fast sideways swipe on a MemoGenericView row into showing that row's
 * delete button, and a later touch into dismissing it. onTouchEvent feeds every event into a
 * VelocityTracker and hit-tests the touch point with findChildRow. On release, a swipe calls
 * showDeleteBtn on the row under the finger, reports true to the OnSwitchStateListener and
 * detaches the item click listener so taps stop opening rows. The next touch-down, or a call to
 * cancelDelteBtn, calls showDeleteBtn on the row given through setSelectedRow, reports false and
 * puts the saved click listener back.
 */
package com.drararo.memo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

public class MemoListView extends ListView {
    private static final String TAG = "MemoListView";
    private static final boolean DEBUG= true;

    /**
     * Thresholds in pixels per second, compared with absolute velocities: a release counts as a
     * swipe only when X speed is above 80 and Y speed is below 120, so vertical scrolling with a
     * little sideways drift is not taken as a swipe.
     */
    private static final int SNAP_VELOCITYX = 80;
    private static final int SNAP_VELOCITYY = 120;
    private VelocityTracker mVelocityTracker;
    
    private int mMaximumVelocity;

    /**
     * Cleared when a touch-down dismisses an open delete button, so a swipe in that same gesture
     * cannot open another one; set again by a plain touch-down or by cancelDelteBtn.
     */
    private boolean mCanRowDelete=true;
    
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Row acted on by the next touch-down or by cancelDelteBtn; only setSelectedRow assigns it.
     */
    private MemoGenericView selectedRow;
    
    /**
     * Each constructor reads the device-scaled maximum fling speed, which caps the velocity
     * computed on release.
     */
    public MemoListView(Context context) {
        super(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        if (DEBUG) {
            Log.d(TAG,"MemoListView(Context context) mMaximumVelocity:"+mMaximumVelocity);
        }
    }

    public MemoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        if (DEBUG) {
            Log.d(TAG,"MemoListView(Context context, AttributeSet attrs) mMaximumVelocity:"+mMaximumVelocity);
        }
    }

    public MemoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        if (DEBUG) {
            Log.d(TAG,"MemoListView(Context context, AttributeSet attrs, int defStyle) mMaximumVelocity:"+mMaximumVelocity);
        }
    }


    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // A null listener is passed to the superclass but not saved, so while a delete button is
        // open the last real listener stays stored for the later restore.
        if(listener!=null){
            mItemClickListener = listener;
        }
        super.setOnItemClickListener(listener);
    }

    public void setSelectedRow(MemoGenericView selectedRow) {
        this.selectedRow = selectedRow;
    }
    
    private OnSwitchStateListener mListener;

    /**
     * getHitRect gives each child's bounds in this list's coordinates, the same space as the
     * event's getX and getY. The first matching row wins, and null comes back when the point is
     * over a header, another view type or empty space.
     */
    public MemoGenericView findChildRow(int x, int y) {
        MemoGenericView child = null;
        int visibleChildCount = getChildCount();
        Rect rect = new Rect();
        for (int i = 0; i < visibleChildCount; i++) {
            final View v = getChildAt(i);
            if (v instanceof MemoGenericView) {
                MemoGenericView oneRow = (MemoGenericView) v;
                oneRow.getHitRect(rect);
                if (rect.contains(x, y)) {
                    child = oneRow;
                    break;
                }
            }
        }
        return child;
    }
    
    /**
     * Does the same as a touch-down outside the gesture. It dismisses the selected row if one was
     * set, reports false, restores the saved item click listener and leaves row deletion enabled.
     */
    public void cancelDelteBtn(){
        if (selectedRow != null) {
            if (DEBUG) {
                Log.d(TAG,"onTouchEvent case MotionEvent.ACTION_DOWN:showDeleteBtn()");
            }
            selectedRow.showDeleteBtn();
            if(mListener != null)mListener.onSwitchState(this,false);
            mCanRowDelete = false;
        }
        setOnItemClickListener(mItemClickListener);
        mCanRowDelete=true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created on the first event of a gesture and released on a swipe-checked
        // release, so each gesture measures only its own movement.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        
        final int y = (int) event.getY();
        final int x = (int) event.getX();
        MemoGenericView child = findChildRow(x,y);
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            // For a row marked as having no content, the swipe and dismiss logic is skipped and
            // ListView handles the event normally.
            if(child != null && child.isMIsNoneContent())break;
            if (DEBUG) {
                Log.d(TAG,"onTouchEvent case MotionEvent.ACTION_DOWN:");
            }
                if (selectedRow != null) {
                    if (DEBUG) {
                        Log.d(TAG,"onTouchEvent case MotionEvent.ACTION_DOWN:showDeleteBtn()");
                    }
                    selectedRow.showDeleteBtn();
                    if(mListener != null)mListener.onSwitchState(this,false);
                    mCanRowDelete = false;
                    // Consuming the touch-down here keeps the list from starting a click or scroll
                    // on the tap that only closes the delete button.
                    return true;
                }
            setOnItemClickListener(mItemClickListener);
            mCanRowDelete=true;
            break;
        }
        case MotionEvent.ACTION_UP: {
            if(child != null && child.isMIsNoneContent())break;
            if (DEBUG) {
                Log.d(TAG,"onTouchEvent case MotionEvent.ACTION_UP:");
            }
            VelocityTracker velocityTracker = mVelocityTracker;
            // Units of 1000 make the velocities pixels per second, clamped to mMaximumVelocity.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            int velocityX = (int) velocityTracker.getXVelocity();
            int velocityY = (int) velocityTracker.getYVelocity();
            // Release the velocity tracker
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            if (DEBUG) {
                Log.d(TAG,"onTouchEvent case MotionEvent.ACTION_UP:   Math.abs(velocityX):"+Math.abs(velocityX)+"---Math.abs(velocityY):"+Math.abs(velocityY));
            }
            // A fast horizontal swipe toggles the row's delete button
            if (Math.abs(velocityX) > SNAP_VELOCITYX && Math.abs(velocityY) < SNAP_VELOCITYY) {
                // A release at velocityX -300 and velocityY 50 passes the test above (300 > 80, 50
                // < 120), so swiping in either direction opens the row. If the same gesture began
                // by dismissing a button, mCanRowDelete is false and nothing opens, but the event
                // is still consumed.
                if (mCanRowDelete&&child != null) {
                    if (DEBUG) {
                        Log.d(TAG,"onTouchEvent case MotionEvent.ACTION_UP:showDeleteBtn()");
                    }
                    child.showDeleteBtn();
                    if(mListener != null)mListener.onSwitchState(this,true);
                    setOnItemClickListener(null);
                }
                return true;
            }

            break;
        }
        case MotionEvent.ACTION_CANCEL:
            break;
        }

        // A release that is not a swipe, plus moves and cancels, reaches ListView, so scrolling
        // and item clicks work as usual.
        return super.onTouchEvent(event);
    }

    public void setOnSwitchStateListener(OnSwitchStateListener onSwitchStateListener) {
        this.mListener = onSwitchStateListener;        
    }
    
    /**
     * isDelete is true when a swipe has opened a delete button and false when it has been
     * dismissed.
     */
    public interface OnSwitchStateListener{
        void onSwitchState(Object sender, boolean isDelete);
    }
    
   

}
