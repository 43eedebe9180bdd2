/*
 * Screen listing three groups of tag buttons, filled from an intent extra, plus an add button.
 * Tapping the add button or any tag starts the memo editor action. onCreate binds the three
 * containers and hands each its string list to inflateListview, which picks a rounded-corner item
 * layout by position.
 */
package com.drararo.memo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drararo.memo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MemoAccount extends Activity implements OnClickListener{
	private LinearLayout mLinearDefault;
	private LinearLayout mLinearGmail;
	private LinearLayout mLinearInMyIphone;
	private Button mBtnAddmemo;
	private LayoutInflater mInflater;
	private ArrayList mTagArrays;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 防止出现标题栏
		
		setContentView(R.layout.iphonememo_account);
		mBtnAddmemo = (Button) findViewById(R.id.btn_iphonememo_account_addmemo);
		mBtnAddmemo.setOnClickListener(this);
		mLinearDefault = (LinearLayout) findViewById(R.id.linearlayout_iphonememo_account_default);
		mLinearGmail = (LinearLayout) findViewById(R.id.linearlayout_iphonememo_account_gmail);
		mLinearInMyIphone = (LinearLayout) findViewById(R.id.linearlayout_iphonememo_account_inmyiphone);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		/* 接口获得  Start*/
		mTagArrays = getIntent().getExtras().getParcelableArrayList("tagArrays");
		/* 接口获得  End*/
		
		ArrayList defaultList =(ArrayList) ((HashMap)mTagArrays.get(0)).get("arry");
		// Requires an extra named tagArrays holding at least three maps, each with a string list
		// under key "arry"; entries 0, 1 and 2 fill the default, Gmail and in-my-iPhone
		// containers.
		inflateListview(mLinearDefault, defaultList);
		ArrayList gmailList =(ArrayList) ((HashMap)mTagArrays.get(1)).get("arry");
		inflateListview(mLinearGmail, gmailList);
		ArrayList inmyiphoneList =(ArrayList) ((HashMap)mTagArrays.get(2)).get("arry");
		inflateListview(mLinearInMyIphone, inmyiphoneList);
	}
	
	
	public void inflateListview(LinearLayout container, ArrayList tagArrays){
		View v;
		// An empty list adds nothing. With three tags the layouts are top-round, no-round,
		// bottom-round; a single tag gets the all-round layout, so each group reads as one rounded
		// block.
		for (int i = 0; i < tagArrays.size(); i++) {
			// 判断layout文件
			if (i == 0) {// 只有一项，和多项中的第一项
				if (tagArrays.size() == 1) {
					v = mInflater.inflate(
							R.layout.iphonememo_account_listview_itemallround,
							container, false);
				} else {
					v = mInflater.inflate(
							R.layout.iphonememo_account_listview_itemtopround,
							container, false);
				}
			} else if (i == tagArrays.size() - 1) {// 多项中的最后一项
				v = mInflater.inflate(
						R.layout.iphonememo_account_listview_itembottomround,
						container, false);
			} else {// 多项中的普通项
				v = mInflater.inflate(
						R.layout.iphonememo_account_listview_itemnoround,
						container, false);
			}
			// 设置数据
			Button tv = (Button) v.findViewById(R.id.tv);
			// Each item layout must hold a Button with id tv; the empty tag and shared listener
			// mean onClick cannot tell tags apart.
			tv.setTag("");
			tv.setText(Html.fromHtml("<B>" + (String) tagArrays.get(i) + "</B>"));
			tv.setTextSize(18);
			tv.setOnClickListener(this);
			container.addView(v);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		// Every click, from the add button or any tag, starts the same action with no extras.
		Intent intent = new Intent("com.drararo.memo.ui.MemoEdit");
		startActivity(intent);
		
	}
}
