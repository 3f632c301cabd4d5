/*
 * Wraps a ViewPager that fills the whole area and lays a horizontal LinearLayout indicator over
 * it. The indicator is centered horizontally, with its bottom 40 above the bottom edge. Both
 * children are created in initViews and placed by hand.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import beltaza.DensityUtils;

public class XUIViewPager extends ViewGroup {

	private Context context = null;
	
	private List<View> pages = null;
	
	private ViewPager viewPager = null;
	
	private LinearLayout indicator = null;
	
	private int pagePosition = 0;
	private int pageOffset = 0;
	
	public XUIViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initViews();
	}
	
	private void initViews() {
		pages = new ArrayList<View>();
		
		viewPager = new ViewPager(context);		
		addView(viewPager);
		
		indicator = new LinearLayout(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		indicator.setLayoutParams(layoutParams);		
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		// The indicator is added after viewPager, so it draws over the pages.
		addView(indicator);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		
		int ww = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int wh = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		viewPager.measure(ww, wh);
		
		// UNSPECIFIED used as a spec is the UNSPECIFIED mode with size 0, so the indicator sizes
		// itself to whatever children it holds.
		indicator.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int vpl = 0;
		int vpt = 0;
		int vpr = vpl + viewPager.getMeasuredWidth();
		int vpb = vpt + viewPager.getMeasuredHeight();
		viewPager.layout(vpl, vpt, vpr, vpb);
		
		int uil = (getWidth() - indicator.getMeasuredWidth()) / 2;
		int uit = getHeight() - indicator.getMeasuredHeight() - DensityUtils.dpToPx(40);
		int uir = uil + indicator.getMeasuredWidth();
		int uib = uit + indicator.getMeasuredHeight();
		indicator.layout(uil, uit, uir, uib);
	}
}
