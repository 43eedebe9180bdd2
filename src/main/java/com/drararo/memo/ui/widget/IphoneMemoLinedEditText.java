/*
 * Draws ruled horizontal lines behind an edit box's text, one under each text line and more to
 * fill the rest of the view's height.
 */
package com.drararo.memo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 线条背景的编辑框
 */
public class IphoneMemoLinedEditText extends IphoneEditText{
	
	private Paint mPaint;

	public IphoneMemoLinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0x56727081);
	}

	private int offsetY ;
	private int linecount;
	@Override
	protected void onDraw(Canvas canvas) {
		
		int count = this.getLineCount();
		Paint paint = mPaint;
        // Counts the rows that fit below the top padding: height 500, padding 20 and line height
        // 40 give 12, so three text lines get 3 rules and then 9 more, the last at y 500.
        linecount =  (this.getHeight()-this.getPaddingTop())/this.getLineHeight();
        offsetY =this.getPaddingTop();
		for (int i = 1; i <= count; i++) {
			offsetY +=this.getLineHeight();
			canvas.drawLine(0, offsetY, this.getRight(), offsetY, paint); // 在Canvas上画线
		}
		
		if (count < linecount) {
			for (int i = count; i < linecount; i++) {
				offsetY +=this.getLineHeight();
				canvas.drawLine(0, offsetY, this.getRight(), offsetY, paint); // 在Canvas上画线
			}
		}
		
		// The rules are drawn first so the text painted by super lands on top of them.
		super.onDraw(canvas);
	}
	
	

}
