/*
 * Builds a title bar as a ViewGroup that creates its own child views in init and places each one
 * by hand in onMeasure and onLayout. The left tap area and the left icon both lead to onLeftClick;
 * the icon does this by calling performClick on the background. The right text and the right image
 * both lead to onRightClick. From KitKat on, the bar is measured taller, and layout pushes every
 * row down by statusHeight to leave a band at the top. The public setters change the children's
 * text, size, color and visibility, and layout reads the measured child sizes on the next pass.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.qihoo360.transfer.R;

import beltaza.DensityUtils;

public class XUINavigationBar extends ViewGroup{

	protected Context context = null;
	
	protected ImageView leftBackground = null;
	protected ImageView rightButton = null;
	
	protected TextView titleText = null;
	protected TextView rightTitle = null;
	protected ImageView titleImage = null;
	
	protected int buttonWidth = 0;
	protected int buttonHeight = 0;
	
	protected ImageView leftButton = null;
	
	private FrameLayout bottomLine = null;
	
	/**
	 * Callback for both sides of the bar. Each click handler reads listener when the click happens
	 * and skips it when null, so clicks before setListener are dropped.
	 */
	public static interface NavigationBarListener{
		public abstract void onLeftClick();
		public abstract void onRightClick();
	}

	protected NavigationBarListener listener = null;
	
	public void setListener(NavigationBarListener listener){
		this.listener = listener;
	}
	
	public XUINavigationBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public XUINavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void init(){
		int navHeight = context.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
		buttonWidth = navHeight;
   	    buttonHeight = navHeight;
		
		//创建左覆盖图
   	    leftBackground = new ImageView(context);   	    
   	    leftBackground.setScaleType(ScaleType.CENTER_INSIDE);
   	    leftBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onLeftClick();
				}
			}
		});
   	    addView(leftBackground);
		
		//创建左按钮
		leftButton = new ImageView(context);		
		leftButton.setScaleType(ScaleType.CENTER_INSIDE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the icon's tap through leftBackground, so both views share one
				// null-checked path to onLeftClick.
				leftBackground.performClick();
			}
		});
		addView(leftButton);
		// Above API 19, leftBackground is raised over leftButton so it draws on top of the icon;
		// setLeftBtnBackgroundResource repeats this after giving it the ripple drawable.
		if(Build.VERSION.SDK_INT > 19)
			leftBackground.bringToFront();
		
		//创建右标题
		rightTitle = new TextView(context);
		rightTitle.setSingleLine(true);
		rightTitle.setEllipsize(TextUtils.TruncateAt.END);
		rightTitle.setTextColor(getResources().getColor(R.color.green_btn_back));
		rightTitle.setTypeface(Typeface.create("NotoSansCJKsc-Regular", Typeface.NORMAL));
		// Both text-size setters take their argument in DIP units.
		setRightTitleSize(14);
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onRightClick();
				}
			}
		});
		addView(rightTitle);
		
		//创建右按钮
		rightButton = new ImageView(context);
		rightButton.setScaleType(ScaleType.CENTER);		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onRightClick();
				}
			}
		});
		addView(rightButton);
		
		//创建标题图标
		titleImage = new ImageView(context);		
		titleImage.setScaleType(ScaleType.CENTER_INSIDE);
		addView(titleImage);
		
		//创建标题
		titleText = new TextView(context);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setTextColor(getResources().getColor(R.color.text_black_90));
		titleText.setTypeface(Typeface.create("NotoSansCJKsc-Medium", Typeface.NORMAL));
		setTitleSize(16);
		addView(titleText);
		
		bottomLine = new FrameLayout(context);
		bottomLine.setBackgroundColor(getResources().getColor(R.color.gray));
		addView(bottomLine);
		
		// Raises the bar itself above its siblings in the parent.
		bringToFront();	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int bow = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
   	    int boh = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
   	    
   	    int srw = MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(48), MeasureSpec.EXACTLY);
   	    int srh = MeasureSpec.makeMeasureSpec( DensityUtils.dpToPx(48), MeasureSpec.EXACTLY);
   	    
   	    int tiw = MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(180), MeasureSpec.EXACTLY);
   	    int tih = MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(48), MeasureSpec.EXACTLY);
		
   	    rightTitle.measure(0, 0);
   	    
   	    titleText.measure(0, 0);
   	    
   	    leftBackground.measure(bow, boh);   	    
   	    rightButton.measure(srw, srh);
   	    titleImage.measure(tiw, tih);
   	 
   	    // leftButton is measured square at half the button size, for example 48 for a 96-pixel
   	    // navigation_bar_height. onLayout then gives it a box of dpToPx(24) regardless of this.
   	    int lbw = MeasureSpec.makeMeasureSpec(buttonWidth / 2, MeasureSpec.EXACTLY);
   	    this.leftButton.measure(lbw, lbw);
   	 
   	    int rHeight = DensityUtils.dpToPx(48);
		// From KitKat on, the height is dpToPx(73): a dpToPx(48) row plus room for the dpToPx(25)
		// statusHeight that onLayout adds at the top.
		setMeasuredDimension(w, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 
				DensityUtils.dpToPx(73) : rHeight );
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int statusHeight = 0;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			statusHeight = DensityUtils.dpToPx(25);
		}
		
		int lbl = 0;
		int lbt = (getHeight() - DensityUtils.dpToPx(48) + statusHeight) / 2;
		int lbr = DensityUtils.dpToPx(48);
		int lbb = lbt + DensityUtils.dpToPx(48);
		
		// The left icon sits in a 24 box, 12 in from the left and 12 below lbt, which centers it
		// in the 48 left area (12 + 24 + 12).
		int lil = DensityUtils.dpToPx(12);
		int lit = lbt + lil;
		int lir = lil + DensityUtils.dpToPx(24) ;
		int lib = lit + DensityUtils.dpToPx(24) ;
		
		int srl = getWidth() - DensityUtils.dpToPx(48);
		int srt = (getHeight() - DensityUtils.dpToPx(48) + statusHeight) / 2;
		int srr = getWidth();
		int srb = srt + DensityUtils.dpToPx(48);
		
		// The right title is right-aligned with a 16 margin using its natural width, so long text
		// extends leftward toward the title.
		int rsl = getWidth() - rightTitle.getMeasuredWidth() - DensityUtils.dpToPx(16) ;
		int rst = (getHeight() - rightTitle.getMeasuredHeight() + statusHeight) / 2;
		int rsr = rsl + rightTitle.getMeasuredWidth();
		int rsb = rst + rightTitle.getMeasuredHeight();
		
		// The title text starts just after the 48-wide left area and is left-aligned, not
		// centered.
		int tel = DensityUtils.dpToPx(48) ;
		int tet = (getHeight() - titleText.getMeasuredHeight() + statusHeight) / 2;
		int ter = tel + titleText.getMeasuredWidth() ;
		int teb = tet + titleText.getMeasuredHeight();
		
		// The title image is centered horizontally and top-aligned at statusHeight within its 180
		// by 48 measured box.
		int til = (getWidth() - titleImage.getMeasuredWidth()) / 2 ;
		int tit = 0 + statusHeight ;
		int tir = til + titleImage.getMeasuredWidth() ;
		int tib = tit + titleImage.getMeasuredHeight();
		
		titleImage.layout(til, tit, tir, tib);
		leftBackground.layout(lbl, lbt, lbr, lbb);
		rightButton.layout(srl, srt, srr, srb);
		rightTitle.layout(rsl, rst, rsr, rsb);
		
		titleText.layout(tel, tet, ter, teb);
		this.leftButton.layout(lil, lit, lir, lib);
		
		// The divider is a one-pixel strip along the bottom edge.
		bottomLine.layout(0, getHeight() - 1, getWidth(), getHeight());
	}

	public void setTitle(String str){
		titleText.setText(str);
	}
	
	public void setTitleSize(float size){
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	/**
	 * Writes the same titleText view as setTitle. Null and empty input both clear it.
	 */
	public void setLeftText(String str){
		if(str!=null&&!"".equals(str)){
			titleText.setText(str);
		}else{
			titleText.setText("");
		}
	}
	
	public void setLeftText(int id){
		titleText.setText(id);
	}
	
	public void setRightTitle(String str){
		rightTitle.setText(str);
	}
	
	public void setRightTitleVisible(boolean b){
		rightTitle.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	/**
	 * Unlike the String overload, this one also makes the right title visible.
	 */
	public void setRightTitle(int id){
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText(id);
	}

	public void setRightTitleSize(float size){
		rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	
	public void setRightTitleColor(int color){
		rightTitle.setTextColor(color);
	}
	
	public void setTitleColor(int color){
		titleText.setTextColor(color);
	}
	
	/**
	 * titleImage is hidden whenever either side is shown. Passing false, false leaves titleImage
	 * as it was.
	 */
	public void setLeftRightVisible(boolean leftVisible , boolean rightVisible){
		leftBackground.setVisibility(leftVisible ?  View.VISIBLE : View.GONE);
		leftButton.setVisibility(leftVisible ?  View.VISIBLE : View.GONE);
		rightButton.setVisibility(rightVisible ?  View.GONE : View.GONE);
		rightTitle.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
		
		if(leftVisible || rightVisible)
			titleImage.setVisibility(View.GONE);
	}

	/**
	 * Switches the title from text to image. Nothing in this class makes titleText visible again
	 * afterwards.
	 */
	public void setTitleImg(int id) {
		titleText.setVisibility(View.GONE);
		titleImage.setImageResource(id);
		titleImage.setVisibility(View.VISIBLE);
	}
	
    public String getRightTextview(){
    	return rightTitle.getText().toString();
    }
    
    /**
     * Shows the right image instead of the right text. Showing the text again later does not hide
     * rightButton.
     */
    public void showRightButton(){
    	rightButton.setVisibility(View.VISIBLE);
    	rightTitle.setVisibility(View.GONE);
    }
    
    public void setLeftBtnBackgroundResource(int resId){
    	this.leftButton.setImageResource(resId);    	
    	if(Build.VERSION.SDK_INT > 19){
    		leftBackground.setImageResource(R.drawable.bg_btn_ripple_background);
    		leftBackground.bringToFront();
    	} else {
    		leftBackground.setVisibility(View.GONE);
       	}
    }
    
    public void setRightBtnBackgroundResource(int resId){
    	rightButton.setImageResource(resId);
    }
    
    /**
     * Toggles rightTitle, the text view, exactly as setRightTitleVisible does.
     */
    public void setRightImageVisibility(boolean flag) {
    	if (flag)
    		rightTitle.setVisibility(View.VISIBLE);
    	else
    		rightTitle.setVisibility(View.GONE);
	}
    
    public void setLineShow(boolean flag) {
    	bottomLine.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
    
}
