/*
 * Shows a slide-in panel over an Activity by adding an overlay view to the window's content
 * FrameLayout. The constructor inflates a shared base layout, takes its content_container as the
 * slot for the caller's layout, and loads the enter and exit animations. show() attaches the
 * overlay and plays the slide-in. hide() plays the slide-out, then detaches the overlay and
 * notifies the DismissListener. The context must be an Activity, because initViews casts it to
 * reach the window.
 */
package beltaza;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.qihoo360.transfer.R;

public class BottomSheet {
	protected ViewGroup contentContainer;
	private ViewGroup host;
	private ViewGroup baseView;
	/**
	 * True from the moment hide() starts the exit animation until the posted removal runs; any
	 * hide() call in between is ignored.
	 */
	private boolean dismissing;
	private final LayoutParams contentParams;
	private int gravity = Gravity.BOTTOM;
	private Animation showAnimation, hideAnimation;
	private DismissListener dismissListener;
	private Context context;
	public BottomSheet(Context context,int layoutRes) {
		this.contentParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		this.context = context;
		// initViews must run before the inflate below, because it creates contentContainer, which
		// receives the caller's layout as its child.
		initViews();
		initAnimations();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(layoutRes, contentContainer);
	}
	protected void initViews(){
		LayoutInflater inflater = LayoutInflater.from(context);
		Activity activity = (Activity)context;
		this.host = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		this.baseView = (ViewGroup) inflater.inflate(R.layout.layout_base_bottom_view, host, false);
		this.baseView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.contentContainer = (ViewGroup) baseView.findViewById(R.id.content_container);
		// The content slot gets match-parent width, wrap-content height and bottom gravity, so the
		// panel sits at the bottom of the full-screen overlay.
		this.contentContainer.setLayoutParams(contentParams);
	}
	
	protected void initAnimations(){
		showAnimation = createShowAnimation();
		hideAnimation = createHideAnimation();
		showAnimation.setInterpolator(new DecelerateInterpolator());
		hideAnimation.setInterpolator(new DecelerateInterpolator());
	}
	
	private void showView(View v){
		host.addView(v);
		contentContainer.startAnimation(showAnimation);
	}
	
	public void setBackground(int bg){
		if(baseView != null){
			baseView.setBackgroundColor(bg);
		}
	}
	
	public void show(){
		if(!isShowing()){
			showView(baseView);
		}
	}
	
	public boolean isShowing(){
		// The overlay counts as showing when the host holds a view with outmost_container, the id
		// that the base layout carries.
		return host.findViewById(R.id.outmost_container) != null;
	}
	
	public void hide(){
		if(!dismissing){
			hideAnimation.setAnimationListener(new AnimationListener(){
	
				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal is posted to the host's message queue, so the view tree changes in a
					// later message instead of inside the animation callback.
					host.post(new Runnable(){
						public void run() {
							host.removeView(baseView);
							dismissing = false;
							if(dismissListener != null){
								dismissListener.onDismissed(BottomSheet.this);
							}
						}
					});
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
	
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
			});
			contentContainer.startAnimation(hideAnimation);
			dismissing = true;
		}
	}
	
	public Animation createShowAnimation(){
		int animId = getAnimationRes(gravity, true);
		return AnimationUtils.loadAnimation(context, animId);
	}
	
	public Animation createHideAnimation(){
		int animId = getAnimationRes(gravity, false);
		return AnimationUtils.loadAnimation(context, animId);
	}
	
	public BottomSheet setOutsideTouchEnabled(boolean enabled){
		View outmost = baseView.findViewById(R.id.outmost_container);
		if(enabled){
			outmost.setOnTouchListener(outsideTouchListener);
		} else {
			outmost.setOnTouchListener(null);
		}
		return this;
	}
	
	private final OnTouchListener outsideTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the initial press triggers hide(); returning false leaves the event unconsumed,
			// so it still reaches the view's normal handling.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				hide();
			}
			return false;
		}
	};
	
	public View findContentView(int id){
		return contentContainer.findViewById(id);
	}
	
	/**
	 * Maps a gravity to an enter or exit slide animation. Only BOTTOM has resources; TOP, LEFT and
	 * any other value fall through to -1. Since gravity is fixed at BOTTOM here,
	 * createShowAnimation and createHideAnimation always get the bottom slides.
	 */
	public static int getAnimationRes(int gravity, boolean entrance){
		switch(gravity){
			case Gravity.TOP:break;
			case Gravity.LEFT:break;
			case Gravity.BOTTOM:{
				return entrance ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
			}
			default:break;
		}
		return -1;
	}
	
	public interface DismissListener{
		public void onDismissed(Object obj);
	}
}
