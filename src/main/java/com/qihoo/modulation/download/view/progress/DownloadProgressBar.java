/*
 * Progress bar that can step the main progress one unit at a time toward a new value and can sweep
 * a shine bitmap across the filled part. setProgressBySmoothly posts a SmoothProgressTask on
 * mainHandler, and that task schedules one delayed step per unit on delayHandler. The overridden
 * setProgress records the last value and time, which pace the next animation. setStatus starts or
 * stops a shine loop that moves shineX every 100 ms, and onDraw clips the shine to the filled
 * width. Detaching from the window clears both handlers and the shine callback.
 */
package com.qihoo.modulation.download.view.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.qihoo.utils.AndroidUtilsCompat;

import beltaza.ResourceIds;

public class DownloadProgressBar extends ProgressBar
{
	public static final String TAG = DownloadProgressBar.class.getSimpleName();

	private final Handler mainHandler = new Handler();
	private final Handler delayHandler = new Handler();
	private long lastProgressTime = 0;
	/**
	 * The last value passed to setProgress; 0 means no earlier value, so the next smooth update
	 * jumps straight to its target.
	 */
	int lastProgress = 0;
	SmoothProgressTask smoothTask;
	private int secondaryBase = 0;
	/**
	 * The highest secondary value applied by a mode-1 task; when it is 100, any next value is
	 * accepted.
	 */
	private int secondaryValue = 0;

	// Shine params
	private Bitmap shineBitmap;
	private Paint shinePaint;
	private int shineX;
	private boolean shineActive = false;
	private Runnable shineRunnable;
	private int shineWidth;
	private boolean shining;//闪动

	/**
	 * Stays 0 until setProgressColor runs; a new drawable is built only when the colour changes.
	 */
	private int progressColor = 0;

	public DownloadProgressBar(Context context)
	{
		super(context);
		initShine();
	}

	public DownloadProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initShine();
	}

	public DownloadProgressBar(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initShine();
	}

	public void setProgressColor(int newProgressColor)
	{
		if (newProgressColor != progressColor)
		{
			progressColor = newProgressColor;
			Drawable shapeDrawable = AndroidUtilsCompat.createProgressDrawable(getContext()
					.getResources(), progressColor);
			// The new drawable keeps the old one's bounds, so it draws in the same area before the
			// next layout.
			shapeDrawable.setBounds(getProgressDrawable().getBounds());
			setProgressDrawable(shapeDrawable);
			int last = getProgress();
			// Moving each value up by 10 and back again makes the bar apply both levels to the
			// newly installed drawable.
			setProgress(last + 10);
			setProgress(last);
			int secondProgress = getSecondaryProgress();
			setSecondaryProgress(secondProgress + 10);
			setSecondaryProgress(secondProgress);
		}
	}

	public void resetSmoothState()
	{
		// When neither a value nor a time has been recorded, there is nothing to cancel or reset.
		if (lastProgressTime != 0 || lastProgress != 0)
		{
			if (mainHandler != null)
			{
				mainHandler.removeCallbacksAndMessages(null);
			}
			if (delayHandler != null)
			{
				delayHandler.removeCallbacksAndMessages(null);
			}
			lastProgressTime = 0;
			lastProgress = 0;
			secondaryBase = 0;
			secondaryValue = 0;
		}
	}

	public void setProgressDirectly(int progress)
	{
		if (smoothTask != null)
		{
			mainHandler.removeCallbacks(smoothTask);
		}
		delayHandler.removeCallbacksAndMessages(null);
		this.setProgress(progress);
	}

	public void setProgressBySmoothly(int progress)
	{
		// With no earlier value, or when the new value does not move forward, the bar jumps
		// straight to it.
		if (lastProgress == 0 || progress <= lastProgress)
		{
			setProgressDirectly(progress);
			return;
		}
		long curTime = System.currentTimeMillis();

		if (smoothTask != null)
		{
			mainHandler.removeCallbacks(smoothTask);
		}
		delayHandler.removeCallbacksAndMessages(null);

		// The duration is the gap since the last update, capped at 2500 ms, or 1000 ms when no
		// time has been recorded; for example, an update 800 ms after the previous one is spread
		// over 800 ms.
		long duration = 2500L;
		if (lastProgressTime == 0)
		{
			duration = 1000L;
		}
		else
		{
			if ((curTime - lastProgressTime) <= 2500L)
			{
				duration = curTime - lastProgressTime;
			}
		}
		// The target is passed as startProgress, the count starts from lastProgress, and mode 0
		// drives the main progress.
		smoothTask = new SmoothProgressTask(progress, duration, lastProgress,
				0);
		mainHandler.post(smoothTask);
	}

	public void setStatus(boolean isShining)
	{
		shining = isShining;
		if (isShining)
		{
			startShine();
		}
		else
		{
			stopShine();
		}
	}

	private void initShine()
	{
		shinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shineBitmap = BitmapFactory.decodeResource(getResources(),
				ResourceIds.DrawableRes.progressbar_shine);
		// The bitmap width sets both the off-screen starting position and the size of each shine
		// step.
		shineWidth = shineBitmap.getWidth();
		// Start offscreen on the left
		shineX = -shineWidth;
	}

	private void startShine()
	{
		if (getVisibility() == View.VISIBLE && !shineActive)
		{
			shineActive = true;
			shineRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					advanceShine();
				}
			};
			post(shineRunnable);
		}
	}

	private void advanceShine()
	{
		invalidate();
		// Each 100 ms tick moves the shine a sixth of the bitmap width; once it reaches the end of
		// the filled part, it wraps to just off the left edge.
		shineX += (shineWidth / 6);
		if (shineX >= getShineEnd())
		{
			shineX = -shineWidth;
		}
		postDelayed(shineRunnable, 100);
	}

	private int getShineEnd()
	{
		// This is the filled width in pixels; for example, progress 30 of max 100 on a 200 px bar
		// gives 60.
		return (int) (1.0f * getProgress() / getMax() * getWidth());
	}

	private void stopShine()
	{
		removeCallbacks(shineRunnable);
		shineActive = false;
		shineX = -shineWidth;
	}

	class SmoothProgressTask implements Runnable
	{
		private final int startProgress;
		private final long duration;
		private int currentProgress;
		private final int mode; // 0:主进度，1：次进度
		private int steps;
		private long stepDelay;

		public SmoothProgressTask(int startProgress, long duration,
				int currentProgress, int mode)
		{
			this.startProgress = startProgress;
			this.duration = duration;
			this.currentProgress = currentProgress;
			this.mode = mode;
		}

		private void computeStep()
		{
			steps = startProgress - currentProgress;
			// For example, going from 40 to 50 over 1000 ms gives 10 steps 100 ms apart, with the
			// first step at 0 ms; there are no steps when the target is not ahead.
			stepDelay = steps <= 0 ? 0 : duration / steps;
		}

		@Override
		public void run()
		{
			computeStep();
			for (int i = 0; i < steps; i++)
			{
				delayHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Every posted step increments the shared currentProgress, so the steps
						// apply consecutive values in the order they run.
						int nextProgress = ++currentProgress;
						if (mode == 0)
						{
							// setProgress also updates lastProgress and lastProgressTime, so a new
							// smooth update resumes from the last unit applied.
							setProgress(nextProgress);
						}
						else
						{
							updateSecondaryProgress(nextProgress);
						}
					}
				}, (long) (stepDelay * i));
			}
		}

		private void updateSecondaryProgress(int nextProgress)
		{
			// Values below the highest one already shown are ignored, unless that value is 100.
			if (secondaryValue == 100 || nextProgress >= secondaryValue)
			{
				secondaryValue = nextProgress;
				setSecondaryProgress(nextProgress);
			}
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (shining)
		{
			// When the bitmap would reach past the filled width, it is clipped there, so the shine
			// never draws over the unfilled track.
			boolean isCliped = shineX + shineWidth > getShineEnd();
			if (isCliped)
			{
				canvas.save();
				canvas.clipRect(shineX, 0, getShineEnd(), getBottom());
				canvas.drawBitmap(shineBitmap, shineX, 0, shinePaint);
				canvas.restore();
			}
			else
			{
				canvas.drawBitmap(shineBitmap, shineX, 0, shinePaint);
			}

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w + 4, h + 4, oldw, oldh);
	}

	@Override
	public void setProgress(int progress)
	{
		super.setProgress(progress);
		// Every progress change, stepped or direct, records the value and time that
		// setProgressBySmoothly uses for its start point and duration.
		lastProgress = progress;
		lastProgressTime = System.currentTimeMillis();
	}

	@Override
	public void setSecondaryProgress(int secondaryProgress)
	{
		super.setSecondaryProgress(secondaryProgress);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// resetSmoothState clears the handlers only when a value or time was recorded, so both
		// handlers are cleared again here without that condition.
		resetSmoothState();
		removeCallbacks(shineRunnable);
		if (delayHandler != null)
		{
			delayHandler.removeCallbacksAndMessages(null);
		}
		if (mainHandler != null)
		{
			mainHandler.removeCallbacksAndMessages(null);
		}
	}

}
