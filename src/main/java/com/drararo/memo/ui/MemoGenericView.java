/*
 * Acts as one list row that shows a memo's text and date and can slide a delete button in or out.
 * The child views are looked up once inflation is done. Each call to showDeleteBtn toggles the
 * state and reports the change to the parent list through setSelectedRow, so the parent has to be
 * set before the first call.
 */
package com.drararo.memo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararo.memo.R;

/**
 * MemoList子项使用的View类
 */
public class MemoGenericView extends RelativeLayout {

	/** 动画预期效果的时间，单位ms */
	private static long DURATION = 160L;
	/** 删除按钮是否显示 */
	private boolean isDeleteBtnShow = false;
	
	/**是否是无内容的List Item View*/
	private boolean mIsNoneContent = false;
	
	public MemoGenericView(Context context) {
        super(context);
    }

    public MemoGenericView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /** MemoListView 对象*/
    protected MemoListView mParent;
    public void setMParent(MemoListView mParent) {
		this.mParent = mParent;
	}

	public MemoGenericView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	protected TextView mContent;
    protected TextView mDate;
    
	protected Button mDelete;	

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Grab views for later
        mContent = (TextView) findViewById(R.id.tv_iphonememo_main_listitem_content);
        mDate = (TextView) findViewById(R.id.tv_iphonememo_main_listitem_date);
        mDelete = (Button) findViewById(R.id.btn_iphonememo_memolist_item_delete);
        // Distance the date slides left to make room for the delete button, read from dimension
        // resources.
        date_trans_distance = getResources().getDimension(R.dimen.iphonememo_memolistitem_date_trans_distance);
    }
    private float date_trans_distance ;
	/**
	 * The first call slides the date left and the delete button in from its own width; the next
	 * call reverses both.
	 */
	public void showDeleteBtn() {
		if (!isDeleteBtnShow) {
			isDeleteBtnShow = true;
			//待删除按钮的内容显示类型由TextView转换为删除按钮，因此需要更新所属集合数组中的状态
			mParent.setSelectedRow(this);
			TranslateAnimation animDatetime = new TranslateAnimation(0, 
					-date_trans_distance, 0, 0);
			animDatetime.setDuration(DURATION);
			// Fill-after keeps the date at its shifted place after the animation, since only its
			// drawing is moved.
			animDatetime.setFillAfter(true);
			mDate.startAnimation(animDatetime);
			
			TranslateAnimation animDelete = new TranslateAnimation(
					mDelete.getMeasuredWidth(), 0, 0, 0);
			animDelete.setDuration(DURATION);
			mDelete.startAnimation(animDelete);
			mDelete.setVisibility(View.VISIBLE);
			
		} else {
			// The parent is told no row is selected.
			isDeleteBtnShow = false;
			mParent.setSelectedRow(null);
			TranslateAnimation animDatetime = new TranslateAnimation(
					-date_trans_distance, 0, 0, 0);
			animDatetime.setDuration(DURATION);
			animDatetime.setFillAfter(true);
			mDate.startAnimation(animDatetime);
			
			TranslateAnimation animDelete = new TranslateAnimation(
					0, mDelete.getMeasuredWidth(), 0, 0);
			animDelete.setDuration(DURATION);
			mDelete.startAnimation(animDelete);
			mDelete.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Flag only stored here; no code in this class reads it.
	 */
	public boolean isMIsNoneContent() {
		return mIsNoneContent;
	}

	public void setMIsNoneContent(boolean isNoneContent) {
		this.mIsNoneContent = isNoneContent;
	}
}
