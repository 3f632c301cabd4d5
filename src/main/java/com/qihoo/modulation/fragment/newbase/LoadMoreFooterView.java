/*
 * A footer for a paged list with three panels (loading, end and retry), of which at most one is
 * shown. loadMore switches to loading and asks the listener for the next page. The owner then
 * reports the outcome with notifyLoadAll, notifyLoadFinished or notifyLoadFail, and that sets both
 * the panels and the state that decides whether loadMore may fire again. Tapping the retry button
 * calls the listener directly, without changing state or panels.
 */
package com.qihoo.modulation.fragment.newbase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import beltaza.DebugLog;
import beltaza.ResourceIds;

public class LoadMoreFooterView extends LinearLayout implements View.OnClickListener{
	private LinearLayout loadingView, endView, retryView;
	/**
	 * Optional; when it is null, loadMore still switches to the loading panel but requests
	 * nothing.
	 */
	private OnLoadNextPageListener listener;

	/**
	 * These state codes are per-instance ints, compared only by value.
	 */
	private int STATE_IDLE = 0;
	private int STATE_LOADING = 1;
	private int STATE_END = 2;
	private int STATE_FINISHED = 3;
	private int STATE_FAIL = 4;
	private int state = STATE_IDLE;
	
	public LoadMoreFooterView(Context context) {
		super(context);
		initView(context);
	}

	public LoadMoreFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

	@Override
	public void onClick(View v) {
		if(DebugLog.isDebugEnabled()){
			DebugLog.log("LOADMORE_LIST", "FooterView onClick");
		}
		// The footer root is also registered for clicks in initView, but only the retry button's
		// id triggers a request.
		if(ResourceIds.IdRes.footer_retry_btn == v.getId()){
			if(DebugLog.isDebugEnabled()){
				DebugLog.log("LOADMORE_LIST", "FooterView onClick step1");
			}
			if(listener != null){
				listener.onLoadNextPage();
			}
		}
	}
	
	public void setOnLoadNextPageListener(OnLoadNextPageListener listener){
		this.listener = listener;
	}
	
	
	public void loadMore(){
		// Blocks a second request while one is loading and any request after everything has
		// loaded. IDLE, FINISHED and FAIL allow a new load. For example, after notifyLoadAll the
		// state is 2 and loadMore does nothing until another notify call changes it.
		if(state != STATE_LOADING && state != STATE_END){
			if(DebugLog.isDebugEnabled()){
				DebugLog.log("LOADMORE_LIST", "FooterView loadMore");
			}
			state = STATE_LOADING;
			loadingView.setVisibility(View.VISIBLE);
			endView.setVisibility(View.GONE);
			retryView.setVisibility(View.GONE);
			if(listener != null){
				listener.onLoadNextPage();
			}
		}
	}
	
	public void notifyLoadAll(){
		if(DebugLog.isDebugEnabled()){
			DebugLog.log("LOADMORE_LIST", "FooterView notifyLoadAll");
		}
		state = STATE_END;
		loadingView.setVisibility(View.GONE);
		endView.setVisibility(View.VISIBLE);
		retryView.setVisibility(View.GONE);
	}
	
	public void notifyLoadFinished(){
		if(DebugLog.isDebugEnabled()){
			DebugLog.log("LOADMORE_LIST", "FooterView notifyLoadFinished");
		}
		// Hides all three panels and allows the next loadMore.
		state = STATE_FINISHED;
		loadingView.setVisibility(View.GONE);
		endView.setVisibility(View.GONE);
		retryView.setVisibility(View.GONE);
	};
	
	public void notifyLoadFail(){
		if(DebugLog.isDebugEnabled()){
			DebugLog.log("LOADMORE_LIST", "FooterView notifyLoadFail");
		}
		// Shows the retry panel, whose button calls the listener again.
		state = STATE_FAIL;
		loadingView.setVisibility(View.GONE);
		endView.setVisibility(View.GONE);
		retryView.setVisibility(View.VISIBLE);
	}
	
	private void initView(Context context){
		// The footer layout is inflated into this view, so the three panels are found as its
		// descendants.
		LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.modulation_footer_view, this);
		loadingView = (LinearLayout)findViewById(ResourceIds.IdRes.footer_loading);
		endView = (LinearLayout)findViewById(ResourceIds.IdRes.footer_end);
		retryView = (LinearLayout)findViewById(ResourceIds.IdRes.footer_retry);
		setOnClickListener(this);
		findViewById(ResourceIds.IdRes.footer_retry_btn).setOnClickListener(this);
	}
	
	/**
	 * Implemented by the owner to fetch the next page, which later reports its result through the
	 * notify methods.
	 */
	public static interface OnLoadNextPageListener{
		void onLoadNextPage();
	}

}
