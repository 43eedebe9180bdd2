/*
 * Shows one memo for creating or editing, loads it through the content resolver, and writes it
 * back when editing finishes or the screen leaves. onCreate picks the insert or edit path from the
 * intent action and, when editing, finds the neighbouring memos by datetime: previous is newer,
 * next is older. Each bottom button's integer tag selects the branch in onClick, and the text
 * field "btn_add_or_done" decides whether the top-right button starts a new memo or saves this
 * one. saveMemo turns an insert intent into an edit intent for the new row, so later saves update
 * that row. The text watcher saves the first non-blank text at once.
 */
package com.drararo.memo.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.drararo.memo.R;
import com.drararo.memo.activity.IphoneMenuBottomPopActivity;
import com.drararo.memo.provider.Memo;
import com.drararo.memo.ui.widget.IphoneBottomPopupWindow;
import com.drararo.memo.ui.widget.IphoneMemoLinedEditText;
import com.drararo.memo.util.EmailSenderUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 便簽內容編輯類
 */
public class MemoEdit extends IphoneMenuBottomPopActivity implements View.OnClickListener {
	private static final String TAG = "MemoEdit";
	private static final boolean DEBUG = true;
	
	/**
	 * Tag values stored on each button with setTag and read back by the switch in onClick.
	 */
	private final int MemoTag = 0;
	private final int AddTag = 1;
	private final int Previous =2;
	private final int Sendsms = 3;
	private final int Trash = 4;
	private final int Next = 5;
	/**
	 * A button tagged with this value matches no case in onClick, so a click on it does nothing.
	 */
	private final int NoTag = -1;
	
	private EmailSenderUtil emailSender;
	/* 返回按鈕 */
	private Button mBtnMemo;
	/* 進入到添加或者完成編輯界面按鈕 */
	private Button mBtnAdd;
	/* “轉到前一則memo”按鈕 */
	private Button mBtnPrevious;
	/* 通過郵件發送內容 */
	private Button mBtnSendsms;
	/* 執行刪除memo操作 */
	private Button mBtnTrash;
	/* “轉到後一則memo”按鈕 */
	private Button mBtnNext;
	/* memo編輯內容標題和時間 */
	private TextView mTvHead, mTvTitleLeft,mTvTitleRight;
	/* 便簽內容 */
	private IphoneMemoLinedEditText mEdtContent;
	
	private InputMethodManager methodManager;
	
	/* 前一條記錄ID */
	private int preMemoId =-1;
	/* 當前記錄ID */
	private int memoId =-1;
	/* 後一條記錄ID */
	private int nextMemoId = -1;

	/* EditText內容的監听 */
	private EdtContentTextWatcher mWatcher;
	/* 启动时是否显示光标 */
	private boolean isShowCursor = false ;
	// add or done 按钮的当前显示状态
	private String btn_add_or_done = "add";
	/**
	 * Set to "intent_jumpto_memo" before moving to the previous or next memo, so that onPause does
	 * not save a second time.
	 */
	private String activity_finish_mode = "";
	
	/**
	 * Formatted datetime shown at the top right, from the current time for a new memo or from the
	 * stored datetime when editing.
	 */
	private String datetimeRight;
	
	//add和编辑界面的共用
	private String mOriginalContent = "";
	/**
	 * Current text length, kept up to date by the watcher; the touch listener uses it to move the
	 * cursor to the end.
	 */
	private int mTextLength=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.iphonememo_edit);
		emailSender = new EmailSenderUtil(this);
		
		mBtnMemo = (Button) findViewById(R.id.btn_iphonememo_edit_memo);
        mBtnMemo.setTag(MemoTag);
        mBtnMemo.setOnClickListener(this);
        
        mBtnAdd = (Button) findViewById(R.id.btn_iphonememo_edit_addmemo);
        mBtnAdd.setTag(AddTag);
        mBtnAdd.setOnClickListener(this);
        
        mTvHead = (TextView) findViewById(R.id.tv_iphonememo_edit_title);
        
        mBtnPrevious = (Button) findViewById(R.id.btn_iphonememo_edit_previous);
        mBtnPrevious.setTag(Previous);
        mBtnPrevious.setOnClickListener(this);
        
        mBtnSendsms = (Button) findViewById(R.id.btn_iphonememo_edit_sendsms);
        mBtnSendsms.setTag(Sendsms);
        mBtnSendsms.setOnClickListener(this);
        
        mBtnTrash = (Button) findViewById(R.id.btn_iphonememo_edit_trash);
        mBtnTrash.setTag(Trash);
        mBtnTrash.setOnClickListener(this);
        
        mBtnNext = (Button) findViewById(R.id.btn_iphonememo_edit_next);
        mBtnNext.setTag(Next);
        mBtnNext.setOnClickListener(this);
        
        mTvTitleLeft = (TextView) findViewById(R.id.tv_iphonememo_edit_title_left);
        mTvTitleRight = (TextView) findViewById(R.id.tv_iphonememo_edit_title_right);
        
        mEdtContent = (IphoneMemoLinedEditText) findViewById(R.id.iphonememo_edit_content);
        
        // Only the isShowCursor extra is read here; a new memo is started with it set to true from
        // the add branch of onClick.
        Intent mIntent = getIntent();
        if (mIntent != null) {
			isShowCursor = mIntent.getBooleanExtra("isShowCursor", false);
			if(isShowCursor){
				mEdtContent.setCursorVisible(true);
			}else{
				mEdtContent.setCursorVisible(false);
			}
		}
        Long currentTime = System.currentTimeMillis();
        //当前Intent是添加
        if (Intent.ACTION_INSERT.equals(getIntent().getAction())) {
        	// 右上角時間使用當前時間
            datetimeRight = formatCalendar(currentTime);
            mTvTitleRight.setText(datetimeRight);
            mTvHead.setText(R.string.iphonememo_tv_newmemo);
            
            mBtnAdd.setBackgroundResource(R.drawable.iphone_button_right_bg_brown);
        	mBtnAdd.setText(R.string.btn_complete);
        	btn_add_or_done="done";
        	// Both IDs are still -1 on the insert path, so previous and next are shown disabled,
        	// and send and trash are disabled until the first save.
        	refreshBottomState(false,false);
        }
        //当前Intent是编辑
        else if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
        	// memoId comes from the last path segment of the edit URI and is later used by delete.
        	memoId = Integer.parseInt(getIntent().getData().getLastPathSegment());
        	Cursor memoCursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
        	// Reads the first row only; the query is by the memo's own URI.
        	memoCursor.moveToNext();
        	String content = memoCursor.getString(memoCursor.getColumnIndex("content"));
        	mOriginalContent = content;
        	long datetime = memoCursor.getLong(memoCursor.getColumnIndex("datetime"));
        	memoCursor.close();
        	datetimeRight = formatCalendar(datetime);
        	// The title is the first line of the content, cut to the configured width by
        	// subString.
        	mTvHead.setText(subString(content, getResources().getInteger(R.integer.iphonememo_memoedit_title_width)));
        	mTvTitleLeft.setText(formatDate(datetime));
        	mTvTitleRight.setText(datetimeRight);
        	mEdtContent.setText(content);
        	mTextLength = content.length();
        	// An empty stored memo shows the cursor and keeps mOriginalContent empty.
        	if(mTextLength==0){
        		mOriginalContent="";
        		mEdtContent.setCursorVisible(true);
        	}
        	// The first touch on the text moves the cursor to the end and switches the top-right
        	// button to done. Returning false lets the EditText handle the touch as usual.
        	mEdtContent.setOnTouchListener(
        			new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v,MotionEvent event) {
							if(mTextLength!=0){
								mEdtContent.setSelection(mTextLength);
								mEdtContent.setCursorVisible(true);
							}
                            mBtnAdd.setBackgroundResource(R.drawable.iphone_button_right_bg_brown);
                            mBtnAdd.setText(R.string.btn_complete);
                            btn_add_or_done = "done";
							return false;
						}
        			}
        				); 
        	// 判断当前所处位置，根据preMemoId  nextMemoId判断是否需要刷新到某一个固定的显示状态
        	Cursor memoPreviousCursor = getContentResolver().query(
            		Memo.Memo_Column.CONTENT_URI, null, "datetime > " + datetime,
            		null, "datetime ASC");
            // Previous means the nearest newer memo: the query keeps rows with a larger datetime
            // and sorts them ascending, so the first row is the closest one. With none, previous
            // is shown disabled.
            if (memoPreviousCursor == null || memoPreviousCursor.getCount() == 0) {
            	mBtnPrevious.setBackgroundResource(R.drawable.iphonememo_edit_previous_shallow);
                preMemoId = -1;
            } else {
            	memoPreviousCursor.moveToNext();
                preMemoId  = memoPreviousCursor.getInt(memoPreviousCursor.getColumnIndex("_id"));
            }
            if (memoPreviousCursor != null) memoPreviousCursor.close();
            Cursor memoNextCursor = getContentResolver().query(
            		Memo.Memo_Column.CONTENT_URI, null, "datetime < "+datetime, null,
            		"datetime DESC");
            // Next means the nearest older memo, found by sorting the smaller datetimes in
            // descending order.
            if (memoNextCursor == null || memoNextCursor.getCount() == 0) {
            	mBtnNext.setBackgroundResource(R.drawable.iphonememo_edit_next_shallow);
                nextMemoId = -1;
            } else {
            	memoNextCursor.moveToNext();
                nextMemoId  = memoNextCursor.getInt(memoNextCursor.getColumnIndex("_id"));
            }
            if (memoNextCursor != null) memoNextCursor.close();
        }
        
        // The watcher is added after setText has loaded the stored content, so loading does not
        // switch the button to done or trigger the first save.
        mWatcher = new EdtContentTextWatcher();
        mEdtContent.addTextChangedListener(mWatcher);

        registerPopMenuWidget(mEdtContent);
        // 新建memo时延时弹出输入法
        if (Intent.ACTION_INSERT.equals(getIntent().getAction())) {
        	// For a new memo, the soft keyboard is toggled once, 750 ms later, from a Timer
        	// thread.
        	Timer timer = new Timer();
        	timer.schedule(new TimerTask() {
				@Override
				public void run() {
					methodManager = (InputMethodManager)mEdtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 750L);
        }
    }
	/**
	 * Switches on the tag, not the view, so refreshBottomState can turn a button off by setting
	 * its tag to NoTag.
	 */
	public void onClick(View v) {
		switch ((Integer) v.getTag()) {
		// 点击memo按钮，回退到前一个Activity
		case MemoTag: {
			// Returns to the list through an implicit intent with this action string and closes
			// this screen.
			Intent i = new Intent("com.drararo.memo.ui.MemoMain");
			startActivity(i);
			overridePendingTransition(R.anim.iphoneview_listview_item_enter, R.anim.iphoneview_listview_item_exit);
			finish();
			break;
		}
		// 切换-添加-完成
		case AddTag:
			// In add state, this screen closes and a fresh insert screen opens with the cursor
			// shown.
			if(btn_add_or_done.equals("add")){
				Intent intent = new Intent(Intent.ACTION_INSERT,
		                Memo.Memo_Column.CONTENT_URI);
				intent.putExtra("isShowCursor", true);
				finish();
				startActivity(intent);
			}else if(btn_add_or_done.equals("done")){
				// 如果Edit无内容，不用切换显示状态，直接回退到List界面
				if ( mEdtContent.getText().toString().equals("") ){
					// Done with empty text saves nothing and goes straight back to the list.
					Intent itTmp = new Intent("com.drararo.memo.ui.MemoMain");
					startActivity(itTmp);
	                finish();
				}else{
					// Saves, switches back to add state, and resets firstChanged so that the next
					// edit turns the button into done again. The soft keyboard is then hidden.
					saveMemo();
					//切换状态
					btn_add_or_done="add";
					mBtnAdd.setText("");
                    mBtnAdd.setBackgroundResource(R.drawable.iphone_button_add_bg_brown);
                    //为下一次TextChanged事件作准备
                    mWatcher.firstChanged=true;
                    
                    //关闭输入框
                    methodManager = (InputMethodManager)mEdtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(mEdtContent.getWindowToken(), 0);
				}
				
			}
			break;
		// 转到前一则
		case Previous:
			if(preMemoId!=-1){
				// The memo is saved here and the flag stops onPause from saving it again.
				activity_finish_mode = "intent_jumpto_memo";
				saveMemoWhenFinish();
				finish();
			    Intent ita = new Intent(Intent.ACTION_EDIT, 
			    		ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, preMemoId));
			    startActivity(ita);
			}
			break;
		// 通过邮件发送内容
		case Sendsms:
			// Without an email account an alert dialog is shown. Otherwise a mailto intent carries
			// the full text as both subject and body.
			if(!emailSender.checkEmailAccount()){
				emailSender.getAlertDialog(); 
			}else{
				Uri uri = Uri.parse("mailto:");
		        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		        it.putExtra(Intent.EXTRA_TEXT, mEdtContent.getText().toString());
		        it.putExtra(Intent.EXTRA_SUBJECT, mEdtContent.getText().toString());
		        startActivity(it);
			}
			break;
		// 弹出删除按钮
		case Trash:
			// Builds a bottom popup with a red delete button and a cancel button, then shows it
			// over the content view.
			final IphoneBottomPopupWindow popwindow = getPopupWindow();
			popwindow.removeAllViews();
			Button deletememoBtn = popwindow.addButton(R.drawable.iphoneview_bottom_popupwindow_bg_red, 
					R.string.iphonememo_btn_deletememo);
			deletememoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popwindow.cancelPopupWindow();
					getContentResolver().delete(ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI,
							memoId), null, null);
					// After the delete, the older memo opens if there is one, else the newer one,
					// else the list.
					if(nextMemoId!=-1){
						finish();
						Intent i = new Intent(Intent.ACTION_EDIT, 
					    		ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, nextMemoId));
						startActivity(i);
					}else if(preMemoId!=-1){
						finish();
						Intent i = new Intent(Intent.ACTION_EDIT, 
					    		ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, preMemoId));
					    startActivity(i);
					}else{
						finish();
						Intent it = new Intent("com.drararo.memo.ui.MemoMain");
		                startActivity(it);
					}
				}
			});
			popwindow.addCancelButton(R.drawable.iphoneview_bottom_popupwindow_bg_gray, R.string.btn_cancel);
			
			popwindow.showPopupWindow(getContentView());
			break;
		// 转到下一则
		case Next:
			if(nextMemoId != -1){
				activity_finish_mode = "intent_jumpto_memo";
				// Here finish comes before the save; the save and the new activity start still run
				// in this click handler.
				finish();
				saveMemoWhenFinish();
				if(DEBUG) Log.d(TAG, "onClick nextMemoId:" + nextMemoId );
				Intent i = new Intent(Intent.ACTION_EDIT, 
			    		ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, nextMemoId));
			    startActivity(i);
			}
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(DEBUG) Log.d(TAG, "onPause( )");
		// Each pause saves, unless a jump to a neighbouring memo has already saved.
		if(!(activity_finish_mode.equals("intent_jumpto_memo")))  {
			saveMemoWhenFinish();
		}
	}

    /**
     * Each button gets a working tag and a normal background, or NoTag and a faded background.
     * Previous and next follow preMemoId and nextMemoId, and the flags decide send and trash.
     */
    private void refreshBottomState(boolean sendSms,boolean trash){
    	if(preMemoId!=-1){
 			mBtnPrevious.setTag(Previous);
 			mBtnPrevious.setBackgroundResource(R.drawable.iphonememo_edit_previousxml);
 		}else{
 			mBtnPrevious.setTag(NoTag);
 			mBtnPrevious.setBackgroundResource(R.drawable.iphonememo_edit_previous_shallow);
 		}
 		// 利用该标记，检测是否可以发送
 		if(sendSms){
			mBtnSendsms.setTag(Sendsms);
			mBtnSendsms.setBackgroundResource(R.drawable.iphonememo_edit_sendsmsxml);
		}else{
			mBtnSendsms.setTag(NoTag);
			mBtnSendsms.setBackgroundResource(R.drawable.iphonememo_edit_sendsms_shallow);
		}
		
		if(trash){
			mBtnTrash.setTag(Trash);
			mBtnTrash.setBackgroundResource(R.drawable.iphonememo_edit_trashxml);
		}else{
			mBtnTrash.setTag(NoTag);
			mBtnTrash.setBackgroundResource(R.drawable.iphonememo_edit_trash_shallow);
		}
		
		if(nextMemoId != -1){
			mBtnNext.setTag(Next);
			mBtnNext.setBackgroundResource(R.drawable.iphonememo_edit_nextxml);
		}else{
			mBtnNext.setTag(NoTag);
			mBtnNext.setBackgroundResource(R.drawable.iphonememo_edit_next_shallow);
		}
    }
    
    /**
     * Empty text deletes the stored row if one exists. Other text is saved only in done state, so
     * an add state with no edit since the last save writes nothing.
     */
    private void saveMemoWhenFinish(){
    	// 内容为空时删除已保存的记录，否则在完成状态下保存
    	if ( mEdtContent.getText().toString().equals("") ){
    		if(memoId!=-1){
    			getContentResolver().delete(ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, memoId), null, null);	
    		}
    	}else if(btn_add_or_done.equals("done")){
    		saveMemo();
    	}
    }
    
    /**
     * Each save stamps datetime with the current time, so the saved memo sorts as the newest.
     */
    private void saveMemo(){
    	   String mContent = "";
    	   Long now = System.currentTimeMillis();
           ContentValues values = new ContentValues();
           mContent=mEdtContent.getText().toString();
           // Do not save an empty or unchanged note
           if (mContent.trim().equals("") || mOriginalContent.equals(mContent)){
        	   return;
           }
           // Both fields are written on insert and on update.
           values.put("content",mContent);
           values.put("datetime", now);
           // After an insert, the intent becomes an edit of the new row and memoId takes its ID,
           // so later saves update that row instead of inserting again.
           if(Intent.ACTION_INSERT.equals(getIntent().getAction())){
        	   Uri insertedMemo = getContentResolver().insert(Memo.Memo_Column.CONTENT_URI, values);
        	   getIntent().setAction(Intent.ACTION_EDIT);
        	   getIntent().setData(insertedMemo);
        	   memoId = Integer.parseInt(insertedMemo.getLastPathSegment());
           }else if(Intent.ACTION_EDIT.equals(getIntent().getAction())){
        	   getContentResolver().update(getIntent().getData(), values, null, null);
           }
           // 这里需要根据当前memoText update next 信息。
           Cursor memoNextCursor = getContentResolver().query(
           		Memo.Memo_Column.CONTENT_URI, null,
           		"datetime < "+now, null,
           		"datetime DESC");
           // As the saved memo is now newest, next is the newest other memo. The list is sorted
           // DESC, so it is the first row. preMemoId is cleared only when such a memo is found.
           if (memoNextCursor == null || memoNextCursor.getCount() == 0) {
           	mBtnNext.setBackgroundResource(R.drawable.iphonememo_edit_next_shallow);
           	nextMemoId = -1;
           	if(DEBUG) Log.d(TAG, "savaMemo nextMemoId = -1");
           } else {
           	memoNextCursor.moveToNext();
               nextMemoId  = memoNextCursor.getInt(memoNextCursor.getColumnIndex("_id"));
               if(DEBUG) Log.d(TAG, "savaMemo nextMemoId = "+ nextMemoId);
               preMemoId = -1;
           }
           if (memoNextCursor != null) memoNextCursor.close();
           // 保存成功后刷新底部信息
           refreshBottomState(true,true);
    }
    /**
     * Cuts the first line of the trimmed text to about i width units, counting 1 per single-byte
     * character and 2 per multi-byte character. Blank text gives the new-memo string.
     */
    public String subString(String string, int i) {
        String result = "";
        if (!"".equals(string.trim())) {
            String[] arr = string.trim().split("\n");
            if (arr.length > 0) {
                result = arr[0];
            }
            int mStringLength = 0;
            // ASCII字符计为1,多字节字符计为2
            for(int j=0;j < result.length();j++){
            	// Once the count passes i, one more character is dropped and "..." is added. With
            	// i=4 and "abcdefg", the check first passes at j=5 with a count of 5, giving
            	// "abcd...".
            	if(mStringLength>i){
            		result=result.substring(0,j-1)+"...";
            		return result;
            	}
            	// Byte length in the platform's default charset decides the width; anything two
            	// bytes or more counts as 2.
            	int chSize = result.substring(j,j+1).getBytes().length;
            	mStringLength+=chSize>=2 ? 2 : chSize;
            }
            return result;
        } else {
            return getString(R.string.iphonememo_tv_newmemo);
        }
    }
    
    /**
     * Gives a relative day label from how far the time lies before the start of today. A memo from
     * today gives the today string.
     */
    private String formatDate(long mills){
		  String timeStr = "";
		  int beforeDays=1;
		  
		  Calendar calendar = Calendar.getInstance();//当前时间  
		  // Only year, month, day, hour, minute and second are set; the milliseconds of the
		  // current time remain.
		  calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),0,0,0);//设置为当天0点0分0秒
		  
		  long diff = calendar.getTimeInMillis() - mills;//时间差  
		  
		  if(diff<0)timeStr=getResources().getString(R.string.iphonememo_tv_today);
		  else{
			  long days = 1*1000*60*60*24;  
			  long d = diff/days;//date相差天数 
			  // d is whole days before midnight: 2 hours before gives d=0, the yesterday string.
			  // 30 hours before gives d=1 and the label "2" followed by the days-before suffix.
			  if(d==0)timeStr=getResources().getString(R.string.iphonememo_tv_yesterday);
			  else timeStr=String.valueOf(beforeDays + d) + getResources().getString(R.string.iphonememo_tv_beforedays);
		  }
		  
		  return timeStr;
	}
    
    /**
     * Picks the 24-hour or 12-hour pattern from resources, according to the device's time setting.
     */
    private String formatCalendar(Long mills) {
        String returnStr;
        if (DateFormat.is24HourFormat(this)) {
            String dateDisplayTyle = getResources().getString(R.string.iphonememo_tv_24hours_datestyle);
            SimpleDateFormat sdf = new SimpleDateFormat(dateDisplayTyle);
            returnStr = sdf.format(new Date(mills));
        } else {
            String dateDisplayTyle = getResources().getString(R.string.iphonememo_tv_12hours_datestyle);
            SimpleDateFormat sdf = new SimpleDateFormat(dateDisplayTyle);
            returnStr = sdf.format(new Date(mills));
        }
        return returnStr;
    }

    /**
     * Builds a date like 3, month suffix, 5, day suffix, space, 09, colon, 07 for 5 March at 9:07.
     * The month is stored zero-based, so 1 is added; hour and minute are padded to two digits.
     */
    private String formatCalendar(Calendar calendar) {
        String monthTemp = String.valueOf(calendar.get(Calendar.MONTH)+1);
        
        String dayTemp = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        
        int hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
        String hour_str;
        if (hour_24<10) hour_str = "0"+String.valueOf(hour_24);
        else hour_str = String.valueOf(hour_24);
        
        int minute_int = calendar.get(Calendar.MINUTE);
        String minute_str;
        if (minute_int<10) minute_str = "0"+String.valueOf(minute_int);
        else minute_str = String.valueOf(minute_int);

        return monthTemp + getResources().getString(R.string.iphonememo_tv_month) + dayTemp + 
        getResources().getString(R.string.iphonememo_tv_day) + " " + hour_str + 
        getResources().getString(R.string.iphonememo_tv_colon) + minute_str;
    }
	/**
	 * Watches the memo text: it keeps the title and length up to date, switches to done on the
	 * first change after load or save, and saves the first non-blank text once.
	 */
	class EdtContentTextWatcher implements TextWatcher {
		boolean firstChanged = true;
		boolean firstSaved = true;

		@Override
		public void afterTextChanged(Editable s) {
			// Read by the touch listener in onCreate to place the cursor.
			mTextLength = s.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(DEBUG) Log.d(TAG, "EdtContentTextWatcher.onTextChanged()  str:" +s.toString()+"---s.length:"+s.toString().length()+"---split array count:"+s.toString().split("\n").length );

			// The title follows the first line of the text on each change.
			mTvHead.setText(subString(s.toString(),getResources().getInteger(R.integer.iphonememo_memoedit_title_width)));
			
			// 設置右上角按鈕為完成狀態
            if (firstChanged) {
                mBtnAdd.setBackgroundResource(R.drawable.iphone_button_right_bg_brown);
                mBtnAdd.setText(R.string.btn_complete);
                btn_add_or_done="done";
                firstChanged = false;
            }
            
            // firstSaved is never reset, so this immediate save runs at most once per screen.
            // Blank text, such as spaces only, waits for a later change.
            if(firstSaved){
    	    	if(!(s.toString().trim().equals(""))){
    	    		if(DEBUG) Log.d(TAG, "edtContentTextWatcher.onTextChanged saveMemo()");
    		        // 保存新的记录到数据库
    		        saveMemo();
    		        
    		        refreshBottomState(true,true);
    		        firstSaved = false;
    			}
    	 }
		}
	}
}
