/*
 * A ListView that is its own scroll listener. It forwards every scroll callback to an optional
 * interceptor. When scrolling comes to rest and the footer view is the last visible row, it calls
 * the footer's loadMore. setFooterView must be called for load-more to happen. getFooterPosition
 * finds the footer's adapter position by climbing from the footer to the list's direct child and
 * matching it against the children now laid out.
 */
package com.qihoo.modulation.fragment.newbase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import beltaza.DebugLog;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener{
	private LoadMoreFooterView footerView;
	private OnInterceptScrollListener interceptListener;
	
	public LoadMoreListView(Context context) {
		super(context);
		// The list registers itself here, so a later setOnScrollListener from outside would
		// replace it and stop both forwarding and load-more.
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setFooterView(LoadMoreFooterView footerView){
		if(DebugLog.isDebugEnabled()){
			DebugLog.log("LOADMORE_LIST", "LoadMoreListView setFooterView");
		}
		this.footerView = footerView;
		// Added only when the footer has no parent, so calling this again does not add it twice; a
		// footer already attached elsewhere is stored but not added.
		if(this.footerView.getParent() == null){
			if(DebugLog.isDebugEnabled()){
				DebugLog.log("LOADMORE_LIST", "LoadMoreListView setFooterView step1");
			}
			addFooterView(this.footerView);
		}
	}
	
	public void setOnInterceptScrollListener(OnInterceptScrollListener listener){
		this.interceptListener = listener;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The interceptor is notified before the null checks, so it sees every state change.
		if(interceptListener != null){
			interceptListener.onScrollStateChanged2(view, scrollState);
		}
		if(view == null || footerView == null){
			return;
		}
		if(scrollState == SCROLL_STATE_IDLE){
			// Any exception from the position lookup or from loadMore is caught and dropped, so
			// this callback does not throw.
			try{
				int lastVisiblePosition = view.getLastVisiblePosition();
				int footerPosition = getFooterPosition(footerView, view);
				if(DebugLog.isDebugEnabled()){
					DebugLog.log("LOADMORE_LIST", "LoadMoreListView onScrollStateChanged scrollState:" + scrollState
							+ " lastVisiblePosition:" + lastVisiblePosition + " footerPosition:" + footerPosition);
				}
				// Example: with 20 data rows and no header, the footer is at position 20, so
				// loadMore fires when the list stops with position 20 as the last visible row.
				if(footerView != null && scrollState == SCROLL_STATE_IDLE && lastVisiblePosition == footerPosition){
					footerView.loadMore();
				}
			}catch (Exception e) {
				
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only forwarded; scrolling itself never triggers loading, only the idle state does.
		if(interceptListener != null){
			interceptListener.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	/** 
     * Get the position of the child view in the ListView. Returns -1 if not found.
     * 
     * @param childView a view contained in this ListView
     * @param listView the parent ListView
     * @return The position of this child view. -1 if not found.
     */
    public int getFooterPosition(View childView, AdapterView listView) {
    	// Result stays -1 when the climb hits a parent that is not a View.
    	int index = -1;
        try {
            // Climbs until the parent is null or is the list, leaving childView as the list's
            // direct child; a non-View parent throws ClassCastException, and the method then
            // returns -1.
            while (true) {
                View parent = (View) childView.getParent();
                if ((null == parent) || parent.equals(listView)) {
                    break;
                }
                childView = parent;
            }
        } catch (ClassCastException e) {
            return index;
        }

        if (null != childView) {
            final int childCount = listView.getChildCount();
            // Matching a child index and adding the first visible position gives the adapter
            // position. For example, child 3 with first visible position 17 gives 20. The result
            // is -1 when the row is off screen or the view is not inside this list.
            for (int i = 0; i < childCount; ++i) {
                if (listView.getChildAt(i).equals(childView)) {
                    return i + listView.getFirstVisiblePosition();
                }
            }
        }
        return -1;
    }
    
    /**
     * Lets an owner watch scrolling without replacing the list's own scroll listener.
     */
    public static interface OnInterceptScrollListener{
    	void onScrollStateChanged2(AbsListView view, int scrollState);
    	void onScroll2(AbsListView view, int firstVisibleItem,
    							int visibleItemCount, int totalItemCount);
    }
}
