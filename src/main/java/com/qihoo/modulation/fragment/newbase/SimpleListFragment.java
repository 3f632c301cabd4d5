/*
 * A fragment that shows a list of templates loaded by PageLoader, with a refresh overlay that
 * switches between loading, retry and the list. onCreateView builds the list and adapter inside a
 * wrapping container, and onViewCreated adds the overlay and shows loading. onEnter posts message
 * 0, which runs handleShow and then requestData; that queues a 6 s timeout (message 3) and starts
 * a request whose callback posts message 1. MessageHandler clears the timeout and calls the
 * matching handler, which sets a status: 1 loading, 2 retry, 3 list. All of these updates go
 * through the handler, which holds the fragment only weakly.
 */
package com.qihoo.modulation.fragment.newbase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;

import com.qihoo.modulation.fragment.base.BaseFragment;
import com.qihoo.modulation.protocol.impl.TemplateBase;

import java.lang.ref.WeakReference;
import java.util.List;

import beltaza.BaseRequestInfo;
import beltaza.DebugLog;
import beltaza.FragmentLifecycleReporter;
import beltaza.PageLoader;
import beltaza.ResourceIds;
import beltaza.ScrollThrottle;
import beltaza.TemplateAdapter;
import beltaza.ViewWrapper;

public class SimpleListFragment extends BaseFragment implements View.OnClickListener{
    protected final static String LOGTAG = "SimpleListFragment";
    
    private Context context;
    
    private TemplateAdapter adapter;
    
    private LoadMoreListView listView;
    
    private ViewGroup contentContainer;
    
    /**
     * Starts at 0, which matches no status, so the first showStatus(1) is not skipped.
     */
    private int status = 0;
    /**
     * Created during field initialization, so messages run on the Looper of the thread that
     * constructs the fragment.
     */
    protected final MessageHandler handler = new MessageHandler(this);
    private String requestParam;
    /**
     * Passed to PageLoader as the page to load, and also returned as the page name for reports and
     * scroll throttling.
     */
    private String pageId;
    
    private View refreshRoot;
    private View refreshLayout;
    /**
     * Set once the overlay's ViewStubs are inflated, so they are inflated only once per fragment.
     */
    private boolean inflated = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if(DebugLog.isDebugEnabled()){
    		DebugLog.log(LOGTAG, "onCreateView");
    	}
    	context = getSafeContext();
    	// Inflated without a parent; ViewWrapper then supplies the container that the overlay is
    	// added to later.
    	listView = (LoadMoreListView)LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.modulation_list_view, null, false);
    	adapter = new TemplateAdapter(getSafeContext());
    	listView.setAdapter(adapter);
    	
    	// Each scroll-state change is reported to ScrollThrottle under the page name, and
    	// individual scroll events are ignored.
    	listView.setOnInterceptScrollListener(new LoadMoreListView.OnInterceptScrollListener() {
    		@Override
    		public void onScrollStateChanged2(AbsListView view, int scrollState) {
    			ScrollThrottle.onScrollStateChanged(getPageName());
    		}
    		
    		@Override
    		public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    			
    		}
    	});
    	
    	contentContainer = ViewWrapper.wrap(listView);
    	return contentContainer;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// The overlay is created once per fragment instance and reused when the view is created
    	// again.
    	if (null == refreshRoot) {
            this.refreshRoot = LayoutInflater.from(getSafeContext()).inflate(
                    ResourceIds.LayoutRes.common_listview_refreshroot_stub, null);
            this.refreshLayout = this.refreshRoot.findViewById(ResourceIds.IdRes.refresh_layout);
        }

        if ((contentContainer != null) && (refreshRoot != null)) {
            // A view can have only one parent, so the overlay is detached from an earlier
            // container before it is added again.
            if (refreshRoot.getParent() instanceof ViewGroup) {
                ((ViewGroup) refreshRoot.getParent()).removeView(refreshRoot);
            }
            contentContainer.addView(refreshRoot, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        
        // Loading shows at once, but the request itself starts only in onEnter.
        showStatus(1);
    }
    
    
    @Override
	protected String getReferPage() {
		return null;
	}
    
    @Override
	protected String getPageName() {
		return pageId;
	}
    
    @Override
    public void onEnter() {
		// Runs handleShow through the handler, after the current message finishes, rather than
		// inline.
		handler.sendEmptyMessage(0);
    	FragmentLifecycleReporter.onFragmentEnter(getPageName());
    }
    
    @Override
    public void onLeave() {
    	FragmentLifecycleReporter.onFragmentLeave(getPageName());
    }
    
    @Override
    public void onDestroy() {
    	FragmentLifecycleReporter.onFragmentDestroy(getPageName());
    	super.onDestroy();
    }
    
    @Override
	public void onClick(View v) {
    	if(v.getId() == ResourceIds.IdRes.common_refresh_retry){
			// Shows loading again before a new request; a new timeout is queued alongside any that
			// are still pending.
			showStatus(1);
			requestData();
		}
	}
    
    private void handleShow(){
    	if(DebugLog.isDebugEnabled()){
    		DebugLog.log(LOGTAG, "handleShow");
    	}
    	requestData();
    	if(DebugLog.isDebugEnabled()){
    		DebugLog.log(LOGTAG, "handleShow step2");
    	}
    	
    	if(DebugLog.isDebugEnabled()){
    		DebugLog.log(LOGTAG, "handleShow end");
    	}
    }
    
    /**
     * Handles message 2, whose timeout the handler has already removed. Any non-null list, even an
     * empty one, shows the list view.
     */
    private void handleCacheResponse(Message msg){
    	if(DebugLog.isDebugEnabled()){
    		DebugLog.log(LOGTAG, "handleCacheResponse");
    	}
    	if(msg != null && msg.obj != null){
    		List<TemplateBase> items = (List<TemplateBase>)msg.obj;
    		int count = items.size();
    		if(DebugLog.isDebugEnabled()){
    			DebugLog.log(LOGTAG, "handleCacheResponse step1 count:" + count);
    		}
    		
    		adapter.setItems(items);
    	    adapter.notifyDataSetChanged();
    	    showStatus(3);
    	}
    }
    
	private void handleResponse(Message msg){
		if(DebugLog.isDebugEnabled()){
			DebugLog.log(LOGTAG, "handleResponse");
		}
		// A null message or list leaves the status unchanged.
		if(msg != null && msg.obj != null){
			List<TemplateBase> items = (List<TemplateBase>)msg.obj;
			int count = items.size();
			if(DebugLog.isDebugEnabled()){
				DebugLog.log(LOGTAG, "handleResponse step1 count:" + count);
			}
			
			adapter.setItems(items);
		    adapter.notifyDataSetChanged();
		    // Example: 0 items gives the retry view (2), and 5 items give the list (3).
		    if(items.size() > 0){
		    	showStatus(3);
		    }else{
		    	showStatus(2);
		    }
		}
	}
	
	private void handleTimeout(Message msg){
		if(DebugLog.isDebugEnabled()){
			DebugLog.log(LOGTAG, "handleTimeout");
		}
		if(msg != null){
			showStatus(2);
		}
	}
	
	private void showStatus(int staus) {
		// Calling again with the current status does nothing, so repeated timeouts do not redo the
		// visibility changes.
		if (this.status != staus) {
        	this.status = staus;
        	
        	if(DebugLog.isDebugEnabled()){
	        	DebugLog.log(LOGTAG, "showStaus staus\uff1a" + staus);
        	}
            //没初始化之前要初始化 初始化一次
            if (((null != refreshLayout) && (!inflated))) {
            	inflated = true;
            	View refreshLinear = refreshLayout.findViewById(ResourceIds.IdRes.RefreshLinear);
            	if (null != refreshLinear) {
            		((ViewStub) refreshLinear).inflate();
            	}
            	View refreshRetry = refreshLayout.findViewById(ResourceIds.IdRes.common_retry_layout);
            	if (null != refreshRetry) {
					((ViewStub) refreshRetry).inflate();
				}
            	View refreshContent = refreshLayout.findViewById(ResourceIds.IdRes.common_not_content);
            	if (null != refreshContent) {
					((ViewStub) refreshContent).inflate();
				}
            	// The retry click is wired only after the stubs are inflated.
            	refreshLayout.findViewById(ResourceIds.IdRes.common_refresh_retry).setOnClickListener(this);
            }
        	
            if (null != refreshLayout && null != listView) {
            	//loading
            	if (staus == 1) {
            		this.refreshLayout.findViewById(ResourceIds.IdRes.RefreshLinear_layout).setVisibility(View.VISIBLE);
            		this.refreshLayout.findViewById(ResourceIds.IdRes.common_retry_layout_inflator).setVisibility(View.GONE);
            		this.refreshLayout.findViewById(ResourceIds.IdRes.common_not_content_inflator).setVisibility(View.GONE);
            		this.listView.setVisibility(View.GONE);
                    this.refreshRoot.setVisibility(View.VISIBLE);
                    this.refreshLayout.setVisibility(View.VISIBLE);
                }
            	//retry
            	else if (staus == 2) {
            		this.refreshLayout.findViewById(ResourceIds.IdRes.RefreshLinear_layout).setVisibility(View.GONE);
            		this.refreshLayout.findViewById(ResourceIds.IdRes.common_retry_layout_inflator).setVisibility(View.VISIBLE);
            		this.refreshLayout.findViewById(ResourceIds.IdRes.common_not_content_inflator).setVisibility(View.GONE);
            		this.listView.setVisibility(View.GONE);
                    this.refreshRoot.setVisibility(View.VISIBLE);
                    this.refreshLayout.setVisibility(View.VISIBLE);
				}
            	//listView
            	else if (staus == 3) {
            		// Hiding the whole overlay, refreshRoot included, shows the list.
            		this.refreshLayout.findViewById(ResourceIds.IdRes.RefreshLinear_layout).setVisibility(View.GONE);
            		this.refreshLayout.findViewById(ResourceIds.IdRes.common_retry_layout_inflator).setVisibility(View.GONE);
            		this.refreshLayout.findViewById(ResourceIds.IdRes.common_not_content_inflator).setVisibility(View.GONE);
            		this.listView.setVisibility(View.VISIBLE);
            		this.refreshLayout.setVisibility(View.GONE);
                    this.refreshRoot.setVisibility(View.GONE);
                }
            	if(DebugLog.isDebugEnabled()){
            		DebugLog.log(LOGTAG, "showStaus end");
            	}
            }
        }
    }
	
	private void requestData(){
		// The timeout fires 6000 ms later unless a response removes it first. Example: a reply at
		// 2 s removes it; with no reply by 6 s, the retry view appears.
		Message msg = handler.obtainMessage();
		msg.what = 3;
		handler.sendMessageDelayed(msg, 6000);
		
		PageLoader.requestPage(context, getPageName(), requestParam, new PageLoader.Callback() {
			
			@Override
			public void onResult(BaseRequestInfo requestInfo, List<TemplateBase> paramList) {
				if(DebugLog.isDebugEnabled()){
					DebugLog.log(LOGTAG, "requestData onResponse");
				}

				// Posting to the handler moves the UI update onto its thread, whichever thread
				// runs the callback.
				Message msg = handler.obtainMessage(1);
				msg.obj = paramList;
				msg.sendToTarget();
			}
		});
	}
   
    /**
     * Holding the fragment weakly keeps a pending 6 s timeout from keeping it alive; messages that
     * arrive after the fragment is collected are dropped.
     */
    public static class MessageHandler extends Handler {
		final private WeakReference<SimpleListFragment> fragmentRef;
		public MessageHandler(SimpleListFragment paramActivity) {
			this.fragmentRef = new WeakReference<SimpleListFragment>(paramActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			SimpleListFragment frg = fragmentRef.get();
			if(frg == null){
				return;
			}
			switch (msg.what) {
			case 0:
				frg.handleShow();
				break;
			case 1:
				// Cases 1, 2 and 3 all remove every queued timeout. If two retries queued two
				// timeouts, the first one to fire cancels the other.
				removeMessages(3);
				frg.handleResponse(msg);
				break;
			case 2:
				removeMessages(3);
				frg.handleCacheResponse(msg);
				break;
			case 3:
				removeMessages(3);
				frg.handleTimeout(msg);
				break;
			default:
				break;
			}

		}

	}
}
