/*
 * Activity base class that reads launch extras and tracks visibility. onCreate takes the tag, a
 * cid extracted from urlString, and a one-based banner position from the string extra bannerIndex.
 * The resumed flag mirrors the onResume and onPause cycle, and the back key is routed to
 * handleBack and reported as consumed.
 */
package com.qihoo360.transfer.sdk.core.wifi.wifihotspot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beltaza.UrlCidParser;

// 最好把fragmentActivity所有的setContentView都改成调本类的
public abstract class StatFragmentActivity extends ShareFirendSelfAppFragmentActivity {
	
	public String pageName = "";
	boolean resumed;
	protected boolean trackingEnabled = true;
	private int bannerPosition = -1;
	private String tag;
	private String url;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		if(bundle != null) {
			tag = bundle.getString("tag");
			String us = bundle.getString("urlString");
			this.url = UrlCidParser.extractCid(us);
			String indx = bundle.getString("bannerIndex");
			if(!TextUtils.isEmpty(indx)) {
				try {
					this.bannerPosition = Integer.parseInt(indx);
					// Turns the zero-based index into a one-based one, so "2" becomes 3; a
					// non-numeric value makes parseInt throw and leaves the field at -1.
					this.bannerPosition ++;
				}catch (Exception e) {
					//无所谓
				}
			}
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// When hosted inside a parent activity, the inflated layout replaces the first child of
		// the window's decor view instead of going through the normal content path.
		if(getParent()==null){
			
			super.setContentView(layoutResID);
		}else{
			
			LayoutInflater inflater = getLayoutInflater();
		    View child = inflater.inflate(layoutResID, null);
		    ViewGroup tabContent = (ViewGroup) getWindow().getDecorView();
		    tabContent.removeView(tabContent.getChildAt(0));
		    tabContent.addView(child);
		}
	}
	
	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
            consume = true;
        }else{
        	consume = super.onKeyDown(keyCode, event);
        }

        return consume;
    }
    
    public final void handleBack() {

    }
}
