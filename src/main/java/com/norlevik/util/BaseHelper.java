package com.norlevik.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.norlevik.m.ltp.R;

public class BaseHelper
{
	/**
	 * An alert with an icon, a title, the text and an OK button.
	 */
	public static void showDialog(Activity context, String strTitle, String strText, int icon)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(strTitle);
		builder.setMessage(strText);
		// With a null listener, OK only closes the dialog and nothing is called back.
		builder.setPositiveButton(R.string.Ensure, null);
		builder.show();
	}
}
