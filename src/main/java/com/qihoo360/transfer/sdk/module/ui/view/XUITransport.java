/*
 * Stacks three progress views, each centered horizontally: the wave at the top, the drop
 * overlapping the wave's bottom edge, and the circle directly below the drop. Each child's size is
 * a fixed fraction of the size this view receives. Only the two-argument constructor exists, and
 * setPos reaches only the wave view.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class XUITransport extends ViewGroup {

	private Context context = null;
	
	private XUIWaterWaveProgress waveProgress = null;
	private XUIWaterDropProgress dropProgress = null;
	private XUICircleProgress circleProgress = null;
	
    public XUITransport(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;

    	initViews();    	
    }	
    
    private void initViews() {
    	dropProgress = new XUIWaterDropProgress(context);
    	addView(dropProgress);
    	
    	waveProgress = new XUIWaterWaveProgress(context);
    	addView(waveProgress);
    	
    	circleProgress = new XUICircleProgress(context);
    	addView(circleProgress);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {								
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// Integer division runs left to right, so h / 9 * 2 divides first. For w 900 and h 1800
		// this gives a 300 by 400 wave, a 150 by 200 drop and a 900 by 1200 circle.
		int wpw = MeasureSpec.makeMeasureSpec(w / 3, MeasureSpec.EXACTLY);
		int wph = MeasureSpec.makeMeasureSpec(h / 9 * 2, MeasureSpec.EXACTLY);
		waveProgress.measure(wpw, wph);
		
		int dpw = MeasureSpec.makeMeasureSpec(w / 2 / 3, MeasureSpec.EXACTLY);
		int dph = MeasureSpec.makeMeasureSpec(h / 9, MeasureSpec.EXACTLY);		
		dropProgress.measure(dpw, dph);
		
		int cpw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int cph = MeasureSpec.makeMeasureSpec(h / 3 * 2, MeasureSpec.EXACTLY);		
		circleProgress.measure(cpw, cph);
		
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int wpl = (getWidth() - waveProgress.getMeasuredWidth()) / 2;
		int wpt = 0;
		int wpr = wpl + waveProgress.getMeasuredWidth();
		int wpb = wpt + waveProgress.getMeasuredHeight();
		waveProgress.layout(wpl, wpt, wpr, wpb);
		
		int dpl = (getWidth() - dropProgress.getMeasuredWidth()) / 2;
		// The drop is centered on the wave's bottom edge, half above it. With the sizes above: wpb
		// 400, dpt 300, dpb 500, and the circle spans 500 to 1700 within the 1800 height.
		int dpt = wpb - dropProgress.getMeasuredHeight() / 2;
		int dpr = dpl + dropProgress.getMeasuredWidth();
		int dpb = dpt + dropProgress.getMeasuredHeight();		
		dropProgress.layout(dpl, dpt, dpr, dpb);
		
		int cpl = (getWidth() - circleProgress.getMeasuredWidth()) / 2;
		int cpt = dpb;
		int cpr = cpl + circleProgress.getMeasuredWidth();
		int cpb = cpt + circleProgress.getMeasuredHeight();
		circleProgress.layout(cpl, cpt, cpr, cpb);
	}
	
	public void setPos(int pos) {
		waveProgress.setPos(pos);
	}
}
