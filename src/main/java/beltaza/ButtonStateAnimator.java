/*
 * Morphs a button background from one visual state to another by animating its bounds, fill color,
 * corner radius, stroke width and, optionally, stroke color together. Callers set the from/to
 * pairs and the duration, then call start(); a pair whose two ends are equal is applied at once
 * instead of animated. Stroke changes go through StrokeHolder so that width and color stay paired
 * on the shared GradientDrawable. Each new start() cancels the previous AnimatorSet, and both end
 * and cancel notify the listener.
 */
package beltaza;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ButtonStateAnimator {

	private int boundsFrom;
	private int boundsTo;
	private View view;
	private int duration;
	private int colorFrom;
	private int colorTo;
	private int strokeColorFrom;
	private int strokeColorTo;
	private float cornerRadiusFrom;
	private float cornerRadiusTo;
	private int strokeWidthFrom;
	private int strokeWidthTo;
	private StrokeHolder strokeHolder;
	/**
	 * Vertical inset reached at the shrunk end; the same amount is also taken off each side
	 * horizontally.
	 */
	private float maxInset;
	private List<Animator> animators;
	private AnimationEndListener listener;
	private AnimatorSet animatorSet;
	private boolean animateStroke = false;

	public ButtonStateAnimator(View view, StrokeHolder strokeHolder) {
		animators = new ArrayList<Animator>();
		this.view = view;
		this.strokeHolder = strokeHolder;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setListener(AnimationEndListener listener) {
		this.listener = listener;
	}

	public void setBoundsFrom(int boundsFrom) {
		this.boundsFrom = boundsFrom;
	}

	public void setBoundsTo(int boundsTo) {
		this.boundsTo = boundsTo;
	}

	public void setStrokeWidthFrom(int strokeWidthFrom) {
		this.strokeWidthFrom = strokeWidthFrom;
	}

	public void setStrokeWidthTo(int strokeWidthTo) {
		this.strokeWidthTo = strokeWidthTo;
	}

	public void setColorFrom(int colorFrom) {
		this.colorFrom = colorFrom;
	}

	public void setColorTo(int colorTo) {
		this.colorTo = colorTo;
	}

	public void setStrokeColorFrom(int strokeColorFrom) {
		this.strokeColorFrom = strokeColorFrom;
	}

	public void setAnimateStroke(boolean animate) {
		this.animateStroke = animate;
	}

	public void setStrokeColorTo(int strokeColorTo) {
		this.strokeColorTo = strokeColorTo;
	}

	public void setCornerRadiusFrom(float cornerRadiusFrom) {
		this.cornerRadiusFrom = cornerRadiusFrom;
	}

	public void setCornerRadiusTo(float cornerRadiusTo) {
		this.cornerRadiusTo = cornerRadiusTo;
	}

	public void setMaxInset(float maxInset) {
		this.maxInset = maxInset;
	}

	/**
	 * Rebuilds the animator list on each call, so setters changed between calls take effect on the
	 * next start().
	 */
	public void start() {
		animators.clear();

		final GradientDrawable background = strokeHolder.getDrawable();

		ValueAnimator boundsAnimator = ValueAnimator.ofInt(boundsFrom, boundsTo);
		boundsAnimator.setDuration(duration);
		boundsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer animatedValue = (Integer)valueAnimator.getAnimatedValue();

				int left;
				int right;
				int top;

				// Bounds shrink toward boundsTo, centred horizontally, while the inset grows to
				// maxInset; when growing, the inset runs back to 0. E.g. from 400 to 100 with
				// maxInset 10, the halfway value is 250: delta 75, top 5, so the bounds are left
				// 80, right 320, top 5, bottom height-5.
				if (boundsFrom > boundsTo) {
					int delta = (boundsFrom - animatedValue)/2;
					left = delta;
					right = boundsFrom - delta;
					top = (int) (maxInset * valueAnimator.getAnimatedFraction());
				} else {
					int delta = (boundsTo - animatedValue)/2;
					left = delta;
					right = boundsTo - delta;
					top = (int) (maxInset - maxInset * valueAnimator.getAnimatedFraction());
				}

				int bottom = view.getHeight() - top;
				left = left + top;
				right = right - top;

				background.setBounds(left, top, right, bottom);
				// When bounds is the only animator, nothing else touches the drawable each frame,
				// so it is redrawn explicitly.
				if (animators.size() == 1) {
					background.invalidateSelf();
				}
			}
		});

		animators.add(boundsAnimator);

		if (colorFrom != colorTo) {
			// ArgbEvaluator interpolates each channel separately; the default int evaluator would
			// blend the packed ARGB value as one number.
			ObjectAnimator colorAnimator = ObjectAnimator.ofInt(background, "color", colorFrom, colorTo);
			colorAnimator.setEvaluator(new ArgbEvaluator());
			colorAnimator.setDuration(duration);
			animators.add(colorAnimator);
		} else {
			background.setColor(colorFrom);
		}

		if (animateStroke) {
			if (strokeColorFrom != strokeColorTo) {
				// The animator sets this by reflection through StrokeHolder's setStrokeColor, so
				// that setter's name and int parameter must stay; the same holds for
				// setStrokeWidth below.
				ObjectAnimator strokeColorAnimator = ObjectAnimator.ofInt(strokeHolder, "strokeColor", strokeColorFrom, strokeColorTo);
				strokeColorAnimator.setEvaluator(new ArgbEvaluator());
				strokeColorAnimator.setDuration(duration);
				animators.add(strokeColorAnimator);
			} else {
				strokeHolder.setStrokeColor(strokeColorFrom);
			}
		}

		if (cornerRadiusFrom != cornerRadiusTo) {
			ObjectAnimator cornerRadiusAnimator = ObjectAnimator.ofFloat(background, "cornerRadius", cornerRadiusFrom, cornerRadiusTo);
			cornerRadiusAnimator.setDuration(duration);
			animators.add(cornerRadiusAnimator);
		} else {
			background.setCornerRadius(cornerRadiusFrom);
		}

		if (strokeWidthFrom != strokeWidthTo) {
			ObjectAnimator strokeWidthAnimator = ObjectAnimator.ofInt(strokeHolder, "strokeWidth", strokeWidthFrom, strokeWidthTo);
			strokeWidthAnimator.setDuration(duration);
			animators.add(strokeWidthAnimator);
		} else {
			strokeHolder.setStrokeWidth(strokeWidthFrom);
		}

		if (animators.size() > 0) {
			// Cancelling the previous set triggers its cancel callback, so the listener hears
			// about the old run before the new one starts.
			if (animatorSet != null) {
				animatorSet.cancel();
			}
			animatorSet = new AnimatorSet();
			animatorSet.setDuration(duration);
			animatorSet.playTogether(animators);
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}
				@Override
				public void onAnimationEnd(Animator animator) {
					if (listener != null) {
						listener.onAnimationFinished();
					}
					view.clearAnimation();
				}
				@Override
				public void onAnimationCancel(Animator animator) {
					if (listener != null) {
						listener.onAnimationFinished();
					}
					view.clearAnimation();
				}
				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			animatorSet.start();
		}
	}

	public void cancel() {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}
}
