/*
 * Wraps a Context to check, by querying an email content provider, whether any account row exists,
 * to start a send intent carrying an attachment stream, and to show a dialog holding the
 * no-account message.
 */
package com.drararo.memo.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.drararo.memo.R;

public class EmailSenderUtil {
	
	private Context context;
	
	public EmailSenderUtil(Context context) {
		this.context = context;
	}
	
	public boolean checkEmailAccount(){
		boolean result = true;
		String content_URI_account = "content://com.android.email.provider/account";
		Uri uri = Uri.parse(content_URI_account);
		ContentResolver mResolver = context.getContentResolver();
		Cursor cursor = mResolver.query(uri, null, null, null, null);
		// A null cursor, which the resolver returns when the provider cannot be found, and a query
		// with zero rows both count as having no account.
		if (cursor == null || cursor.getCount() == 0) {
			result = false;
		}
		// The cursor is closed on both paths, so none is left open.
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	public void sendEmailContent(Uri uri,String url){
		final android.content.Intent mEmailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
		mEmailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);  
		// The second argument becomes the intent's MIME type and is not read as a link.
		mEmailIntent.setType(url);  
		mEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "From the iphone email"); 
		context.startActivity(mEmailIntent);
	}
	
	public void getAlertDialog(){
		new AlertDialog.Builder(context)
		.setMessage(R.string.no_mail_account)
		.setPositiveButton(R.string.well, null)
		.show();
	}
}
