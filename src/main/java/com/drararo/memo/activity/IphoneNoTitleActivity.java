/*
 * Base activity that requests a window without a title bar during onCreate.
 */
package com.drararo.memo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class IphoneNoTitleActivity extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
