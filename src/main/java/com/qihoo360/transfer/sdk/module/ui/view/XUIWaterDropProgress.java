/*
 * Animates a water drop as frames. While running, a main-looper Handler calls invalidate every 80
 * ms. Each onDraw stretches baseBitmap over the view, then draws dropBitmap shifted down by an
 * amount that cycles over 20 frames. The measured size is baseBitmap's pixel size when it is
 * present. A message with what 0 starts the loop, and the loop continues only while running is
 * true when each message arrives.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class XUIWaterDropProgress extends View {

	private Context context = null;
	
	private Handler handler = null; 
	private boolean running = false;
	
	private int frame = 0;
	
	private Bitmap baseBitmap = null;
	
	private Bitmap dropBitmap = null;
	
	public XUIWaterDropProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initHandler();
	}
	
	public XUIWaterDropProgress(Context context) {
		super(context);
		this.context = context;
		
		initHandler();
	}
	
	private void initHandler() {
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Messages with any other what are ignored.
				if ( msg.what != 0 )
					return;				
				XUIWaterDropProgress.this.invalidate();				
				// Each tick queues the next one, so clearing running stops the loop after one last
				// invalidate.
				if ( running ) {					
					handler.sendEmptyMessageDelayed(0, 80);
				}
			}
		};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size is the pixel size of baseBitmap, whatever the specs; without baseBitmap the default
		// measure applies.
		if ( baseBitmap == null ) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(baseBitmap.getWidth(), baseBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		// When not running, only the default View drawing happens and neither bitmap is touched.
		if ( !running )
			return;
		// Wraps frame so it stays within 0 to 19.
		if ( frame == 20 )
			frame = 0;
		canvas.drawBitmap(baseBitmap,
							new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()),
							new Rect(0, 0, getWidth(), getHeight()),
							null);
		int y = getHeight();
		// The drop's offset is frame / 20 of half the height. For a height of 100: frame 0 gives
		// 0, frame 10 gives 25, and frame 19 gives 47.5, truncated to 47.
		float off = (float) frame / 20f * (float) getHeight() / 2f;
		canvas.drawBitmap(dropBitmap,
				new Rect(0, 0, dropBitmap.getWidth(), dropBitmap.getHeight()),
				new Rect(0, (int) off, getWidth(), (int) off + getHeight()),
				null);
		// frame advances once per draw, not per Handler tick, so any extra redraw moves the
		// animation forward too.
		frame++;
	}

}
