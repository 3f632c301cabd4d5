/*
 * Renders a button that morphs between a full-width labelled shape and a circular progress
 * indicator, driven by integer codes passed to updateProgress or setProgressImmediate. Each call
 * stores the code and status, then picks a transition from the current State. Full-width to
 * full-width changes only colors and text. Full-width to circle shrinks the background, and circle
 * to full-width grows it back. Each runs either through a ButtonStateAnimator, whose end listener
 * commits the new State, or directly through applyState or morphToProgress. The shared flags
 * animating and skipAnimation gate this path, while onLayout, onDraw and onRestoreInstanceState
 * replay the stored code once the view has a size.
 */
package com.qihoo.modulation.download.view.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.Button;

import beltaza.AnimationEndListener;
import beltaza.ButtonStateAnimator;
import beltaza.ButtonStateSnapshot;
import beltaza.DebugLog;
import beltaza.IndeterminateProgressDrawable;
import beltaza.ProgressIconDrawable;
import beltaza.ReflectUtils2;
import beltaza.ResourceIds;
import beltaza.StrokeHolder;

public class CircularProgressButton extends Button {
    /** internal variables **/
    enum State {
        /**
         * Visual modes of the button. INIT holds only until the first transition, and PROGRESS is
         * the one mode in which onDraw paints an indicator. Every other value pairs with its own
         * color field and, except INIT and PROGRESS, its own text field.
         */
        INIT, PROGRESS, IDLE, WAITING, COMPLETE, INSTALLING, OPEN, ERROR,PROCESS,PAUSE,WAIT_WIFI,MERGE
    }
    /**
     * Current mode, which updateProgress branches on to choose the source color and the kind of
     * transition. It changes only when an end listener fires or when applyState or morphToProgress
     * applies a state directly.
     */
    private State state;
    /**
     * Set as the view background. It holds backgroundDrawable's GradientDrawable under a single
     * wildcard entry, so pressed, focused and other view states all show the same shape.
     */
    private StateListDrawable backgroundStateDrawable;
    /**
     * Holds the mutable GradientDrawable that the animators, applyState and morphToProgress
     * recolor, resize and re-round. It also carries the outline stroke that hollow mode colors.
     */
    private StrokeHolder backgroundDrawable;
    /**
     * progress is the last code passed in and starts at -1. progressStatus is forwarded to the
     * determinate drawable as its icon type on every frame.
     */
    private int progress, progressStatus;
    /**
     * Denominator of the arc sweep, fixed at 100 by init.
     */
    private int maxProgress;
    /* Colors for every state */
    private int idleColor, waitColor, completeColor, errorColor, progressColor,openColor,installingColor,processColor,pauseColor,waitWifiColor,mergeColor;

    /**
     * strokeWidth is used for the circular indicator and the circle's outline, and
     * buttonStrokeWidth for the outline of the full-width shape. Both come from dimension
     * resources in init, before the attributes are read.
     */
    private int strokeWidth, buttonStrokeWidth;
    /**
     * indicatorColor paints the spinner and the arc. indicatorBackgroundColor paints the arc track
     * and, in hollow mode, the circle's outline.
     */
    private int indicatorColor, indicatorBackgroundColor;
    /**
     * Pixel gap between the circle's edge and the indicator drawn inside it; it is also passed to
     * the morph animator as its maximum inset.
     */
    private int paddingProgress;
    /**
     * Corner radius of the full-width shape. The circle instead uses the view height as its
     * radius.
     */
    private float cornerRadius;
    /**
     * Chooses the spinner (true) or the sweep arc (false) in onDraw. It is saved and restored with
     * the instance state.
     */
    private boolean indeterminate;
    /**
     * When true, progressText is set to the empty string, so no label shows inside the circle.
     * When false, the cpb_textProgress attribute supplies the label.
     */
    private boolean progressEnabled;
    /**
     * Label set when morphing into PROGRESS, and also the IDLE label chosen for code -5.
     */
    private String progressText;
    /* Text displayed for every state */
    private String idleText;
    private String waitText;
    private String completeText;
    private String errorText;
    private String openText;
    private String installingText;
    private String processText;
    private String pauseText;
    private String waitWifiText;
    private String mergeText;
    /**
     * Shown for code 106, which applies the OPEN state with openColor. OPEN can therefore display
     * either openText or this text.
     */
    private String installedText;
    /**
     * Last animator started by animateProgressState or animateIndicatorState; both cancel it
     * before starting a new one.
     */
    private ButtonStateAnimator animator;
    /**
     * Set to true when an animator is created, and cleared by an end listener, applyState or
     * morphToProgress. While true, updateProgress stores incoming values without starting a
     * transition, and onDraw paints no indicator.
     */
    private boolean animating;
    /**
     * Created lazily on the first indeterminate draw and reused for later frames.
     */
    private IndeterminateProgressDrawable indeterminateDrawable;
    /**
     * Created lazily, with bounds taken from the view size at the first determinate draw, and
     * reused afterward.
     */
    private ProgressIconDrawable determinateDrawable;
    /**
     * captureProgress is called on it before each transition in updateProgress, and restoreState
     * after each animation ends.
     */
    private ButtonStateSnapshot helper;
    // this flag is set to true while progress is applied without animation
    private boolean skipAnimation;

    // this flag is set to true if the current mode is a hollow-mode
        private boolean hollow;

    // finishes the morph into the progress state
    private AnimationEndListener stateEndListener = new AnimationEndListener() {
        @Override
        public void onAnimationFinished() {
            // Gives the circle the same track-colored outline at indicator width that
            // morphToProgress sets when no animation runs.
            if (hollow) {
                backgroundDrawable.setStroke(indicatorBackgroundColor, strokeWidth);
            }

            animating = false;
            state = State.PROGRESS;
            helper.restoreState(CircularProgressButton.this);
        }
    };
        /**
         * Each non-progress transition builds one of these with its target color, text and State.
         * The label and State are committed only when the animation ends, so the old text stays
         * visible while the shape and colors change.
         */
        class StateEndListener implements AnimationEndListener {
            private int color;
            private String text;
            private State targetState;

            public StateEndListener(int color, String text, State targetState) {
                this.color = color;
                this.text = text;
                this.targetState = targetState;
            }

            @Override
            public void onAnimationFinished() {
                setText(text);            
                // The text color and stroke follow the state color only in hollow mode; in filled
                // mode the animator has already moved the fill to that color.
                if (hollow) {  
                    setTextColor(color);
                }  
                if (hollow) {
                    backgroundDrawable.setStroke(color, strokeWidth); 
                }

                // Clearing this lets updateProgress start transitions again; any code stored while
                // the animation ran is shown only when a later call or replay applies it.
                animating = false;
                state = targetState;
                helper.restoreState(CircularProgressButton.this);
            }
        };

    // true until the first draw-method call, which restores
    // the saved progress
    private boolean needsInitialDraw;

    // this flag is set to true when the background had no bounds yet
    // while morphing to progress; the next draw morphs again
    private boolean needsRedraw;

    public CircularProgressButton(Context context) {
        super(context);
        // All three constructors finish in init, so sizes, attributes and background are prepared
        // the same way whichever one inflates the view.
        init(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reports the cpb_progress_enable attribute, which defaults to true when absent.
     */
    public boolean getProgressEnable() {
        return progressEnabled;
    }
    /**
     * Order matters here. The stroke widths and readAttributes must run before initBackground,
     * because createBackground reads cornerRadius and buttonStrokeWidth. Starting at progress -1
     * in State INIT means the first applied code transitions out of INIT.
     */
    private void init(Context context, AttributeSet attrs) {
        needsInitialDraw = true;
        strokeWidth = (int) getContext().getResources().getDimension(
                ResourceIds.DimenRes.cpb_stroke_width);
        buttonStrokeWidth = (int) getContext().getResources().getDimension(
                ResourceIds.DimenRes.cpb_btn_stroke_width);

        readAttributes(context, attrs);

        // These are set after readAttributes, so no XML attribute can override them.
        maxProgress = 100;
        state = State.INIT;
        progress = -1;
        progressStatus = 0;

        helper = new ButtonStateSnapshot(this);

        initBackground();
        setBackgroundCompat(backgroundStateDrawable);

        // Removes any padding supplied by the style or the layout attributes.
        setPadding(0, 0, 0, 0);
    }

    /**
     * Builds backgroundDrawable only when it is null, so repeated calls keep the same
     * GradientDrawable; the StateListDrawable wrapper is rebuilt on each call.
     */
    private void initBackground() {
        if (backgroundDrawable == null) {
            backgroundDrawable = createBackground(0);
        }

        backgroundStateDrawable = new StateListDrawable();
        backgroundStateDrawable.addState(
                StateSet.WILD_CARD,
                backgroundDrawable.getDrawable());
    }

    @SuppressWarnings("deprecation")
    private StrokeHolder createBackground(int color) {
        GradientDrawable drawable =
            (GradientDrawable) getResources().
            getDrawable(ResourceIds.DrawableRes.cpb_background).
            mutate();

        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);

        StrokeHolder shapeDrawable = new StrokeHolder(drawable);
        shapeDrawable.setStrokeColor(color);
        shapeDrawable.setStrokeWidth(buttonStrokeWidth); 

        return shapeDrawable;
    }


    /**
     * Fills the texts, colors, dimensions and flags from the XML attributes. Unset colors fall
     * back to the cpb_blue resource for idle, complete, error, open and indicator, to cpb_grey for
     * wait, installing, process, pause, merge, wait-wifi and track, and to cpb_white for progress.
     * Unset strings stay null. recycle runs in finally, so the array is returned even when a read
     * throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = obtainAttributes(
                context, attrs, ResourceIds.StyleableRes.CircularProgressButton);

        if (attributes != null) {
            try {
                idleText =
                        attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textIdle);

                completeText =
                        attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textComplete);

                errorText =
                        attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textError);

                openText = attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textOpen);

                waitText = attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textWait);

                installingText = attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textInstalling);
                processText =
                        attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textProcess);

                pauseText =
                        attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textPause);
                waitWifiText =
                        attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textWaitWifi);

                mergeText =
                        attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textMerge);

                installedText =
                        attributes.getString(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_textInstalled);

                cornerRadius =
                        attributes.getDimension(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_cornerRadius, 0);

                paddingProgress =
                        attributes.getDimensionPixelSize(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_paddingProgress, 0);


                int defaultBlueColor =
                        resolveColor(ResourceIds.ColorRes.cpb_blue);
                int defaultWhiteColor =
                        resolveColor(ResourceIds.ColorRes.cpb_white);
                int defaultIndicatorColor = 
                    resolveColor(ResourceIds.ColorRes.cpb_grey);

                idleColor = attributes.getColor(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_colorIdle,
                        defaultBlueColor);
                completeColor = attributes.getColor(ResourceIds.StyleableRes.
                                CircularProgressButton_cpb_colorComplete,defaultBlueColor);
                errorColor = attributes.getColor(ResourceIds.StyleableRes.
                        CircularProgressButton_cpb_colorError, defaultBlueColor);
                openColor = attributes.getColor(ResourceIds.StyleableRes.
                        CircularProgressButton_cpb_colorOpen, defaultBlueColor);

                waitColor = attributes.getColor(ResourceIds.StyleableRes.
                        CircularProgressButton_cpb_colorWait,defaultIndicatorColor);


                installingColor = attributes.getColor(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_colorInstalling,
                        defaultIndicatorColor);
                processColor = attributes.getColor(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_colorProcess,defaultIndicatorColor);

                pauseColor = attributes.getColor(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_colorPause, defaultIndicatorColor);
                mergeColor = attributes.getColor(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_colorMerge, defaultIndicatorColor);

                waitWifiColor = attributes.getColor(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_colorWaitWifi, defaultIndicatorColor);

                progressColor =
                    attributes.getColor(ResourceIds.StyleableRes.
                            CircularProgressButton_cpb_colorProgress, defaultWhiteColor);

                indicatorColor =
                    attributes.getColor(ResourceIds.StyleableRes.
                            CircularProgressButton_cpb_colorIndicator,defaultBlueColor);

                indicatorBackgroundColor =
                    attributes.getColor(
                            ResourceIds.StyleableRes.CircularProgressButton_cpb_colorIndicatorBackground,
                            defaultIndicatorColor);
                progressEnabled =
                        attributes.getBoolean(ResourceIds.StyleableRes
                                .CircularProgressButton_cpb_progress_enable,true);
                // With progress enabled the circle shows no label. Otherwise the cpb_textProgress
                // string is used, which may be null if the attribute is missing.
                if(progressEnabled) {
                    progressText = "";
                } else {
                    progressText =
                            attributes.getString(ResourceIds.StyleableRes.
                                    CircularProgressButton_cpb_textProgress);
                }

                // Hollow mode is off unless the attribute sets it.
                hollow = attributes.getBoolean(
                        ResourceIds.StyleableRes.CircularProgressButton_cpb_hollow,
                        false);
            } finally {
                attributes.recycle();
            }
        }
    }

    /**
     * Uses the one-argument Resources.getColor, which resolves without a theme. It is protected,
     * so a subclass can resolve colors another way.
     */
    protected int resolveColor(int colorResource) {
        return getResources().getColor(colorResource);
    }

    /**
     * Wrapper method for the obtainStyledAttributes method of the context,
     * used when reading the attributes from the XML definition.
     *
     * @param context context, must not be null.
     * @param attributeSet set of attributes, may be null.
     * @param attributeIds array of attribute identifiers, must not be null.
     *
     * @return TypedArray for the specified AttributeSet.
     */
    protected TypedArray obtainAttributes(Context context, AttributeSet attributeSet, int[] attributeIds) {
        // Passing 0 for both the default style attribute and the default style resource means
        // values come only from the given set and the current theme.
        return context.obtainStyledAttributes(attributeSet, attributeIds, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the text first, so the indicator painted below lands on top of it.
        super.onDraw(canvas);

        // updateProgress returns early while the width is 0, and onLayout replays only codes
        // outside 0..99. This first draw covers the rest: a stored progress of 40, for example, is
        // reapplied here without animation, so the circle appears at once.
        if (needsInitialDraw) {
            // Rebuild saved states
            needsInitialDraw = false;
            if ((progress > -1 && progress < 100)) {
                setProgressImmediate(progress, progressStatus);
            }
        } else if (progress > -1 && progress < 100 && needsRedraw) {
            // Morph visuals to progress
            needsRedraw = false;
            // morphToProgress found empty bounds on its previous run, so the morph is repeated now
            // that drawing has real sizes.
            setProgressImmediate(progress, progressStatus);
        }

        // The indicator is painted only once the state has settled in PROGRESS with a real
        // progress value, never during a morph.
        if (progress > -1 && state == State.PROGRESS && !animating) {
            if (indeterminate) {
                drawIndeterminate(canvas);
            } else {
                drawDeterminate(canvas);
            }
        }
    }

    /**
     * inset centers a height-sized square horizontally. With width 300 and height 100 the inset is
     * 100, the square spans 100..200, and paddingProgress then shrinks it on each side.
     * setCallback(this), together with verifyDrawable, lets the drawable's animation invalidate
     * this view.
     */
    private void drawIndeterminate(Canvas canvas) {
        if (indeterminateDrawable == null) {
            int inset = (getWidth() - getHeight()) / 2;
            // Rebuild indeterminate drawable
            indeterminateDrawable =
                new IndeterminateProgressDrawable(
                indicatorColor,strokeWidth);

            indeterminateDrawable.setBounds(inset + paddingProgress,
                    paddingProgress, getWidth() - inset - paddingProgress,
                    getHeight() - paddingProgress);

            indeterminateDrawable.setCallback(this);
            indeterminateDrawable.start();
        } else {
            indeterminateDrawable.draw(canvas);
        }
    }

    /**
     * diameter is the height minus padding on both sides; height 100 with padding 10 gives 80. The
     * division happens in float before multiplying, so with maxProgress 100, progress 25 sweeps 90
     * degrees and progress 33 sweeps 118.8.
     */
    private void drawDeterminate(Canvas canvas) {
        if (determinateDrawable == null) {
            int inset = (getWidth() - getHeight()) / 2;
            int diameter = getHeight() - (paddingProgress * 2);
            // Rebuild determinate drawable
            determinateDrawable = new ProgressIconDrawable(
                diameter,strokeWidth,indicatorColor,indicatorBackgroundColor);

            determinateDrawable.setBounds(inset + paddingProgress, paddingProgress,
                inset + paddingProgress + getHeight(),
                paddingProgress + getHeight());
        }

        // The icon type is refreshed on every frame, so a status change shows on the next draw
        // without rebuilding the drawable.
        determinateDrawable.setIconType(progressStatus);
        float sweep = 360f / maxProgress * progress;
        determinateDrawable.setSweepAngle(sweep);
        determinateDrawable.draw(canvas);
    }

    /**
     * Toggle indeterminate progress mode.
     *
     * @param indeterminate {@code true} to enable indeterminate progress mode, {@code false} to disable.
     */
    public void setIndeterminateProgressMode(boolean indeterminate) {
        // Only stored; onDraw reads it, so the switch shows on the next draw while in PROGRESS.
        this.indeterminate = indeterminate;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the spinner drawable here is what allows its invalidation callbacks to redraw
        // this view.
        return who == indeterminateDrawable || super.verifyDrawable(who);
    }

    /**
     * Corner radius, width and stroke width each start and end at the same value, so only the
     * colors the caller sets change; it serves transitions between two full-width states. It marks
     * animating before returning. Duration is 1 ms when skipAnimation is set and 200 ms otherwise,
     * and the flag is reset to false here.
     */
    private ButtonStateAnimator createShrinkAnimator() {
        animating = true;
        ButtonStateAnimator animator = new ButtonStateAnimator(this,backgroundDrawable);

        animator.setCornerRadiusFrom(cornerRadius);
        animator.setCornerRadiusTo(cornerRadius);
        animator.setBoundsFrom(getWidth());
        animator.setBoundsTo(getWidth());

        animator.setStrokeWidthFrom(buttonStrokeWidth);
        animator.setStrokeWidthTo(buttonStrokeWidth);

        if (skipAnimation) {
            animator.setDuration(1);
        } else {
            animator.setDuration(200);
        }

        skipAnimation = false;
        return animator;
    }

    /**
     * Serves both directions. animateToProgress passes cornerRadius→height and width→height to
     * shrink into the circle, and animateIndicatorState passes the reverse to grow back. The
     * stroke width follows the direction: shrinking goes from buttonStrokeWidth to strokeWidth,
     * and growing goes from strokeWidth back to buttonStrokeWidth.
     */
    private ButtonStateAnimator createMorphAnimator(
        float fromCorner,float toCorner,int fromWidth,int toWidth) {

        animating = true;
        ButtonStateAnimator animator = new ButtonStateAnimator(this,backgroundDrawable);

        animator.setCornerRadiusFrom(fromCorner);
        animator.setCornerRadiusTo(toCorner);
        animator.setMaxInset(paddingProgress);
        animator.setBoundsFrom(fromWidth);
        animator.setBoundsTo(toWidth);

        if (fromWidth > toWidth) {
            animator.setStrokeWidthFrom(buttonStrokeWidth);
            animator.setStrokeWidthTo(strokeWidth);
        } else {
            animator.setStrokeWidthFrom(strokeWidth);
            animator.setStrokeWidthTo(buttonStrokeWidth);
        }

        if (skipAnimation) {
            animator.setDuration(1);
        } else {
            animator.setDuration(200);
        }

        skipAnimation = false;

        return animator;
    }

    /**
     * Callers pass the current state's color as colorFrom, so the fill blends from that color into
     * progressColor. The label switches to progressText right away rather than at the animation's
     * end. When skipAnimation is set, the shape jumps straight to the circle and the flag is
     * reset.
     */
    private void animateToProgress(int colorFrom) {
        int colorTo = progressColor;

        setText(progressText);
        if (skipAnimation) {
            morphToProgress();
            skipAnimation = false;
        } else {
            ButtonStateAnimator animator = createMorphAnimator(
                    cornerRadius, getHeight(), getWidth(), getHeight());
            // In hollow mode the fill starts transparent, and the stroke animates from the state
            // color to the track color only because setAnimateStroke receives true.
            animator.setColorFrom(hollow ? 0 : colorFrom);
            animator.setColorTo(colorTo);
            animator.setStrokeColorFrom(colorFrom);
            animator.setStrokeColorTo(indicatorBackgroundColor);
            animator.setAnimateStroke(hollow);
            animator.setListener(stateEndListener);
            animator.start();
        }
    }

    /**
     * Uses the same centering as the indicator: with width 300 and height 100 the bounds become
     * 100..200 by 100 tall, and a corner radius of 100 makes the square round. Before the first
     * layout the drawable has empty bounds, so needsRedraw asks onDraw to run the morph again with
     * real sizes.
     */
    private void morphToProgress() {
        int inset = (getWidth() - getHeight()) / 2;
        int right = getWidth() - inset;

        if (backgroundDrawable.getDrawable().getBounds().isEmpty()) {
            needsRedraw = true;
        }

        backgroundDrawable.getDrawable().setBounds(
            inset, 0, right, getHeight());
        backgroundDrawable.getDrawable().setColor(progressColor);

        if (hollow) {
            backgroundDrawable.setStroke(indicatorBackgroundColor, strokeWidth);  
        }

        backgroundDrawable.getDrawable().setCornerRadius(getHeight()); 

        state = State.PROGRESS;
        animating = false;
    }

    /**
     * The animate* helpers leave the circle from PROGRESS. The *WithProgress helpers recolor from
     * another full-width state whose color the caller passes. The snap* helpers apply the state
     * directly with no animator.
     */
    private void animateComplete() {
        animateIndicatorState(completeColor, completeText, State.COMPLETE);
    }

    private void animateCompleteWithProgress(int colorFrom) {
        animateProgressState(colorFrom, completeColor, completeText,
                State.COMPLETE);
    }

    private void snapComplete() {
        applyState(completeColor, completeText, State.COMPLETE);
    }

    private void animateOpenWithProgress(int colorFrom) {
        animateProgressState(colorFrom, openColor, openText, State.OPEN);
    }
    private void animateOpen() {
        animateIndicatorState(openColor, openText, State.OPEN);
    }

    private void snapOpen() {
        applyState(openColor, openText, State.OPEN);
    }
    /**
     * Commits State OPEN with openColor but labels it installedText instead of openText.
     */
    private void snapInstalled() {
        applyState(openColor, installedText, State.OPEN);
    }
    private void animateWaitingWithProgress(int colorFrom) {
        animateProgressState(colorFrom, waitColor, waitText, State.WAITING);
    }

    private void animateWaiting() {
        animateIndicatorState(waitColor, waitText, State.WAITING);
    }

    private void snapWaiting() {
        applyState(waitColor, waitText, State.WAITING);
    }
    private void animateProcessWithProgress(int colorFrom) {
        animateProgressState(colorFrom, processColor, processText, State.PROCESS);
    }

    private void animateProcess() {
        animateIndicatorState(processColor, processText, State.PROCESS);
    }

    private void snapProcess() {
        applyState(processColor, processText, State.PROCESS);
    }

    private void animatePauseWithProgress(int colorFrom) {
        animateProgressState(colorFrom, pauseColor, pauseText, State.PAUSE);
    }

    private void animatePause() {
        animateIndicatorState(pauseColor, pauseText, State.PAUSE);
    }
    private void animateWaitWifiWithProgress(int colorFrom) {
        animateProgressState(colorFrom, waitWifiColor, waitWifiText, State.WAIT_WIFI);
    }

    private void animateWaitWifi() {
        animateIndicatorState(waitWifiColor, waitWifiText, State.WAIT_WIFI);
    }

     private void snapWaitWifi() {
        applyState(waitWifiColor, waitWifiText, State.WAIT_WIFI);
    }

    private void snapMerge() {
        applyState(mergeColor, mergeText, State.MERGE);
    }
    private void animateMergeWithProgress(int colorFrom) {
        animateProgressState(colorFrom, mergeColor, mergeText, State.MERGE);
    }

    private void animateMerge() {
        animateIndicatorState(mergeColor, mergeText, State.MERGE);
    }

     private void snapPause() {
        applyState(pauseColor, pauseText, State.PAUSE);
    }
    private void animateInstallingWithProgress(int colorFrom) {
        animateProgressState(colorFrom, installingColor, installingText, State.INSTALLING);
    }

    private void animateInstalling() {
        animateIndicatorState(installingColor, installingText, State.INSTALLING);
    }

     private void snapInstalling() {
        applyState(installingColor, installingText, State.INSTALLING);
    }
   private void animateIdleWithProgress(int colorFrom) {
        animateProgressState(colorFrom, idleColor, idleText, State.IDLE);
    }

    private void animateIdle() {
        animateIndicatorState(idleColor, idleText, State.IDLE);
    }

    private void snapIdle() {
        applyState(idleColor, idleText, State.IDLE);
    }
    private void animateErrorWithProgress(int colorFrom) {
        animateProgressState(colorFrom, errorColor, errorText, State.ERROR);
    }

    /**
     * Commits State IDLE with idleColor but labels it progressText instead of idleText.
     */
    private void animateIdleTextWithProgress(int colorFrom) {
        animateProgressState(colorFrom, idleColor, progressText, State.IDLE);
    }

    private void animateError() {
        animateIndicatorState(errorColor, errorText, State.ERROR);
    }

    private void snapError() {
        applyState(errorColor, errorText, State.ERROR);
    }

    /**
     * With skipAnimation set, the target is applied at once through applyState and the flag is
     * reset. Otherwise the earlier animator is cancelled and a colors-only animator runs. In
     * hollow mode the fill stays transparent at both ends, and the stroke carries colorFrom to
     * colorTo.
     */
    private void animateProgressState(int colorFrom, int colorTo, String text, State state) {
        // check if we should really animate
        if (skipAnimation) {
            applyState(colorTo, text, state);
            skipAnimation = false;
            return;
        }

        if (animator != null) {
            animator.cancel();
        }

        animator = createShrinkAnimator();

        animator.setColorFrom(hollow ? 0 : colorFrom);
        animator.setColorTo(hollow ? 0 : colorTo);
        animator.setStrokeColorFrom(colorFrom);
        animator.setStrokeColorTo(colorTo);
        animator.setAnimateStroke(hollow);

        animator.setListener(new StateEndListener(colorTo, text, state));

        animator.start();
    }

    /**
     * Despite its name, colorFrom here is the target state's color. The shape grows from the
     * circle back to full width: the radius goes from the height to cornerRadius and the width
     * from the height to the view width. The fill blends from progressColor to that color, or to
     * transparent in hollow mode, and the stroke starts from indicatorColor.
     */
    private void animateIndicatorState(int colorFrom, String text, State state) { 
        // check if we should really animate
        if (skipAnimation) {
            applyState(colorFrom, text, state);
            skipAnimation = false;
            return;
        }

        if (animator != null) {
            animator.cancel();
        }

        animator = createMorphAnimator(getHeight(), cornerRadius, getHeight(), getWidth());

        animator.setColorFrom(progressColor);
        animator.setColorTo(hollow ? 0 : colorFrom); 

        animator.setStrokeColorFrom(indicatorColor); 
        animator.setAnimateStroke(hollow);  
        animator.setStrokeColorTo(colorFrom);

        animator.setListener(new StateEndListener(colorFrom, text, state));

        animator.start();
    }

    /**
     * Applies a full-width state with no animator: it sets full view bounds and the color, and in
     * hollow mode also the state-colored outline at button width, a transparent fill and the text
     * color. It then clears animating and commits the state. Because it runs synchronously, a
     * state applied here is visible before this method returns.
     */
    private void applyState(int color, String text, State state) {
        // Apply background colors
        if (hollow) { 
            backgroundDrawable.setStroke(color, buttonStrokeWidth); 
            backgroundDrawable.getDrawable().setColor(0);
        } else {
            backgroundDrawable.getDrawable().setColor(color);
        }

        backgroundDrawable.getDrawable().setBounds(
                0, 0, getWidth(), getHeight());
            // Restore corner radius if needed
            try {
                // Reads the constant state's mRadius field by name through ReflectUtils2.
                // setCornerRadius runs only when that value is a Float that differs from
                // cornerRadius, and any exception falls through to setting it unconditionally.
                // Every completed path therefore leaves the radius at cornerRadius.
                Object radius =
                    ReflectUtils2.getFieldValue(
                        backgroundDrawable.getDrawable().getConstantState(),
                        "mRadius");
                if (radius instanceof Float &&
                    (Float)radius != (float) cornerRadius) {
                    backgroundDrawable.getDrawable().setCornerRadius(cornerRadius);
                }
            } catch (Exception e) {
                backgroundDrawable.getDrawable().setCornerRadius(cornerRadius);
            }
        // Apply text
        setText(text);

        // Apply textColor now
        if (hollow) {
            setTextColor(color);
        }
        animating = false;
        this.state = state;
    }

    private void setIcon(int iconResId) {
        Drawable icon = getResources().getDrawable(iconResId);
        if (icon != null) {
            // Centers the icon by left padding: a width of 300 and an icon 40 wide give 150 - 20 =
            // 130 pixels.
            int padding =
                    (getWidth() / 2) - (icon.getIntrinsicWidth() / 2);
            setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            setPadding(padding, 0, 0, 0);
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void setBackgroundCompat(Drawable drawable) {
        // View.setBackground exists from API 16 (Jelly Bean); earlier versions only have
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * <p>
     *  Set the progress to represent within the progress bar
     *  without animation.
     * </p>
     *
     * <p>
     *  Progression is represented by an arc sweep for values between 0 and 99.
     *  To return to the original form use progress -1.
     *  To show the failure state use progress -2 or 100
     *  for the success state.
     * </p>
     *
     * @param progress progress value or state code.
     * @param progressStatus icon type of the determinate progress indicator.
     */
    public void setProgressImmediate(int progress, int progressStatus) {
        // The flag makes the transition chosen inside updateProgress apply without animation.
        // Resetting it afterward means a path that never read it, such as an early return, cannot
        // make a later call skip its animation.
        skipAnimation = true;
        updateProgress(progress, progressStatus);
        skipAnimation = false;
    }

    /**
     * <p>
     *  Set the progress to represent within the progress bar.
     * </p>
     *
     * <p>
     *  Progression is represented by an arc sweep for values between 0 and 99.
     *  To return to the original form use progress -1.
     *  To show the failure state use progress -2 or 100
     *  for the success state.
     * </p>
     *
     * @param progress progress value or state code.
     * @param progressStatus icon type of the determinate progress indicator.
     */
    public void updateProgress(int progress, int progressStatus) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CircularProgressButton", "setProgress progress = "+progress+" progressStatus = "+progressStatus);
        }
        // Stored before the early return below, so onLayout, onDraw and onRestoreInstanceState can
        // replay codes that arrive before layout or during an animation.
        this.progress = progress;
        this.progressStatus = progressStatus;

        // getWidth() is 0 before the first layout, and the shrink and morph bounds are derived
        // from the width and height.
        if (animating || getWidth() == 0) {
            // Either the width of the view has not been calculated yet
            // or we're currently waiting for an animation. We don't
            // have any dimensions and hence can not continue.
            return;
        }

        helper.captureProgress(this);

        // Progress has stopped
        if (progress == -1) {
            if (state == State.WAITING) {
                animateIdleWithProgress(waitColor);
            } else if (state == State.OPEN) {
                animateIdleWithProgress(openColor);
            } else if (state == State.COMPLETE) {
                animateIdleWithProgress(completeColor);
            } else if (state == State.ERROR) {
                animateIdleWithProgress(errorColor);
            } else if (state == State.PROGRESS) {
                animateIdle();
            } else if (state == State.INIT) {
                // From INIT the source color equals the target, so the animation changes nothing
                // visible and only the label updates when it ends; the other codes treat INIT the
                // same way with their own color.
                animateIdleWithProgress(idleColor);
            } else if (state == State.INSTALLING) {
                animateIdleWithProgress(installingColor);
            } else if (state == State.PROCESS) {
                animateIdleWithProgress(processColor);
            } else if (state == State.PAUSE) {
                animateIdleWithProgress(pauseColor);
            } else if (state == State.MERGE) {
                animateIdleWithProgress(mergeColor);
            } else if (state == State.WAIT_WIFI) {
                animateIdleWithProgress(waitWifiColor);
            } else {
                snapIdle();
            }
        } else if (progress == 106) {
            snapInstalled();
        } else if (progress == 104) {  
            // Code 104 leads to PAUSE. From PROGRESS the shape grows back to full width, each
            // other listed state recolors from its own color, and PAUSE itself is snapped.
            if (state == State.IDLE) {
                 animatePauseWithProgress(idleColor);
            } else if (state == State.WAITING) {
                 animatePauseWithProgress(waitColor);
            } else if (state == State.COMPLETE) {
                 animatePauseWithProgress(completeColor);
            } else if (state == State.ERROR) {
                 animatePauseWithProgress(errorColor);
            } else if (state == State.PROGRESS) {
                 animatePause();
            } else if (state == State.INIT) {
                 animatePauseWithProgress(pauseColor);
            } else if (state == State.OPEN) {
                 animatePauseWithProgress(openColor);
            } else if (state == State.PROCESS) {
                 animatePauseWithProgress(processColor);
            } else if (state == State.INSTALLING) {
                 animatePauseWithProgress(installingColor);
            } else if (state == State.MERGE) {
                 animatePauseWithProgress(mergeColor);
            } else if (state == State.WAIT_WIFI) {
                 animatePauseWithProgress(waitWifiColor);
            } else {
                 snapPause();
            }
        } else if (progress == 105) {  
            // Code 105 leads to MERGE. Only MERGE itself falls through to the direct snap.
            if (state == State.IDLE) {
                 animateMergeWithProgress(idleColor);
            } else if (state == State.WAITING) {
                 animateMergeWithProgress(waitColor);
            } else if (state == State.COMPLETE) {
                 animateMergeWithProgress(completeColor);
            } else if (state == State.ERROR) {
                 animateMergeWithProgress(errorColor);
            } else if (state == State.PROGRESS) {
                 animateMerge();
            } else if (state == State.INIT) {
                 animateMergeWithProgress(mergeColor);
            } else if (state == State.OPEN) {
                 animateMergeWithProgress(openColor);
            }else if (state == State.PROCESS) {
                 animateMergeWithProgress(processColor);
            } else if (state == State.INSTALLING) {
                 animateMergeWithProgress(installingColor);
            } else if (state == State.PAUSE) {
                 animateMergeWithProgress(pauseColor);
            } else if (state == State.WAIT_WIFI) {
                 animateMergeWithProgress(waitWifiColor);
            } else {
                 snapMerge();
            }
        } else if (progress == 102) {
            // Code 102 leads to OPEN with openText. Only OPEN itself falls through to the direct
            // snap.
            if (state == State.IDLE) {
                animateOpenWithProgress(idleColor);
            } else if (state == State.WAITING) {
                animateOpenWithProgress(waitColor);
            } else if (state == State.COMPLETE) {
                animateOpenWithProgress(completeColor);
            } else if (state == State.ERROR) {
                animateOpenWithProgress(errorColor);
            } else if (state == State.PROGRESS) {
                animateOpen();
            } else if (state == State.INIT) {
                animateOpenWithProgress(openColor);
            } else if (state == State.INSTALLING) {
                animateOpenWithProgress(installingColor);
            } else if (state == State.PROCESS) {
                animateOpenWithProgress(processColor);
            } else if (state == State.PAUSE) {
                animateOpenWithProgress(pauseColor); 
            } else if (state == State.MERGE) {
                animateOpenWithProgress(mergeColor);
            } else if (state == State.WAIT_WIFI) {
                animateOpenWithProgress(waitWifiColor);
            } else {
                snapOpen();
            }
        } else if (progress == 103) {
            // Code 103 leads to PROCESS. Only PROCESS itself falls through to the direct snap.
            if (state == State.IDLE) {
                animateProcessWithProgress(idleColor);
            } else if (state == State.COMPLETE) {
                animateProcessWithProgress(completeColor);
            } else if (state == State.OPEN) {
                animateProcessWithProgress(openColor);
            } else if (state == State.ERROR) {
                animateProcessWithProgress(errorColor);
            } else if (state == State.INIT) {
                animateProcessWithProgress(processColor);
            } else if (state == State.PROGRESS) {
                animateProcess();
            } else if (state == State.INSTALLING) {
                animateProcessWithProgress(installingColor);
            } else if (state == State.WAITING) {
                animateProcessWithProgress(waitColor);
            } else if (state == State.PAUSE) {
                animateProcessWithProgress(pauseColor);  
            } else if (state == State.MERGE) {
                animateProcessWithProgress(mergeColor);
            } else if (state == State.WAIT_WIFI) {
                animateProcessWithProgress(waitWifiColor);
            } else {
                snapProcess();
            }
        } else if (progress == 101) {
            // Code 101 leads to INSTALLING. Only INSTALLING itself falls through to the direct
            // snap.
            if (state == State.IDLE) {
                animateInstallingWithProgress(idleColor);
            } else if (state == State.WAITING) {
                animateInstallingWithProgress(waitColor);
            } else if (state == State.COMPLETE) {
                animateInstallingWithProgress(completeColor);
            } else if (state == State.ERROR) {
                animateInstallingWithProgress(errorColor);
            } else if (state == State.PROGRESS) {
                animateInstalling();
            } else if (state == State.INIT) {
                animateInstallingWithProgress(installingColor);
            } else if (state == State.OPEN) {
                animateInstallingWithProgress(openColor);
            } else if (state == State.PROCESS) {
                animateInstallingWithProgress(processColor);
            } else if (state == State.PAUSE) {
                animateInstallingWithProgress(pauseColor); 
            } else if (state == State.MERGE) {
                animateInstallingWithProgress(mergeColor);
            }else if (state == State.WAIT_WIFI) {
                animateInstallingWithProgress(waitWifiColor);
            } else {
                snapInstalling();
            }
        } else if (progress >= 100) {
            // Progress complete
            if (state == State.IDLE) {
                // Code 100, or any code of 107 and above, leads to COMPLETE; COMPLETE itself falls
                // through to the direct snap.
                animateCompleteWithProgress(idleColor);
            } else if (state == State.WAITING) {
                animateCompleteWithProgress(waitColor);
            } else if (state == State.OPEN) {
                animateCompleteWithProgress(openColor);
            } else if (state == State.ERROR) {
                animateCompleteWithProgress(errorColor);
            } else if (state == State.PROGRESS) {
                animateComplete();
            } else if (state == State.INIT) {
                animateCompleteWithProgress(completeColor);
            } else if (state == State.INSTALLING) {
                animateCompleteWithProgress(installingColor);
            } else if (state == State.PROCESS) {
                animateCompleteWithProgress(processColor);
            } else if (state == State.PAUSE) {
                animateCompleteWithProgress(pauseColor); 
            }  else if (state == State.MERGE) {
                animateCompleteWithProgress(mergeColor); 
            }  else if (state == State.WAIT_WIFI) {
                animateCompleteWithProgress(waitWifiColor);
            }else {
                snapComplete();
            }
        } else if (progress > -1) {
            // Just progressing      
            if (state == State.IDLE) {
                // Codes 0 to 99 enter or update the circle. From any full-width state the shape
                // shrinks while blending from that state's color, and from INIT it blends from
                // progressColor.
                animateToProgress(idleColor);
            } else if (state == State.WAITING) {
                animateToProgress(waitColor);
            } else if (state == State.COMPLETE) {
                animateToProgress(completeColor); 
            } else if (state == State.OPEN) {
                animateToProgress(openColor); 
            } else if (state == State.ERROR) {
                animateToProgress(errorColor); 
            } else if (state == State.INSTALLING) {
                animateToProgress(installingColor); 
            }else if (state == State.INIT) {
		        animateToProgress(progressColor);
            } else if (state == State.PROCESS) {
                 animateToProgress(processColor);
            }else if (state == State.PAUSE) {
                 animateToProgress(pauseColor);
            } else if (state == State.MERGE) {
                animateToProgress(mergeColor);
            }  else if (state == State.WAIT_WIFI) {
                animateToProgress(waitWifiColor);
            }else if (state == State.PROGRESS) {
                // When already in PROGRESS, a normal update only invalidates, so onDraw redraws
                // the arc with the new sweep. Under skipAnimation the circle is refitted through
                // morphToProgress instead, which is how the onDraw replays reshape it after a size
                // change.
                if (skipAnimation) {
                    animateToProgress(progressColor);
                } else {
                    invalidate();
                }
            } 
        } else if (progress == -3) {
           // Code -3 leads to WAITING. WAITING itself falls through to the direct snap.
           if (state == State.IDLE) {
                animateWaitingWithProgress(idleColor); 
            } else if (state == State.COMPLETE) {
                animateWaitingWithProgress(completeColor);  
            } else if (state == State.OPEN) {
                animateWaitingWithProgress(openColor);
            } else if (state == State.ERROR) {
                animateWaitingWithProgress(errorColor);
            } else if (state == State.INIT) {
                animateWaitingWithProgress(waitColor); 
            } else if (state == State.PROGRESS) {
                animateWaiting(); 
            } else if (state == State.INSTALLING) {
                animateWaitingWithProgress(installingColor); 
            } else if (state == State.PROCESS) {
                animateWaitingWithProgress(processColor);
            } else if (state == State.PAUSE) {
                animateWaitingWithProgress(pauseColor);
            } else if (state == State.MERGE) {
                animateWaitingWithProgress(mergeColor);
            } else if (state == State.WAIT_WIFI) {
                animateWaitingWithProgress(waitWifiColor);
            }else {
                snapWaiting(); 
            }
        } else if (progress == -4) {
           // Code -4 leads to WAIT_WIFI. WAIT_WIFI itself falls through to the direct snap.
           if (state == State.IDLE) {
                animateWaitWifiWithProgress(idleColor); 
            } else if (state == State.COMPLETE) {
                animateWaitWifiWithProgress(completeColor);  
            } else if (state == State.OPEN) {
                animateWaitWifiWithProgress(openColor);
            } else if (state == State.ERROR) {
                animateWaitWifiWithProgress(errorColor);
            } else if (state == State.INIT) {
                animateWaitWifiWithProgress(waitColor); 
            } else if (state == State.PROGRESS) {
                animateWaitWifi(); 
            } else if (state == State.INSTALLING) {
                animateWaitWifiWithProgress(installingColor); 
            } else if (state == State.PROCESS) {
                animateWaitWifiWithProgress(processColor);
            } else if (state == State.PAUSE) {
                animateWaitWifiWithProgress(waitWifiColor);
            } else if (state == State.MERGE) {
                animateWaitWifiWithProgress(mergeColor);
            } 
            else {
                snapWaitWifi(); 
            }
        } else if (progress == -2) {
            // Code -2 leads to ERROR. ERROR itself falls through to the direct snap.
            if (state == State.IDLE) {
                animateErrorWithProgress(idleColor);
            } else if (state == State.WAITING) {
                animateErrorWithProgress(waitColor);
            } else if (state == State.OPEN) {
                animateErrorWithProgress(openColor);  
            } else if (state == State.COMPLETE) {
                animateErrorWithProgress(completeColor);
            } else if (state == State.PROGRESS) {
                animateError();
            } else if (state == State.INIT) {
                animateErrorWithProgress(errorColor); 
            } else if (state == State.INSTALLING) {
                animateErrorWithProgress(installingColor); 
            } else if (state == State.PROCESS) {
                animateErrorWithProgress(processColor);
            } else if (state == State.PAUSE) {
                animateErrorWithProgress(pauseColor); 
            } else if (state == State.MERGE) {
                animateErrorWithProgress(mergeColor); 
            } else if (state == State.WAIT_WIFI) {
                animateErrorWithProgress(waitWifiColor); 
            }  else {
                snapError();
            }
        } else if (progress == -5) {
             // Code -5 leads to IDLE labelled with progressText. Codes below -5 match no branch at
             // all, so only progress and progressStatus are stored.
             if (state == State.IDLE) {
                animateIdleTextWithProgress(idleColor);  
            } else if(state == State.WAITING) {
                animateIdleTextWithProgress(waitColor);
            } else if(state == State.OPEN) {
                animateIdleTextWithProgress(openColor);  
            } else  if (state == State.COMPLETE) {
                animateIdleTextWithProgress(completeColor);  
            } else  if (state == State.INIT) {
                animateIdleTextWithProgress(errorColor); 
            } else  if (state == State.INSTALLING) {
                animateIdleTextWithProgress(installingColor); 
            } else  if (state == State.PROCESS) {
                animateIdleTextWithProgress(processColor);
            } else  if (state == State.PAUSE) {
                animateIdleTextWithProgress(pauseColor); 
            } else  if (state == State.MERGE) {
                animateIdleTextWithProgress(mergeColor); 
            } else  if (state == State.WAIT_WIFI) {
                animateIdleTextWithProgress(waitWifiColor); 
            }
        }
    }

    /**
     * @return current progress.
     */
    public int getProgress() {
        // Returns the last code passed in, even one not yet shown because the view had no width or
        // was animating.
        return progress;
    }

    /**
     * Returns the icon type last passed with a progress code.
     */
    public int getRunningProgressStatus() {
        return progressStatus;
    }

    /**
     * Get the text that will be shown in the idle state.
     *
     * @return idle text.
     */
    public String getIdleText() {
        return idleText;
    }

    /**
     * Get the text that will be shown in the complete state.
     *
     * @return complete text.
     */
    public String getCompleteText() {
        return completeText;
    }

    /**
     * Get the text that will be shown in the error state.
     *
     * @return error text.
     */
    public String getErrorText() {
        return errorText;
    }

    /**
     * Set the text that will be shown in the idle state.
     *
     * @param idleText new text.
     */
    public void setIdleText(String idleText) {
        // Only stored; the new text is shown at the next transition into IDLE, and a label already
        // on screen is left as is.
        this.idleText = idleText;
    }

    /**
     * Set the text that will be shown in the complete state.
     *
     * @param completeText new text.
     */
    public void setCompleteText(String completeText) {
        // Only stored; the new text is shown at the next transition into COMPLETE.
        this.completeText = completeText;
    }

    /**
     * Set the text that will be shown in the error state.
     *
     * @param errorText new text.
     */
    public void setErrorText(String errorText) {
        // Only stored; the new text is shown at the next transition into ERROR.
        this.errorText = errorText;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Codes outside 0..99 are reapplied without animation, which refits the full-width bounds
        // to the new size; codes 0..99 are left to onDraw. On the first layout, with progress
        // still -1 and State INIT, this shows the idle look at once.
        if (changed && (progress <= -1 || progress >= 100)) {
            // Layout has changed,
            // if we're not currently in progress,
            // immediately update to adjust the drawable's bounds
            setProgressImmediate(progress, progressStatus);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState progressButtonState = new SavedState(superState);
        progressButtonState.progress = progress;
        progressButtonState.progressStatus = progressStatus;
        progressButtonState.indeterminate = indeterminate;
        // Saved as true, so a restored view jumps straight to its state instead of animating into
        // it.
        progressButtonState.skipAnimation = true;

        return progressButtonState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;

            progress = savedState.progress;
            progressStatus = savedState.progressStatus;
            indeterminate = savedState.indeterminate;
            skipAnimation = savedState.skipAnimation;

            super.onRestoreInstanceState(savedState.getSuperState());

            // If the view has no width yet, updateProgress returns early, and the onLayout or
            // first onDraw replay shows the restored code instead.
            updateProgress(progress, progressStatus);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Fields are written and read in the same order: progress, progressStatus, indeterminate, then
     * skipAnimation. The booleans travel as the ints 1 and 0, so reordering either side misreads
     * every later value.
     */
    static class SavedState extends BaseSavedState {
        /** internal variables **/
        private int progress, progressStatus;

        private boolean indeterminate, skipAnimation;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel savedState) {
            super(savedState);

            progress = savedState.readInt();
            progressStatus = savedState.readInt();
            indeterminate = savedState.readInt() == 1;
            skipAnimation = savedState.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);

            destination.writeInt(progress);
            destination.writeInt(progressStatus);
            destination.writeInt(indeterminate ? 1 : 0);
            destination.writeInt(skipAnimation ? 1 : 0);
        }

        /**
         * Parcelable requires this static CREATOR, which rebuilds SavedState through the private
         * Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

       public void setIdleColor(int idleColor) {
        // Only stored; it is used at the next transition into IDLE and as the source color when
        // leaving IDLE.
        this.idleColor = idleColor; 
    }
    public void setmErrorColor(int errorColor) {
        // Only stored; it is used at the next transition into ERROR and as the source color when
        // leaving ERROR.
        this.errorColor = errorColor; 
    }

    public void setmInstallingColor(int installingColor) {
        // Only stored; it is used at the next transition into INSTALLING and as the source color
        // when leaving INSTALLING.
        this.installingColor = installingColor; 
    }
}
