/*
 * Builds and runs a custom alert dialog inside a given Window. Setters, often called from
 * AlertParams.apply, store settings until installContent inflates a fixed layout. setupView then
 * fills the content, button and title panels in that order and picks panel backgrounds. Some
 * setters also update views that already exist. A button tap sends a copy of that button's stored
 * Message and then a dismiss request, and ButtonHandler handles both on the thread that built the
 * controller. startEntranceAnimation, called after installContent, slides the panels into place on
 * the first layout.
 */
package com.qihoo360.transfer.sdk.util.widget.dialog;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo360.transfer.R;

import java.lang.ref.WeakReference;

import beltaza.CommonUtils;
import beltaza.InternalResources;
import beltaza.TouchOutsideHelper;
import beltaza.TransferLog;

@SuppressLint("NewApi")
public class AlertController {
    /**
     * Factor 3 makes each entrance slide start fast and slow sharply as it settles; every animator
     * in startEntranceAnimation uses it.
     */
    private TimeInterpolator interpolator = new DecelerateInterpolator(3.0f);
    /**
     * buttonClickListener sets this to true on any button tap, and this class never resets it to
     * false.
     */
    public boolean buttonClicked = false;

    private final Context context;
    private final DialogInterface dialogInterface;
    private final Window window;
    private CharSequence title;
    private CharSequence message;
    private ListView listView;
    private View customView;

    /**
     * Applied to the R.id.custom frame, not to customView itself, and only while customPadded is
     * true.
     */
    private int customPaddingLeft;
    private int customPaddingTop;
    private int customPaddingRight;
    private int customPaddingBottom;
    private boolean customPadded = false;

    private Button positiveButton;
    private CharSequence positiveButtonText;
    /**
     * A tap sends a copy of this template; setButton builds it from a listener when the caller
     * supplies none.
     */
    private Message positiveButtonMessage;
    private Button negativeButton;
    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;
    private Button neutralButton;
    private CharSequence neutralButtonText;
    private Message neutralButtonMessage;
    private ScrollView scrollView;
    private boolean titleDividerVisible = false;
    /**
     * -1 means unset, so setupTitle falls back to the icon drawable; 0 hides the icon view;
     * positive values are drawable resource ids.
     */
    private int iconId = -1;
    private boolean closeButtonVisible = false;
    private boolean hasCloseIcon = false;
    private Drawable closeIcon = null;
    private View.OnClickListener closeIconListener;
    private Drawable icon;
    private TextView titleView;
    private TextView messageView;
    private boolean forceInverseBackground;
    private ListAdapter adapter;
    /**
     * When above -1, setBackgroundStyles checks and selects this row in listView.
     */
    private int checkedItem = -1;
    private View customTitleView;
    private int titleColor = 0;
    private boolean hasTitleColor = false;
    private ImageView iconView;
    private Object userData;
    private Handler buttonHandler;

    private final TouchOutsideHelper windowHelper;

    private int layoutId;

    /**
     * ButtonHandler uses Handler's no-argument constructor, so the controller must be built on a
     * thread that has a Looper, and button callbacks run on that thread. layoutId must name a
     * layout that holds every id that setupView and startEntranceAnimation look up.
     */
    public AlertController(Context context, DialogInterface di, Window window) {
        TransferLog.logError("AlertController","AlertController");
        this.context = context;
        this.dialogInterface = di;
        this.window = window;
        buttonHandler = new ButtonHandler(di);
        windowHelper = new TouchOutsideHelper(window);
        layoutId = R.layout.uac_alert_dialog_rigo;
    }

    /**
     * Resolves the platform attribute alertDialogCenterButtons through an internal-resource
     * lookup; a non-zero value lets setupButtons centre a lone button.
     */
    private static boolean shouldCenterButtons(Context context) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(InternalResources.getInternalResourceId("attr", "alertDialogCenterButtons"), tv, true);
        return tv.data != 0;
    }

    /**
     * Depth-first search for a view that reports itself as a text editor. Children are checked
     * from last to first, so a group of 3 tests index 2, then 1, then 0, and the search stops at
     * the first match. A group with no children gives false.
     */
    static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        } else if (!(view instanceof ViewGroup)) {
            return false;
        } else {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            do {
                if (childCount <= 0) {
                    return false;
                }
                childCount--;
            } while (!containsTextEditor(viewGroup.getChildAt(childCount)));

            return true;
        }
    }

    /**
     * Call once, after the setters and before startEntranceAnimation: requestFeature only works
     * before content is set, and setupView needs the inflated layout. On a focusable window,
     * FLAG_ALT_FOCUSABLE_IM keeps the window from working with the input method. It is left off
     * when the custom view holds an editor, so the keyboard can serve that field.
     */
    public void installContent() {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (customView == null || !containsTextEditor(customView)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        window.setContentView(layoutId);
        setupView();
    }

    /**
     * Until setupTitle builds a text title, this only stores the value. After that it updates the
     * view directly, using the stored colour or else R.color.red, not the font_color_X list that
     * setupTitle applies.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (this.titleView != null) {
            this.titleView.setText(title);
            this.titleView.setTextColor(hasTitleColor ? titleColor : context.getResources().getColor(R.color.red));
            this.titleView.requestLayout();
            this.titleView.setTypeface(Typeface.create("NotoSansCJKsc-Medium", 0));
        }

    }

    /**
     * Read by setupTitle and setTitle; a title already built keeps its colour until setTitle runs.
     */
    public void setTitleColor(int color) {
        titleColor = color;
        hasTitleColor = true;
    }

    /**
     * Acts only when the value changes. Once a text title exists it shows or hides the close
     * button at once; before that, setupTitle reads the stored flag.
     */
    public void setCloseButtonVisible(boolean visible) {
        if (closeButtonVisible != visible) {
            closeButtonVisible = visible;
            if (titleView != null)
                ((ImageView) window.findViewById(R.id.closeButton)).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores the icon and listener for setupTitle, where they take priority over the built-in
     * dismiss action. If the title already exists, they are applied to the close button right away
     * and its visibility is not changed.
     */
    public void setCloseIcon(Drawable resId, View.OnClickListener l) {
        this.hasCloseIcon = true;
        this.closeIcon = resId;
        this.closeIconListener = l;
        if (this.titleView != null) {
            ImageView icon = (ImageView) window.findViewById(R.id.closeButton);
            if (icon == null) return;
            icon.setImageDrawable(resId);
            icon.setOnClickListener(l);
        }
    }

    /**
     * Read only in setupTitle, where it replaces the text title, the icon and the close button.
     */
    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    /**
     * After setupContent, this rewrites the message view. If there was no message at that time,
     * the view is already hidden and removed from the scroll view, so the new text does not
     * appear.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (this.messageView != null) {
            this.messageView.setText(message);
            this.messageView.setTextColor(context.getResources().getColor(R.color.red));
            this.messageView.setTypeface(Typeface.create("sans-serif-regular", 0));
        }

    }

    /**
     * Must come before installContent, which reads this view to decide the keyboard flag and adds
     * it to the custom frame. It also clears any padding request from setCustomViewWithPadding.
     */
    public void setCustomView(View view) {
        customView = view;
        customPadded = false;
    }

    public void setCustomViewWithPadding(View view, int left, int top,
                                         int right, int bottom) {
        customView = view;
        customPadded = true;

        customPaddingLeft = left;
        customPaddingTop = top;
        customPaddingRight = right;
        customPaddingBottom = bottom;
    }

    /**
     * whichButton must be BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; any other value
     * throws IllegalArgumentException. A second call for the same button replaces its text and
     * message. The message built from a listener carries the button constant as what and the
     * listener as obj, and ButtonHandler turns that into onClick(dialog, which). If msg and
     * listener are both null, a button with non-empty text still shows and only dismisses the
     * dialog.
     */
    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = buttonHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * For an existing icon view: a positive id loads the image, 0 hides the view, and a negative
     * value leaves it as it is.
     */
    public void setIconId(int iconId) {
        this.iconId = iconId;
        if (iconView != null) {
            if (iconId > 0) {
                iconView.setImageResource(this.iconId);
            } else if (iconId == 0) {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * A null drawable is stored but does not change an icon that is already shown.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (iconView != null && this.icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    /**
     * setBackgroundStyles uses this as the light flag for the custom panel.
     */
    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        this.forceInverseBackground = forceInverseBackground;
    }

    /**
     * Needs installContent first, because every panel is found by id in the window. The listener
     * waits for a layout pass so that heights are known, runs once and removes itself. Each part
     * slides up from below: the title starts at its template height / 0.45 (45 px gives 100 px)
     * and takes 300 ms; the others start at their panel height / 0.618 (309 px gives 500 px) and
     * take 500 ms. customTitleView must be a ViewGroup, because each of its children is animated.
     */
    public void startEntranceAnimation() {
        final FrameLayout mCustomPanel = (FrameLayout) window
                .findViewById(R.id.custom);
        final View mTitleView = window.findViewById(R.id.title_template);
        final LinearLayout mContentPanel = (LinearLayout) window
                .findViewById(R.id.contentPanel);
        final LinearLayout mButtonPanel = (LinearLayout) window
                .findViewById(R.id.buttonPanel);

        // Wait for all of the views to be measured and laid out
        mButtonPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int distanceAboveLowerThird;
                int distanceAboveCenter;

                // Setup the buttons on the button panel
                boolean hasButtons = setupButtons();

                if (title != null) {
                    distanceAboveCenter = mTitleView.getHeight();
                    ObjectAnimator slideTitle = ObjectAnimator.ofFloat(titleView, "translationY", distanceAboveCenter / 0.45f, 0f);
                    slideTitle.setDuration(300);
                    slideTitle.setInterpolator(interpolator);
                    slideTitle.start();

                }

                if (customTitleView != null) {
                    distanceAboveCenter = customTitleView.getHeight();
                    for (int i = 0; i < ((ViewGroup) customTitleView).getChildCount(); i++) {
                        View view = ((ViewGroup) customTitleView).getChildAt(i);
                        if (view == null) continue;
                        ObjectAnimator slideTitle = ObjectAnimator.ofFloat(view, "translationY", distanceAboveCenter / 0.618f, 0f);
                        slideTitle.setDuration(500);
                        slideTitle.setInterpolator(interpolator);
                        slideTitle.start();
                    }
                }

                if (message != null) {
                    distanceAboveLowerThird = mContentPanel.getHeight();
                    ObjectAnimator slideContent = ObjectAnimator.ofFloat(scrollView, "translationY", distanceAboveLowerThird / 0.618f, 0f);
                    slideContent.setDuration(500);
                    slideContent.setInterpolator(interpolator);
                    slideContent.start();

                }

                if (customView != null) {
                    distanceAboveLowerThird = mCustomPanel.getHeight();
                    for (int i = 0; i < mCustomPanel.getChildCount(); i++) {
                        View view = mCustomPanel.getChildAt(i);
                        if (view == null) continue;
                        ObjectAnimator slideContent = ObjectAnimator.ofFloat(view, "translationY", distanceAboveLowerThird / 0.618f, 0f);
                        slideContent.setDuration(500);
                        slideContent.setInterpolator(interpolator);
                        slideContent.start();
                    }
                }

                if (listView != null) {
                    distanceAboveLowerThird = mContentPanel.getHeight();
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        ObjectAnimator slideButtons = ObjectAnimator.ofFloat(listView.getChildAt(i), "translationY", distanceAboveLowerThird / 0.618f, 0f);
                        slideButtons.setDuration(500);
                        slideButtons.setInterpolator(interpolator);
                        slideButtons.start();
                    }
                }

                if (hasButtons) {
                    distanceAboveLowerThird = mButtonPanel.getHeight();
                    for (int i = 0; i < mButtonPanel.getChildCount(); i++) {
                        View view = mButtonPanel.getChildAt(i);
                        if (view == null) continue;
                        ObjectAnimator slideButtons = ObjectAnimator.ofFloat(view, "translationY", distanceAboveLowerThird / 0.618f, 0f);
                        slideButtons.setDuration(500);
                        slideButtons.setInterpolator(interpolator);
                        slideButtons.start();
                    }
                }
                // removeGlobalOnLayoutListener is the pre-API-16 name of the same call. Removing
                // the listener keeps the slides from replaying on later layouts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mButtonPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mButtonPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Passes the event to the message scroll view so keys can scroll it; returns false before
     * installContent has found that view. handleKeyUp does the same for key releases.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Buttons are set up before the title because setupTitle needs hasButtons to decide whether
     * the close button dismisses the dialog. Backgrounds come last because they depend on which
     * panels ended up visible. With no buttons, both button views are hidden and a touch outside
     * the dialog closes it.
     */
    private void setupView() {
        LinearLayout contentPanel = (LinearLayout) window
                .findViewById(R.id.contentPanel);
        setupContent(contentPanel);
        boolean hasButtons = setupButtons();

        LinearLayout topPanel = (LinearLayout) window
                .findViewById(R.id.topPanel);
        boolean hasTitle = setupTitle(topPanel, hasButtons);

        final View buttonPanel = window.findViewById(R.id.buttonPanel);


        if (!hasButtons) {
            window.findViewById(R.id.button_panel_view_id).setVisibility(View.GONE);
            buttonPanel.setVisibility(View.GONE);
            windowHelper.setCloseOnTouchOutside(true);
        }

        FrameLayout customPanel = null;
        if (customView != null) {
            customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
            FrameLayout custom = (FrameLayout) window.findViewById(R.id.custom);
            customPanel.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            custom.addView(customView, params);
            if (customPadded) {
                custom.setPadding(customPaddingLeft, customPaddingTop,
                        customPaddingRight, customPaddingBottom);
            }
            if (listView != null) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) customPanel
                        .getLayoutParams();
                linearParams.weight = 0;
            }

        } else {
            window.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }

        // The title divider follows titleDividerVisible, which is false by default; nothing
        // happens if the layout has no divider view.
        if (hasTitle) {
            View divider = window.findViewById(R.id.uac_titleDividerTop);
            if (divider != null)
                divider.setVisibility(titleDividerVisible ? View.VISIBLE : View.GONE);
        }

        setBackgroundStyles(topPanel, contentPanel, customPanel, hasButtons,
                hasTitle, buttonPanel);

    }

    /**
     * Returns whether the top panel stays visible. A custom title becomes the top panel's first
     * child and hides the built-in template. A null or empty text title hides the template, the
     * icon and the whole top panel, so an icon never shows without a title.
     */
    private boolean setupTitle(LinearLayout topPanel, boolean hasButtons) {
        if (customTitleView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            topPanel.addView(customTitleView, 0, lp);
            window.findViewById(R.id.title_template).setVisibility(View.GONE);
            return true;
        } else {
            final boolean hasTextTitle = !TextUtils.isEmpty(title);
            iconView = (ImageView) window.findViewById(R.id.icon);
            if (hasTextTitle) {
                titleView = (TextView) window.findViewById(R.id.alertTitle);
                titleView.setText(title);
                if (!hasTitleColor) {
                    titleView.setTextColor(context.getResources().getColorStateList(R.color.font_color_X));
                } else {
                    titleView.setTextColor(titleColor);
                }
                titleView.setTypeface(Typeface.create("NotoSansCJKsc-Medium", 0));

                ImageView closeButton = (ImageView) window.findViewById(R.id.closeButton);

                // A custom close icon takes priority and shows if closeButtonVisible is set. With
                // no dialog buttons, the built-in close button posts what 1, which equals
                // ButtonHandler.DISMISS_DIA, so the handler dismisses the dialog. When buttons
                // exist, the close button is hidden.
                if (hasCloseIcon) {
                    closeButton.setVisibility(!closeButtonVisible ? View.GONE : View.VISIBLE);
                    closeButton.setImageDrawable(closeIcon);
                    closeButton.setOnClickListener(closeIconListener);
                } else if (!hasButtons) {
                    closeButton.setVisibility(!closeButtonVisible ? View.GONE : View.VISIBLE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            buttonHandler.obtainMessage(1, dialogInterface).sendToTarget();
                        }
                    });
                } else {
                    closeButton.setVisibility(View.GONE);
                }

                // A positive resource id wins over a drawable. With neither, an iconId of 0 hides
                // the icon and gives its padding to the title, while -1 leaves the layout's
                // default icon.
                if (iconId > 0) {
                    iconView.setImageResource(iconId);
                } else if (icon != null) {
                    iconView.setImageDrawable(icon);
                } else if (iconId == 0) {
                    titleView.setPadding(iconView.getPaddingLeft(),
                            iconView.getPaddingTop(), iconView.getPaddingRight(),
                            iconView.getPaddingBottom());
                    iconView.setVisibility(View.GONE);
                }
            } else {
                window.findViewById(R.id.title_template).setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                topPanel.setVisibility(View.GONE);
                return false;
            }
        }
        return true;
    }

    private void setupContent(LinearLayout contentPanel) {
        // The scroll view is made unfocusable; keys reach it through handleKeyDown and
        // handleKeyUp.
        scrollView = (ScrollView) window.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);

        messageView = (TextView) window.findViewById(R.id.message);
        if (messageView == null) {
            return;
        }

        if (message != null) {
            messageView.setText(message);
            messageView.setTypeface(Typeface.create("sans-serif-regular", 0));
        } else {
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);
            // With no message, a list takes the scroll view's place and the content panel gets
            // zero height and weight 1, so it fills the spare space. With no list, the whole
            // content panel is hidden, and setBackgroundStyles then treats it as absent.
            if (listView != null) {
                contentPanel.removeView(window.findViewById(R.id.scrollView));
                contentPanel.addView(listView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when at least one button has non-empty text, recorded in a bit mask: positive
     * 1, negative 2, neutral 4, so positive plus neutral gives 5. A button with empty or null text
     * is hidden, but all three get the click listener. startEntranceAnimation calls this again and
     * gets the same settings on the same views.
     */
    private boolean setupButtons() {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        positiveButton = (Button) window.findViewById(R.id.button1);
        positiveButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        negativeButton = (Button) window.findViewById(R.id.button2);
        negativeButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        neutralButton = (Button) window.findViewById(R.id.button3);
        neutralButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }
        boolean hasPositiveText = !TextUtils.isEmpty(positiveButtonText);
        boolean hasNeutralText = !TextUtils.isEmpty(neutralButtonText);
        boolean hasNegativeText = !TextUtils.isEmpty(negativeButtonText);
        // With positive and negative text, positive links left to button3 and negative links right
        // to button1. With positive and neutral but no negative, neutral links right to button1
        // instead.
        if (hasPositiveText) {
            if (hasNegativeText) {
                positiveButton.setNextFocusLeftId(R.id.button3);
                negativeButton.setNextFocusRightId(R.id.button1);
            } else if (hasNeutralText) {
                positiveButton.setNextFocusLeftId(R.id.button3);
                neutralButton.setNextFocusRightId(R.id.button1);
            }
        }

        // Centring happens only when the theme asks for it and exactly one button shows; for
        // example, a mask of 2 centres the negative button.
        if (shouldCenterButtons(context)) {
            if (whichButtons == BIT_BUTTON_POSITIVE) {
                centerButton(positiveButton);
            } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
                centerButton(negativeButton);
            } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
                centerButton(neutralButton);
            }
        }

        return whichButtons == 0 ? false : true;
    }

    private void centerButton(Button button) {
        // Assumes the button's parent is a LinearLayout, because its params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    /**
     * Message.obtain(Message) makes a copy, so the stored template can be sent again on later
     * taps. A template built by setButton goes to buttonHandler before the dismiss message does,
     * so the listener runs first. Every tap sends the dismiss message, even for a button that has
     * no message.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buttonClicked = true;
            Message m = null;
            if (v == positiveButton && positiveButtonMessage != null) {
                m = Message.obtain(positiveButtonMessage);
            } else if (v == negativeButton && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            } else if (v == neutralButton && neutralButtonMessage != null) {
                m = Message.obtain(neutralButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            buttonHandler.obtainMessage(ButtonHandler.DISMISS_DIA,
                    dialogInterface).sendToTarget();
        }
    };

    /**
     * The dialog is held weakly for listener callbacks, so a listener can receive null once the
     * dialog has been collected. Dismissal uses the dialog carried in msg.obj instead. DISMISS_DIA
     * is 1, and the DialogInterface button constants are negative, so the two kinds of message
     * never collide.
     */
    static final class ButtonHandler extends Handler {
        private static final int DISMISS_DIA = 1;
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(
                            dialogRef.get(), msg.what);
                    break;

                case DISMISS_DIA:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * Holds settings collected before the dialog exists. apply copies them into a controller, and
     * it must run before installContent for any setting that only setupView reads.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater layoutInflater;
        public CharSequence title;
        public View customTitleView;
        public CharSequence message;
        public Drawable icon;
        public int iconId = -1;
        public boolean closeButtonVisible = false;
        public int titleColor = 0;
        public boolean hasTitleColor = false;
        public Object userData;

        public boolean hasCloseIcon = false;
        public Drawable closeIcon = null;
        public View.OnClickListener closeIconListener;

        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnKeyListener keyListener;

        public View customView;
        public boolean customPadded = false;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;

        public int checkedItem = -1;
        public boolean inverseBackground = false;

        public boolean recycleOnMeasure;

        public AlertParams(Context context) {
            this.context = context;
            recycleOnMeasure = true;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A custom title skips the text title, its colour, the close-button settings and both icon
         * settings. Close-button settings are passed only when there is a title. A title colour of
         * 0 is never passed. An iconId of 0 or more is passed, so 0 hides the icon and the default
         * -1 is skipped. Each button with non-null text is registered with a null message, so
         * setButton builds the message from the listener.
         */
        public void apply(AlertController dialog) {
            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else {
                if (title != null) {
                    dialog.setTitle(title);

                    if (hasTitleColor && titleColor != 0) {
                        dialog.setTitleColor(titleColor);
                    }

                    dialog.setCloseButtonVisible(closeButtonVisible);

                    if (hasCloseIcon) {
                        dialog.setCloseIcon(closeIcon, closeIconListener);
                    }
                }
                if (icon != null) {
                    dialog.setIcon(icon);
                }
                if (iconId >= 0) {
                    dialog.setIconId(iconId);
                }
            }


            if (message != null) {
                dialog.setMessage(message);
            }

            if (userData != null) {
                dialog.setUserData(userData);
            }

            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        positiveButtonText, positiveButtonListener, null);
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        negativeButtonText, negativeButtonListener, null);
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        neutralButtonText, neutralButtonListener, null);
            }

            if (inverseBackground) {
                dialog.setInverseBackgroundForced(true);
            }

            // For a custom view
            if (customView != null) {
                if (customPadded) {
                    dialog.setCustomViewWithPadding(customView,
                            viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                            viewSpacingBottom);
                } else {
                    dialog.setCustomView(customView);
                }
            }
        }
    }

    /**
     * ListView whose height is capped at about 6.7 rows once its adapter holds more than 6 items.
     */
    public static class RecycleListView extends ListView {
        boolean recycleOnMeasure = true;

        public RecycleListView(Context context, AttributeSet attrs,
                               int defStyle) {
            super(context, attrs, defStyle);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Needs an adapter, because getAdapter() is used without a null check. The first row is
         * built fresh without a convert view. If it has no params, it gets match-parent width and
         * wrap-content height, and it is measured at the list width minus its own horizontal
         * padding. For example, a 48 px row gives a cap of (int)(6.7 * 48) = 321 px, applied only
         * when the normal height is taller.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Adapter adapter = getAdapter();
            if (adapter.getCount() > 6) {
                int myHeight = getMeasuredHeight();
                int myWidth = getMeasuredWidth();
                View childView = adapter.getView(0, null, this);
                if (childView != null) {
                    if (childView.getLayoutParams() == null) {
                        childView.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    childView.measure(MeasureSpec.makeMeasureSpec(myWidth - childView.getPaddingLeft() - childView.getPaddingRight(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    // Limit the list to about 6.7 rows
                    int viewOfList = (int) (6.7f * (float) childView.getMeasuredHeight());
                    if (myHeight > viewOfList) {

                        setMeasuredDimension(myWidth, viewOfList);
                    }
                }
            }
        }
    }

    /**
     * Every background defaults to white; the alert drawables are used only when
     * CommonUtils.hasRenamedDevice() is true on API 23 or lower. Panels are taken in the order
     * title, content, custom, buttons. The title counts as dark, the content as light only when it
     * shows a list, the custom panel as forceInverseBackground says, and the buttons as light.
     */
    private void setBackgroundStyles(LinearLayout contentTopPanel,
                                     LinearLayout contentMain, View customPanel, boolean hasButtons,
                                     boolean hasTitle, View buttonPanel) {

        int fullDark = R.color.white;
        int topDark = R.color.white;
        int centerDark = R.color.white;
        int bottomDark = R.color.white;
        int fullBright = R.color.white;
        int topBright = R.color.white;
        int centerBright = R.color.white;
        int bottomBright = R.color.white;
        int bottomMedium = R.color.white;

        if (CommonUtils.hasRenamedDevice() && Build.VERSION.SDK_INT <= 23) {
            fullDark = R.drawable.common_alert_dialog_full;
            topDark = R.drawable.common_alert_dialog_top;
            centerDark = R.drawable.common_alert_dialog_middle;
            bottomDark = R.drawable.common_alert_dialog_bottom;
            fullBright = R.drawable.common_alert_dialog_full;
            topBright = R.drawable.common_alert_dialog_top;
            centerBright = R.drawable.common_alert_dialog_middle;
            bottomBright = R.drawable.common_alert_dialog_bottom;
            bottomMedium = R.drawable.common_alert_dialog_bottom;
        }

        // The panels that we are checking
        View[] views = new View[4];

        // Booleans to keep track if they are a light or dark type
        boolean[] light = new boolean[4];
        // pos reaches at most 3. The content slot is always filled, with null when the panel is
        // hidden, and the loop skips null slots.
        int pos = 0;

        // The top panel, if there is a title
        if (hasTitle) {
            views[pos] = contentTopPanel;
            light[pos] = false;
            pos++;
        }
        // Next we have the main content
        views[pos] = contentMain.getVisibility() == View.GONE ? null
                : contentMain;
        // The main content is light if it shows a list
        light[pos] = listView != null;
        pos++;

        // If there is a custom panel
        if (customPanel != null) {
            views[pos] = customPanel;
            light[pos] = forceInverseBackground;
            pos++;
        }

        // Lastly the bottom buttons
        if (hasButtons) {
            views[pos] = buttonPanel;
            light[pos] = true;
        }

        boolean setView = false;
        boolean lastLight = false;
        View lastView = null;
        // A panel gets its background only when a later visible panel is found, so the first gets
        // a top piece and the middle ones get a centre piece. For example, title, content and
        // buttons give top, centre and then a bottom piece after the loop.
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view == null) {
                continue;
            }

            if (lastView != null) {
                if (!setView) {
                    lastView.setBackgroundResource(lastLight ? topBright
                            : topDark);
                } else {
                    lastView.setBackgroundResource(lastLight ? centerBright
                            : centerDark);
                }
                setView = true;
            }
            lastLight = light[i];
            lastView = view;
        }

        // The last panel gets bottomDark when it is dark, otherwise bottomBright without buttons
        // or bottomMedium with them. If setView is false there is only one panel, and it gets the
        // full piece.
        if (lastView != null) {
            if (setView) {
                if (!lastLight) {
                    lastView.setBackgroundResource(bottomDark);
                } else if (!hasButtons) {
                    lastView.setBackgroundResource(bottomBright);
                } else {
                    lastView.setBackgroundResource(bottomMedium);
                }

                if (hasButtons) {
                    int paddingHorizontal = lastView.getPaddingLeft();
                    int paddingVertical = lastView.getPaddingRight();
                    lastView.setPadding(paddingHorizontal, lastView.getPaddingTop(), paddingVertical, lastView.getPaddingBottom());
                }
            } else {
                lastView.setBackgroundResource(!lastLight ? fullDark
                        : fullBright);
            }
        }

        // The list gets its adapter after the backgrounds are set; a checkedItem of -1 or less
        // leaves no row checked.
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        }
    }
}
