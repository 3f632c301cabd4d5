/*
 * Activity that finishes as soon as it is created, so launching it shows nothing.
 */
package com.qihoo360.transfer.sdk.module.message;

import android.os.Bundle;

import com.qihoo360.i.a.LoaderFragmentActivity;

public class ComposeSmsActivity extends LoaderFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
