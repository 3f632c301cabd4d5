/*
 * Callback that ButtonStateAnimator fires when its animation set ends or is cancelled.
 */
package beltaza;

public interface AnimationEndListener {
	public void onAnimationFinished();
}
