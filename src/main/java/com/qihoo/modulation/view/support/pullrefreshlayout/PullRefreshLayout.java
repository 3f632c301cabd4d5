/*
 * Pull-to-refresh container holding one content view and a full-size wrapper FrameLayout that
 * stacks the refresh indicator and a tip view. onInterceptTouchEvent decides when a downward drag
 * starts; onTouchEvent then moves the content through offsetTarget, which also shifts the
 * indicator and reports the new top to OffsetTopListener. On release the content either animates
 * to spinnerFinalOffset and starts a refresh, or animates back to 0. With the second floor enabled
 * and a long enough pull, it instead stays in a second-floor state that a delayed task later
 * closes. Animations run on the wrapper but move the content frame by frame from their
 * applyTransformation. setRefreshDrawable must be called before any touch or refresh handling,
 * since those paths use the indicator without a null check.
 */
package com.qihoo.modulation.view.support.pullrefreshlayout;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import beltaza.DensityUtils;
import beltaza.DebugLog;
import android.support.v4.view.MotionEventCompat;
import beltaza.RefreshLoadingView;
import android.support.v4.view.ViewCompat;

public class PullRefreshLayout extends ViewGroup {
    /**
     * Durations of the reset and refresh-start animations; both start at the platform's medium
     * animation time.
     */
    public int animDuration;
    public int refreshAnimDuration;
    /**
     * Cap on the damped pull distance, and the distance that counts as a full pull when progress
     * is computed.
     */
    private int totalDragDistance;
    /**
     * Content top while refreshing, and the damped pull distance a release must reach to start a
     * refresh.
     */
    private int spinnerFinalOffset;
    private int tipFinalOffset;
    /**
     * Content view: the last child other than the wrapper, found lazily by findTargetView.
     */
    private View targetView;
    private RefreshLayout refreshDrawable;
    private RefreshLayout tipView;
    private ViewGroup wrapperLayout;
    protected boolean refreshEnabled = true;
    //当前的偏移量
    private int offsetTop;
    private int touchSlop;
    /**
     * Content top when an animation starts; each animation interpolates from it.
     */
    private int animateStartOffset;
    private final Handler mainHandler = new Handler();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator(2);
    private boolean refreshing;
    //是否需要回调刷新事件
    private boolean notifyRefresh;
    /**
     * Set once a drag gesture has been claimed; onTouchEvent handles events only while it is true.
     */
    private boolean dragging;
    private OffsetTopListener offsetTopListener;

    private RefreshListener refreshListener;
    /**
     * Content top at ACTION_DOWN, so a drag during a refresh continues from where the content
     * rests.
     */
    private int dragStartOffset;
    /**
     * Last pull fraction, from 0 to 1, used by the reset animation to fade the indicator's
     * progress.
     */
    private float dragPercent;

    /**
     * 多指触控,多数处理
     */
    private int activePointerId;
    /**
     * Y of the active pointer at the gesture start; it is rebased while the content scrolls itself
     * during a refresh.
     */
    protected float downY;
    /**
     * Whether the content has been sent a synthesized ACTION_DOWN in the current refreshing drag.
     * It lets later moves reach the content as continuations, and lets a cancel be sent when the
     * pull takes over again.
     */
    private boolean downDispatched;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animDuration = refreshAnimDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // The 70dp pull distance and spinner offset and the 30dp tip offset are converted to
        // pixels.
        totalDragDistance = dpToPx(70);
        spinnerFinalOffset = dpToPx(70);
        tipFinalOffset = dpToPx(30);
        wrapperLayout = new FrameLayout(context);
        // The tip view is only added to the wrapper later, by setRefreshDrawable.
        tipView = new RefreshLoadingView(context, this);
        // Added at index 0 before any inflated children, so the wrapper draws beneath the content.
        addView(wrapperLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }

    /**
     * A larger value also raises the cap in dragDistanceFor, and the second-floor threshold
     * depends on that cap.
     */
    public void setTotalDragDistance(int distance) {
        this.totalDragDistance = distance;
    }

    public void setSpinnerFinalOffset(int offset) {
        this.spinnerFinalOffset = offset;
    }

    public void setTipFinalOffset(int offset) {
        this.tipFinalOffset = offset;
    }

    public void setRefreshingEnable(boolean enable) {
        this.refreshEnabled = enable;
    }

    public void setTipBackColor(int color) {
        tipView.setColor(color);
    }

    /**
     * Replaces the wrapper's children with the indicator under the tip view; both stay hidden
     * until a drag or refresh shows them. Setting the same instance again does nothing.
     */
    public void setRefreshDrawable(RefreshLayout drawable) {
        if (refreshDrawable == drawable) {
            return;
        }
        refreshDrawable = drawable;
        tipView.setVisibility(GONE);
        refreshDrawable.setVisibility(View.INVISIBLE);
        wrapperLayout.removeAllViews();
        wrapperLayout.addView(refreshDrawable, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapperLayout.addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getFinalDragOffset() {
        return totalDragDistance;
    }

    public int getFinalSpinnerOffset() {
        return spinnerFinalOffset;
    }

    public int getFinalTipOffset() {
        return tipFinalOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs; the content and the wrapper
        // then both get exactly the padded size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findTargetView();
        if (targetView == null) {
            return;
        }
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingRight() - getPaddingLeft(),
                MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);
        targetView.measure(width, height);
        wrapperLayout.measure(width, height);
    }



    /**
     * Searches only while no content is cached. With several candidates the last child wins,
     * because the loop keeps overwriting.
     */
    private void findTargetView() {
        if (targetView == null && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child == wrapperLayout) {
                    continue;
                }
                targetView = child;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // During a refresh the drag is claimed even when the content can scroll, so that
        // onTouchEvent can either pass events through or drag.
        if (!isEnabled() || (canChildScrollUp() && !refreshing)) {
            // Fail fast if we're not in a state where a swipe is possible
            return false;
        }

        switch (MotionEventCompat.getActionMasked(e)) {
            case MotionEvent.ACTION_DOWN:
                if (!refreshing) {
                    // A zero offset re-reads the content top into offsetTop and notifies the
                    // offset listener before the gesture starts.
                    offsetTarget(0, true);
                }
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                dragging = false;
                final float initialDownY = getPointerYSafe(e, activePointerId);
                // -1 marks a pointer that is missing from this event.
                if (initialDownY == -1f) {
                    return false;
                }
                downY = initialDownY;
                dragStartOffset = offsetTop;
                downDispatched = false;
                dragPercent = 0f;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    return false;
                }
                final float y = getPointerYSafe(e, activePointerId);
                if (y == -1f) {
                    return false;
                }
                final float yDiff = y - downY;
                if (refreshing) {
                    // While refreshing, any downward move, or any move while the content is still
                    // offset, is claimed at once with no slop.
                    dragging = !(yDiff < 0) || offsetTop > 0;
                } else if (yDiff > touchSlop && !dragging) {
                    dragging = true;
                }
                break;
            // ACTION_UP ends with the same reset of state as ACTION_CANCEL below.
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Fall through
                activePointerId = -1;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(e);
                break;
        }

        // Returning true routes the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While the second floor shows, every touch is consumed and ignored.
        if(secondFloorShowing){
            return true;
        }
        if (!dragging) {
            return super.onTouchEvent(e);
        }

        final int action = MotionEventCompat.getActionMasked(e);
        int targetY = -1;
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(e);
                break;

            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                if (index < 0) {
                    return false;
                }

                final float y = getPointerYFallback(e, index);
                final float yDiff = y - downY;
                //不在刷新的时候,触发获取精灵,百分比
                if (refreshing || secondFloorOpen) {
                    // Target content top: the finger's movement added to the top at gesture start.
                    final int draggedY = (int) (yDiff + dragStartOffset);
                    // When the content can scroll, the gesture restarts from here and is
                    // forwarded. A synthesized ACTION_DOWN goes first, so the content sees a
                    // complete gesture.
                    if (canChildScrollUp()){
                        downY = y;
                        dragStartOffset = 0;
                        if(downDispatched){
                            targetView.dispatchTouchEvent(e);
                        }else{
                            MotionEvent secondEvent = MotionEvent.obtain(e);
                            secondEvent.setAction(MotionEvent.ACTION_DOWN);
                            downDispatched = true;
                            targetView.dispatchTouchEvent(secondEvent);
                        }
                    }else{
                        // Pulling above 0 pins the content at 0 and hands the events to it, so it
                        // scrolls instead.
                        if(draggedY<0){
                            targetY = 0;
                            if(downDispatched){
                                targetView.dispatchTouchEvent(e);
                            }else{
                                MotionEvent secondEvent = MotionEvent.obtain(e);
                                secondEvent.setAction(MotionEvent.ACTION_DOWN);
                                downDispatched = true;
                                targetView.dispatchTouchEvent(secondEvent);
                            }
                        }else if(secondFloorOpen && draggedY > tipFinalOffset){
                            targetY = tipFinalOffset;
                        }else if(draggedY > spinnerFinalOffset){
                            targetY = spinnerFinalOffset;
                        }else{
                            // Within range the content follows the finger, and any forwarded
                            // gesture is cancelled so the content stops scrolling. Example:
                            // resting at 70, a finger moved 30px up gives draggedY 40.
                            if(downDispatched){
                                MotionEvent secondEvent = MotionEvent.obtain(e);
                                secondEvent.setAction(MotionEvent.ACTION_CANCEL);
                                downDispatched = false;
                                targetView.dispatchTouchEvent(secondEvent);
                            }
                            targetY = draggedY;
                        }
                    }
                } else {
                    // When not refreshing, the pull is damped. For example, totalDragDistance 200
                    // and yDiff 300 give dragDistance 150, scrollInverse 0.75, dragPercent 0.75,
                    // extraOS -50, bounded 0, extra 0 and targetY 150.
                    final float dragDistance = dampenDistance(yDiff);
                    final float scrollInverse = dragDistance / totalDragDistance;
                    // An upward pull gives a negative ratio and ends handling of this event.
                    if (scrollInverse < 0) {
                        return false;
                    }
                    dragPercent = Math.min(1f, Math.abs(scrollInverse));
                    float extraOS = Math.abs(dragDistance) - totalDragDistance;
                    float bounded = Math.max(0, Math.min(extraOS, totalDragDistance * 2) / totalDragDistance);
                    float dis = (float) (bounded / 4 - Math.pow(bounded / 4, 2));
                    float extra = dis * 2 * totalDragDistance * 2;
                    targetY = (int) (totalDragDistance * dragPercent + extra);
                    if (refreshDrawable.getVisibility() != VISIBLE) {
                        refreshDrawable.setVisibility(VISIBLE);
                    }
                    // Indicator progress is the damped distance over spinnerFinalOffset, capped at
                    // 1.
                    if (dragDistance < spinnerFinalOffset) {
                        refreshDrawable.setPercent(dragDistance / spinnerFinalOffset);
                    } else {
                        refreshDrawable.setPercent(1f);
                    }
                }

                if (DebugLog.isDebug()) {
                    DebugLog.log("PullRefreshLayout", "targetY:" + targetY);
                }
                // offsetTarget takes a relative offset, so the current top is subtracted to land
                // at targetY.
                offsetTarget(targetY - offsetTop, true);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newly pressed pointer becomes the one tracked.
                final int index = MotionEventCompat.getActionIndex(e);
                activePointerId = MotionEventCompat.getPointerId(e, index);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (activePointerId == -1) {
                    return false;
                }
                // During a refresh, a release only ends any forwarded gesture; the content stays
                // where it is.
                if (refreshing || secondFloorOpen) {
                    if (downDispatched) {
                        targetView.dispatchTouchEvent(e);
                        downDispatched = false;
                    }
                    return false;
                }
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                final float targetVal  = getPointerYFallback(e, index);
                // The release distance is half the finger travel from downY, capped at
                // totalDragDistance.
                final float targetDragDis = dragDistanceFor(targetVal);
                dragging = false;
                if(!secondFloorEnabled){
                    // Without the second floor, reaching spinnerFinalOffset starts a refresh that
                    // will notify RefreshListener; anything shorter resets.
                    if (targetDragDis >= spinnerFinalOffset) {
                        setRefreshingInternal(true, true);
                    } else {
                        refreshing = false;
                        animateReset();
                    }
                    secondFloorShowing = false;
                }else{
                    // The second-floor threshold is 140dp. Because dragDistanceFor never exceeds
                    // totalDragDistance, this branch needs totalDragDistance raised to at least
                    // 140dp.
                    int secondFloorOffset = DensityUtils.dpToPx(140.0F);
                    if (targetDragDis >= spinnerFinalOffset && targetDragDis < secondFloorOffset) {
                        secondFloorShowing = false;
                        setRefreshingInternal(true, true);
                    }else if(targetDragDis >= secondFloorOffset){
                        refreshing = false;
                        secondFloorShowing = true;
                        scheduleAutoRefresh();
                    } else {
                        refreshing = false;
                        secondFloorShowing = false;
                        animateReset();
                    }
                }
                // The final top is reported with isFinal true, so the indicator and the listener
                // know the drag has ended.
                refreshDrawable.setOffsetTop(offsetTop, true);
                if (null != offsetTopListener) {
                    offsetTopListener.onOffsetChanged(offsetTop, true);
                }
                activePointerId = -1;
                return false;
            }
        }
        return true;
    }

    /**
     * Halves the drag and caps it at totalDragDistance; with a cap of 200, 100 gives 50 and 500
     * gives 200.
     */
    protected float dampenDistance(float distance) {
        return 0.5f * distance > totalDragDistance ? totalDragDistance : 0.5f * distance;
    }

    /**
     * Applies the same rule to the travel from downY to the given Y; used for the release
     * decision.
     */
    protected float dragDistanceFor(float toVal) {
        float distance = (toVal - downY) * 0.5f;
        return distance > totalDragDistance ? totalDragDistance : distance;
    }

    /**
     * Resets from the current top. The shared Animation instance is reused, and clearAnimation
     * stops any animation still running on the wrapper.
     */
    private void animateReset() {
        animateStartOffset = offsetTop;
        resetAnimation.reset();
        resetAnimation.setDuration(animDuration);
        resetAnimation.setInterpolator(decelerateInterpolator);
        resetAnimation.setAnimationListener(resetListener);
        wrapperLayout.clearAnimation();
        wrapperLayout.startAnimation(resetAnimation);
    }

    private final Animation resetAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            applyResetTransform(interpolatedTime);
        }
    };

    private final Animation refreshStartAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int targetTop = spinnerFinalOffset;
            int startTop = animateStartOffset;
            // The absolute top for this frame minus the current top gives the step. For example,
            // start 50, target 70 and time 0.5 give 60; with the content at 55, it moves by 5.
            int distance = (startTop + (int) ((targetTop - startTop) * interpolatedTime)) - targetView.getTop();
            offsetTarget(distance, false);
        }
    };
    private final Animation tipAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int targetTop = tipFinalOffset;
            int startTop = animateStartOffset;
            int distance = (startTop + (int) ((targetTop - startTop) * interpolatedTime)) - targetView.getTop();
            offsetTarget(distance, false);
        }
    };

    private void animateToRefresh(long duration) {
        animateStartOffset = offsetTop;
        refreshStartAnimation.reset();
        refreshStartAnimation.setDuration(duration);
        refreshStartAnimation.setInterpolator(decelerateInterpolator);
        refreshStartAnimation.setAnimationListener(startRefreshListener);
        wrapperLayout.clearAnimation();
        wrapperLayout.startAnimation(refreshStartAnimation);
    }

    private void applyResetTransform(float interpolatedTime) {
        int targetTop = 0;
        // The top goes from animateStartOffset to 0. For example, start 70 and time 0.25 give
        // 70-17=53, since the product is truncated.
        int distance = (targetTop + (animateStartOffset - (int) (animateStartOffset * interpolatedTime))) - targetView.getTop();
        offsetTarget(distance, false);
        if(secondFloorOpen){
            int secondPull = -(int) (tipFinalOffset * interpolatedTime);
            int off = secondPull - wrapperLayout.getTop();
            tipView.offsetTopAndBottom(off);
        }
        // Indicator progress fades from the last dragPercent to 0, in step with the motion.
        refreshDrawable.setPercent(dragPercent * (1.0f - interpolatedTime));
    }

    //刷新结束动画
    private Animation.AnimationListener stopRefreshListener
            = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            refreshDrawable.stop();
            refreshDrawable.setVisibility(INVISIBLE);
            tipView.setVisibility(VISIBLE);
            tipView.start();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            offsetTop = targetView.getTop();
            tipView.stop();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateReset();
                }
            }, 1500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    //刷新开始动画
    private Animation.AnimationListener startRefreshListener
            = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            refreshDrawable.setVisibility(VISIBLE);
            tipView.setVisibility(GONE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // If refreshing was cleared while the content was moving, the indicator is hidden and
            // the content goes back instead of starting a refresh.
            if (refreshing) {
                refreshDrawable.start();
                notifyRefreshListener();
            } else {
                refreshDrawable.stop();
                refreshDrawable.setVisibility(INVISIBLE);
                animateReset();
            }
            // Caches the top where the animation left the content.
            offsetTop = targetView.getTop();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    //回复原着动画
    private Animation.AnimationListener resetListener
            = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            refreshDrawable.stop();
        }

        @Override
        public void onAnimationEnd(Animation animation){
            // A finished reset clears all second-floor state, shows the indicator again and hides
            // the tip view.
            secondFloorShowing = false;
            secondFloorOpen = false;
            offsetTop = targetView.getTop();
            int t = wrapperLayout.getTop();
            int off = 0 - t;
            tipView.offsetTopAndBottom(off);
            refreshDrawable.setVisibility(VISIBLE);
            tipView.setVisibility(INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * The cast holds because tipView is created as a RefreshLoadingView in the constructor.
     */
    public void setTipTextSize(int sp) {
        ((RefreshLoadingView) tipView).setSize(sp);
    }

    /**
     * Programmatic change: RefreshListener is not called when a refresh started this way begins.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            setRefreshingInternal(refreshing, false);
        }
    }

    /**
     * Does nothing when the state is unchanged; notify decides whether onRefresh fires after the
     * start animation.
     */
    private void setRefreshingInternal(boolean refreshing, boolean notify) {
        if (this.refreshing != refreshing) {
            notifyRefresh = notify;
            findTargetView();
            this.refreshing = refreshing;
            if (this.refreshing) {
                // The indicator is set to full progress before the content animates to
                // spinnerFinalOffset.
                refreshDrawable.setPercent(1);
                animateToRefresh(refreshAnimDuration);
            } else {
                animateReset();
            }
        }
    }

    private void notifyRefreshListener() {
        if (notifyRefresh && null != refreshListener) {
            refreshListener.onRefresh();
        }
    }

    protected boolean secondFloorEnabled;
    private boolean secondFloorShowing;
    public void setSecondFloorEnable(boolean enable){
        this.secondFloorEnabled = enable;
    }
    private boolean secondFloorOpen;

    /**
     * Acts only while the second floor shows. It starts a notified refresh if idle, and otherwise
     * stops the running one.
     */
    public void closeSecondFloor(){
        if(secondFloorShowing){
            secondFloorShowing = false;
            if(!refreshing){
                setRefreshingInternal(true, true);
            }else{
                setRefreshing(false);
            }
        }
    }
    private Handler delayHandler = new Handler();
    /**
     * Runs closeSecondFloor 2000ms later. The runnable reposts itself every 2000ms only while
     * secondFloorShowing is still true after that call.
     */
    private void scheduleAutoRefresh(){
        if(delayHandler!=null){
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeSecondFloor();
                    if(secondFloorShowing && delayHandler!=null) {
                        delayHandler.postDelayed(this, 2000);
                    }
                }
            }, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending closes are dropped and the handler is nulled, so later scheduleAutoRefresh calls
        // post nothing.
        if(delayHandler!=null){
            secondFloorShowing = false;
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * When the tracked pointer lifts, tracking moves to the other of the first two pointers.
     */
    private void onPointerUp(MotionEvent e) {
        final int index = MotionEventCompat.getActionIndex(e);
        final int pointerId = MotionEventCompat.getPointerId(e, index);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
            final int newIndex = index == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(e, newIndex);
        }
    }

    private float getPointerYSafe(MotionEvent e, int id) {
        final int index = MotionEventCompat.findPointerIndex(e, id);
        if (index < 0) {
            return -1;
        }
        return getPointerYFallback(e, index);
    }

    /**
     * If reading the given index throws, the first pointer's Y is used instead.
     */
    private float getPointerYFallback(MotionEvent e, int index) {
        float y;
        try {
            y = MotionEventCompat.getY(e, index);
        } catch (Exception ex) {
            y = MotionEventCompat.getY(e, 0);
        }
        return y;
    }

    /**
     * Moves the content by a relative offset, caches its new top, shifts the indicator by the same
     * amount and reports the top with isFinal false. Requires both targetView and refreshDrawable
     * to be set.
     */
    private void offsetTarget(int offset, boolean forRun) {
        targetView.offsetTopAndBottom(offset);
        offsetTop = targetView.getTop();
        refreshDrawable.offsetBy(offset);
        // Before API 11, moves driven by touch also request an explicit invalidate.
        if (forRun && Build.VERSION.SDK_INT < 11) {
            invalidate();
        }
        refreshDrawable.setOffsetTop(offsetTop, false);
        if (null != offsetTopListener) {
            offsetTopListener.onOffsetChanged(offsetTop, false);
        }
    }

    /**
     * Reports whether the content can still scroll toward its top; when it can, pulls are left to
     * the content.
     */
    private boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
            if (targetView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) targetView;
                // For a list before API 14, it counts as scrolled if the first visible item is
                // past position 0 or the first child sits above the top padding.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return targetView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(targetView, -1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        findTargetView();
        if (targetView == null) {
            return;
        }
        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = getPaddingRight();
        final int bottom = getPaddingBottom();
        // Example: paddingTop 0, the content at 70 during a refresh and the wrapper at 0 give
        // targetTop 70.
        final int targetTop = top + targetView.getTop() - wrapperLayout.getTop();
        if(Build.VERSION.SDK_INT<24){
            try {
                // Adding the content's offset from the wrapper keeps any drag offset across
                // relayouts, while the wrapper stays at rest.
                targetView.layout(left, targetTop, left + width - right,
                        targetTop + height - bottom - top);
                wrapperLayout.layout(left, top, left + width - right, top + height
                        - bottom);
            } catch (Exception e) {
                // layout failures of the child are ignored on older platforms
            }
        }else{
            targetView.layout(left, targetTop, left + width - right,
                    targetTop + height - bottom - top);
            wrapperLayout.layout(left, top, left + width - right, top + height
                    - bottom);
        }

    }

    private int dpToPx(int dp) {
        return DensityUtils.dpToPx(dp);
    }

    /**
     * Called only when a refresh started by a release or by closeSecondFloor finishes its start
     * animation while still refreshing.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    public interface OffsetTopListener {
        /**
         * offset is the content's top; isFinish is true only on release.
         */
        void onOffsetChanged(int offset, boolean isFinish);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOffsetTopListener(OffsetTopListener listener) {
        offsetTopListener = listener;
    }
}
