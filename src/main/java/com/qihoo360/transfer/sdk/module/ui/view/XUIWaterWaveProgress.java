/*
 * Draws a circular progress indicator: each frame builds a new bitmap with a filled circle, paints
 * it over in the wave color with SRC_IN (either a moving sine wave or a full fill), and then draws
 * a mask bitmap scaled over the result. The view takes its size from the mask, so setBitmap must
 * run before measurement. A Handler on the main looper repaints every 60 ms while running is true.
 * Each repaint advances frameCounter, which shifts the wave sideways. setPos and setAmplitude only
 * store values, which appear on the next draw.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import beltaza.DensityUtils;

public class XUIWaterWaveProgress extends View {
    private Context context = null;
    public interface ProgressListener{
        
    }
    
    private Handler handler = null;
    /**
     * Advanced once per wave frame in getDrawBitmap; it sets the wave's horizontal phase.
     */
    private long frameCounter = 0;//帧计数器
    private boolean running = false;//帧转换动画

    //波的高度
    private float amplitude = 5f;
    /**
     * Fraction of the view width the wave moves per frame. With w = 100 px, each frame shifts it
     * 3.3 px, so one full period passes in about 30 frames, roughly 1.8 s at the 60 ms repaint
     * interval.
     */
    private float waveSpeed = 0.033f;
    
    private int minValue = 0;
    private int maxValue = 100;
    /**
     * Fill level between minValue and maxValue; at or below minValue the static fill is skipped.
     */
    private int progress = 100;
    
    
    //圆背景颜色
    private int circleColor = 0xFF18644E;
    
    private int circleAlpha = 0xFF;
    
    //波颜色
    private int waveColor = 0xFF00C474;
    
    private int waveAlpha = 0xFF;
    
    // progress bar mask
    private Bitmap maskBitmap = null;
    
    //监听器
    protected ProgressListener listener = null;
    
    public XUIWaterWaveProgress(Context context) {
        super(context);
        this.context = context;
        initHandler();
    }
    
    public XUIWaterWaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHandler();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
    
    private void initHandler() {
        // Bound to the main looper so invalidate() runs on the UI thread. Message 0 repaints and,
        // while running, posts itself again 60 ms later, so the loop ends by itself once running
        // is false.
        handler = new Handler(this.context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    invalidate();
                    if (running){
                    	handler.sendEmptyMessageDelayed(0, 60);
                    }
                }
            };
        };
    }
    
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
       // maskBitmap starts null, so setBitmap must be called before the first measure pass; the
       // measure specs are ignored.
       super.setMeasuredDimension(maskBitmap.getWidth(), maskBitmap.getHeight()); 
   }
   
    //设置位置
    public void setPos(int pos){
        this.progress = pos;
    }
    
    //设置波高
    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int w = getWidth();
        int h = getHeight();
        

        // draw mask
        Bitmap clearBitmap = getDrawBitmap();
        canvas.drawBitmap(clearBitmap, 0, 0, null);
        // The mask is scaled from its own pixel size onto the full view bounds and drawn on top of
        // the composed circle.
        canvas.drawBitmap(maskBitmap, new Rect(0,0,this.maskBitmap.getWidth(), this.maskBitmap.getHeight()), new Rect(0,0, this.getWidth(), this.getHeight()), null);
    }
    
    
    private Bitmap getDrawBitmap() {
        int w = getWidth();
        int h = getHeight();
        
        //拖回图片，并用画笔直接使用SRC_IN绘制
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 反走样
                
        // draw circle
        paint.setColor(circleColor);
        paint.setAlpha(circleAlpha);
        
        // The radius uses the width only, inset 1 dp from the left and right edges.
        canvas.drawCircle(w/2, h/2, (w/2-DensityUtils.dpToPx(1.0f)), paint);
        
        // draw wave
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(waveColor);
        paint.setAlpha(waveAlpha);
        if (!running) {
            if (this.progress > this.minValue) {
                canvas.drawRect(0, 0, w, h, paint);
            }
        }else{
            //控制帧的变换动画
            if(this.frameCounter < 8388607){
                this.frameCounter++;
            }else{
                this.frameCounter = 0;
            }
            
            //进度条的变换
            float waterLevel = (1.0f - (float)this.progress / (this.maxValue - minValue)) * h;
            int x = 0;
            int y = (int) (waterLevel - this.amplitude * Math.sin((x + this.frameCounter * w * this.waveSpeed) * 2.0f * Math.PI / w));
            for (int i = 0; i < w; i++) {
                // One vertical line per pixel column, from the wave surface down to the bottom.
                // The sine spans one full period across the width and moves up to amplitude pixels
                // above or below waterLevel.
                canvas.drawLine(i, (int) (waterLevel - this.amplitude * Math.sin((i + this.frameCounter * w * this.waveSpeed) * 2.0f * Math.PI / w)), i, h, paint);
            }
        }
        
        return bitmap;
    }
    
    
    public void setBitmap(int maskId) {
        // onMeasure takes the view size from this decoded bitmap.
        this.maskBitmap = BitmapFactory.decodeResource(this.context.getResources(), maskId);
    }
        
}
