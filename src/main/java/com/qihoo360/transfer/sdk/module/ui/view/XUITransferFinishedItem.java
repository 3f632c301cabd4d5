/*
 * Draws one row of a transfer result list: a title with a size line below it on the left, a
 * 24-square icon on the right, and an inset divider at the bottom. The children are created in
 * init and placed by hand in onMeasure and onLayout, with the row height fixed at dpToPx(64). A
 * tap anywhere on the row reaches ItemClickListener with this item. The result flag is only stored
 * state that the list view copies between items; it does not affect drawing.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.transfer.R;

import beltaza.DensityUtils;

public class XUITransferFinishedItem extends ViewGroup{

	private Context context = null;
	
	private ImageView icon = null;
	private TextView titleText = null;
	private TextView sizeText = null;
	private FrameLayout bottomLine = null;
	
	private int basePadding = 0;
	private int itemHeight = 0;
	private int iconWidth = 0;
	private int iconHeight = 0;
	
	/**
	 * Plain stored flag for callers; nothing in this class reads it for drawing.
	 */
	private boolean result = false;
	
	public static interface ItemClickListener{
		public void onItemClick(XUITransferFinishedItem item);
	}
	
	protected ItemClickListener listener = null;
	
	public void setListener(ItemClickListener listener){
		this.listener = listener;
	}
	
	public XUITransferFinishedItem(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public XUITransferFinishedItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();		
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void init(){
		basePadding = DensityUtils.dpToPx(0);
		itemHeight = DensityUtils.dpToPx(64);
		iconWidth = DensityUtils.dpToPx(24);
		iconHeight = DensityUtils.dpToPx(24);
		
		icon = new ImageView(context);
		addView(icon);
		
		titleText = new TextView(context);
		titleText.setSingleLine(true);
		titleText.setSelected(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleText.setTextColor(context.getResources().getColor(R.color.receive_soft_tv_title_color));
		addView(titleText);
		
		
		sizeText = new TextView(context);
		sizeText.setSingleLine(true);
		sizeText.setEllipsize(TextUtils.TruncateAt.END);
		sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		sizeText.setTextColor(context.getResources().getColor(R.color.title_text_new));
		addView(sizeText);
		
		bottomLine = new FrameLayout(context);
		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.gray));
		addView(bottomLine);
		
		// The click listener is on the row itself, so the item's listener field is read when the
		// tap happens and a null listener drops the tap.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemClick(XUITransferFinishedItem.this);
				}
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heighteMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int iw = MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY);
   	    int ih = MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY);

   	    icon.measure(iw, ih);
   	    titleText.measure(0, 0);
   	    sizeText.measure(0,0);
		
		
		setMeasuredDimension(widthSize, itemHeight);
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// The icon's left edge is 16 + 24 in from the right, so the 24-wide icon ends 16 from the
		// right edge.
		int iconLeft = getWidth() - DensityUtils.dpToPx(16) - DensityUtils.dpToPx(24);
		int iconTop = (getHeight() - icon.getMeasuredHeight()) / 2;
		int iconRight = iconLeft + icon.getMeasuredWidth();
		int iconBottom = iconTop + icon.getMeasuredHeight();
		
		int titleLeft = DensityUtils.dpToPx(24);
		int titleTop = (getHeight() - titleText.getMeasuredHeight() - sizeText.getMeasuredHeight() - DensityUtils.dpToPx(5)) / 2;
		int titleRight = titleLeft + titleText.getMeasuredWidth();
		int titleBottom = titleTop + titleText.getMeasuredHeight();
		
		int sizeLeft = DensityUtils.dpToPx(24);
		int sizeTop = titleBottom + DensityUtils.dpToPx(5);
		int sizeRight = sizeLeft + sizeText.getMeasuredWidth();
		int sizeBottom = sizeTop + sizeText.getMeasuredHeight();
		
		icon.layout(iconLeft, iconTop, iconRight, iconBottom);
		titleText.layout(titleLeft, titleTop, titleRight, titleBottom);
		sizeText.layout(sizeLeft, sizeTop, sizeRight, sizeBottom);
		
		// A one-pixel divider on the bottom edge, inset 16 on each side.
		bottomLine.layout(DensityUtils.dpToPx(16), getHeight() - 1,
				getWidth() - DensityUtils.dpToPx(16),  getHeight());
	}

	public void setIcon(int resId){
		icon.setImageResource(resId);
	}
	/**
	 * A null drawable, title or size is ignored and the old value stays. Because the list recycles
	 * rows, a null in the source leaves the previous row's value showing.
	 */
	public void setIcon(Drawable dr) {
		if (dr != null)
			icon.setImageDrawable(dr);
	}
	
	public void setTitle(String title){
		if (title != null)
			titleText.setText(title);
	}
	
	public void setSize(String size){
		if (size != null)
			sizeText.setText(size);
	}
	
	public Drawable getIcon(){
		return icon.getDrawable();
	}
	
	public String getTitle(){
		return titleText.getText().toString();
	}
	
	public String getSize(){
		return sizeText.getText().toString();
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}
	
	public boolean getResult(){
		return result;
	}

}
