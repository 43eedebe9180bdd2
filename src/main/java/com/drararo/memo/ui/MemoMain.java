/*
 * An activity that lists memos from the Memo content provider and lets the user search, open, add
 * and swipe-delete them. startQuery runs the query in the background through QueryHandler, whose
 * result replaces the adapter's cursor and puts the count in the title. It runs again on every
 * onStart, on each adapter content change and whenever the search text changes or the search is
 * cancelled. Focusing the search header slides the list frame up over the tools bar, and
 * cancelling slides it back and clears the filter. The switch-state listener is shared by the list
 * view and the adapter, and it flips the right-hand button between add and cancel.
 */
package com.drararo.memo.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararo.memo.R;
import com.drararo.memo.activity.IphoneNoTitleActivity;
import com.drararo.memo.provider.Memo;
import com.drararo.memo.ui.widget.IphoneSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoMain extends IphoneNoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "MemoMain";

    private static final boolean DEBUG = true;

    /**
     * These five values are stored as view tags, and onClick switches on the tag to tell the
     * clicked views apart.
     */
    private final int Account = 0;

    private final int Add = 1;

    private final int Cancel = 2;

    private final int BUTTON_CANCEL_SEARCH = 3;

    private final int BUTTON_LISTVIEW_ALPHA = 4;

    private static final int QUERY_TOKEN = 1000;

    private Button mBtnAccount;

    private TextView mTitle;

    private Button mBtnAdd;

    private MemoListView mListView;

    private View mTools;

    private FrameLayout mListViewFrameLayout;

    private View mListViewAlpha;

    private Button mCancelSearchButton;

    private MemoMainListAdapter mAdapter;

    protected LayoutInflater mInflater;

    private QueryHandler mQueryHandler;

    private ViewGroup searchView;

    private IphoneSearch mIphoneSearch;

    /**
     * Where clause for every memo query. Search input sets it and cancelSearchAnim resets it to
     * empty.
     */
    private String SELECTION = "";
    
//---------------------手势---------------------
    
    private VelocityTracker mVelocityTracker;

    private static final int SNAP_VELOCITYX = 80;

    private static final int SNAP_VELOCITYY = 120;

    /**
     * Changing the button's tag as well as its look sends the next click to the Cancel case, which
     * closes the open delete button, or back to the Add case, which creates a memo.
     */
    private MemoListView.OnSwitchStateListener mOnSwitchStateListener = new MemoListView.OnSwitchStateListener() {

        public void onSwitchState(Object sender, boolean isDelete) {
            if (DEBUG) {
                Log.d(TAG, "onSwitchState isDelete = " + isDelete);
            }
            if (isDelete) {
                mBtnAdd.setBackgroundResource(R.drawable.iphone_button_right_bg_brown);
                mBtnAdd.setText(R.string.btn_cancel);
                mBtnAdd.setTag(Cancel);
            } else {
                mBtnAdd.setBackgroundResource(R.drawable.iphone_button_add_bg_brown);
                mBtnAdd.setText("");
                mBtnAdd.setTag(Add);
            }

        }
    };

    private final class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * The token lets this handler ignore results of any other query it might be given. The
         * title is refreshed together with the cursor so that the count always matches the rows
         * shown.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case QUERY_TOKEN:
                    mAdapter.changeCursor(cursor);
                    mTitle.setText(MemoMain.this.getResources()
                            .getString(R.string.iphonememo_tv_memo)
                            + "(" + cursor.getCount() + ")");
                    break;

                default:
                    break;
            }
        }
    }

    private MemoMainListAdapter.OnContentChangedListener mContentChangedListener = new MemoMainListAdapter.OnContentChangedListener() {

        public void onContentChanged(MemoMainListAdapter adapter) {
            if (DEBUG) {
                Log.d(TAG, "OnContentChangedListener.onContentChanged()");
            }
            startQuery();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.iphonememo_main);

        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mQueryHandler = new QueryHandler(getContentResolver());

        mBtnAccount = (Button)this.findViewById(R.id.btn_iphonememo_main_account);
        mBtnAccount.setTag(Account);
        mBtnAccount.setOnClickListener(this);

        mTitle = (TextView)this.findViewById(R.id.iphonememo_memolist_textview);

        mBtnAdd = (Button)this.findViewById(R.id.btn_iphonememo_main_add);
        mBtnAdd.setTag(Add);
        mBtnAdd.setOnClickListener(this);

        //--------------listview
        mListView = (MemoListView)this.findViewById(R.id.listview_iphonememo_main);
        // The same listener object is also given to the adapter below, so both sources of switch
        // events update one button.
        mListView.setOnSwitchStateListener(mOnSwitchStateListener);
        mListViewFrameLayout = (FrameLayout)this.findViewById(R.id.iphonememo_memolist_framelayout);
        
        mListViewAlpha = this.findViewById(R.id.iphonesms_smslist_textview);
        mListViewAlpha.setTag(BUTTON_LISTVIEW_ALPHA);
        mListViewAlpha.setOnClickListener(this);
        mTools = this.findViewById(R.id.iphonememo_memolist_tools);

        searchView = (ViewGroup)mInflater.inflate(R.layout.iphonememo_memolist_row_top, null,
                false);
        // The search row goes in as a header before setAdapter is called, so it sits at list
        // position 0, which onItemClick skips.
        mListView.addHeaderView(searchView);
        mIphoneSearch = (IphoneSearch)searchView.findViewById(R.id.iphonememo_memolist_search);
        mCancelSearchButton = (Button)searchView.findViewById(R.id.btn_iphonememo_memolist_cancel_search);
        mCancelSearchButton.setTag(BUTTON_CANCEL_SEARCH);
        mCancelSearchButton.setOnClickListener(this);
        mIphoneSearch.setOnIphoneSearchListener(new IphoneSearch.OnIphoneSearchListener() {

            public void getFirstFocus() {
                startSearchAnim();
            }

            public void startSearch(boolean isSearch, String inputText) {
                // Quotes are doubled so the input stays inside the SQL string literal
                SELECTION = " content like '%" + inputText.trim().replace("'", "''") + "%' ";
                startQuery();
                if (isSearch) {
                    // The frame's second child is hidden while a search is under way and shown
                    // otherwise.
                    mListViewFrameLayout.getChildAt(1).setVisibility(View.GONE);
                }else{
                    mListViewFrameLayout.getChildAt(1).setVisibility(View.VISIBLE);
                }

            }
        });

        mAdapter = new MemoMainListAdapter(mListView, null, this);
        mAdapter.setOnContentChangedListener(mContentChangedListener);
        mAdapter.setOnSwitchStateListener(mOnSwitchStateListener);
        mListView.setAdapter(mAdapter);
        // This goes through MemoListView's override, which saves the activity as the listener it
        // restores after a delete button closes.
        mListView.setOnItemClickListener(this);
        Log.d("mListView.getChildCount()", "mListView.getChildCount()=" + mListView.getChildCount());

    }

    @Override
    protected void onStart() {
        super.onStart();
        startQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the adapter a null cursor so it lets go of the last query result.
        mAdapter.changeCursor(null);
    }

    /**
     * A null projection asks for all columns, and the adapter and onItemClick read the _id column
     * from them.
     */
    private void startQuery() {
        mQueryHandler.startQuery(QUERY_TOKEN, null, Memo.Memo_Column.CONTENT_URI, null,
                SELECTION, null, null);
    }

    private List<Map<String, Object>> listPackages() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> item;
        for (int i = 0; i < 5; i++) {
            item = new HashMap<String, Object>();
            item.put("content", i + ". "
                    + this.getResources().getString(R.string.iphonememo_memolist_item_content));
            item.put("date", "2010-05-26");
            list.add(item);
        }
        return list;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid positions run from 1 to the cursor's row count. With 3 memos, positions 1 to 3 map
        // to cursor rows 0 to 2, and any position past the rows does nothing.
        if (position > 0 && position <= mAdapter.getCursor().getCount()) {
            // The search header occupies list position 0
            mAdapter.getCursor().moveToPosition(position - 1);
            int memoId = mAdapter.getCursor().getInt(mAdapter.getCursor().getColumnIndex("_id"));
            Uri uri = ContentUris.withAppendedId(Memo.Memo_Column.CONTENT_URI, memoId);
            Intent i = new Intent(Intent.ACTION_EDIT, uri);
            startActivity(i);

            // The transition override comes right after startActivity and finish so that the
            // list-to-detail animation replaces the default one.
            this.finish();
            this.overridePendingTransition(R.anim.iphoneview_listview_to_detail_in,
                    R.anim.iphoneview_listview_to_detail_out);
        }
    }

    public void onClick(View v) {
        Intent intent = null;
        // The Cancel and search cases return early, so startActivity below runs only for Account
        // and Add.
        switch ((Integer)v.getTag()) {
            case Account:
                intent = new Intent("com.drararo.memo.ui.MemoAccount");
                Bundle bundle = new Bundle();
                ArrayList list = getIntentArryAccount();
                bundle.putParcelableArrayList("tagArrays", list);
                intent.putExtras(bundle);
                break;
            case Add:
                intent = new Intent(Intent.ACTION_INSERT, Memo.Memo_Column.CONTENT_URI);
                intent.putExtra("isShowCursor", true);
                // finish only schedules this activity to close, so execution still reaches the
                // startActivity call after the switch.
                this.finish();
                break;
            case Cancel:
                mListView.cancelDelteBtn();
            	return;
            case BUTTON_CANCEL_SEARCH:
            case BUTTON_LISTVIEW_ALPHA:
                Log.d(TAG,"v.getTag():"+v.getTag());
                cancelSearchAnim();
                return;
        }
        startActivity(intent);
    }

    /**
     * Builds three groups, each a map whose "arry" key holds a list of label strings: one label in
     * the first group, a label plus two entries in the second, and one label in the third.
     */
    private ArrayList getIntentArryAccount() {
        ArrayList list = new ArrayList();
        HashMap mmap = new HashMap();
        ArrayList mmmList = new ArrayList();

        mmmList.add(this.getResources().getString(R.string.iphonememo_accountlist_item_allmemo));
        mmap.put("arry", mmmList);
        list.add(mmap);

        HashMap mmap2 = new HashMap();
        ArrayList mmmList2 = new ArrayList();

        mmmList2.add(this.getResources().getString(R.string.iphonememo_accountlist_item_allgmail));
        mmmList2.add("Notes");
        mmmList2.add("Notes");
        mmap2.put("arry", mmmList2);
        list.add(mmap2);

        HashMap mmap3 = new HashMap();
        ArrayList mmmList3 = new ArrayList();

        mmmList3.add(this.getResources().getString(R.string.iphonememo_accountlist_item_memo));
        mmap3.put("arry", mmmList3);
        list.add(mmap3);
        return list;
    }

    /**
     * Slides the list frame up by the tools bar height over 300 ms. A view animation only moves
     * the drawing, so at the end the same offset is set as a real negative top margin and the
     * animation is cleared, keeping the shift from being applied twice. For an 88-pixel bar the
     * frame is drawn at -88 and then laid out at -88.
     */
    private void startSearchAnim() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -mTools
                .getHeight());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mListViewFrameLayout
                        .getLayoutParams();
                lp.topMargin = -mTools.getHeight();
                mCancelSearchButton.setVisibility(View.VISIBLE);
                mListViewFrameLayout.clearAnimation();
                // The second child of the frame is shown once the slide ends, and startSearch
                // hides it again as soon as a search runs.
                mListViewFrameLayout.getChildAt(1).setVisibility(View.VISIBLE);
                mListViewFrameLayout.requestLayout();
                mListViewFrameLayout.invalidate();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        mListViewFrameLayout.startAnimation(translateAnimation);
    }

    /**
     * The reverse slide moves the frame down by the bar height and then sets the top margin back
     * to 0. The cancel button is hidden straight away rather than at the end of the slide.
     */
    private void cancelSearchAnim() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mTools.getHeight());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mListViewFrameLayout
                        .getLayoutParams();
                lp.topMargin = 0;
                mListViewFrameLayout.clearAnimation();
                mListViewFrameLayout.getChildAt(1).setVisibility(View.GONE);
                mListViewFrameLayout.requestLayout();
                mListViewFrameLayout.invalidate();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        mListViewFrameLayout.startAnimation(translateAnimation);
        mCancelSearchButton.setVisibility(View.GONE);
        mIphoneSearch.toOld();
        // Clearing the filter and querying again brings the list back to the unsearched results
        // while the frame slides back.
        SELECTION = "";
        startQuery();
    }

}
