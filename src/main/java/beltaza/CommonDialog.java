/*
 * A configurable dialog that slides in from the bottom: the Builder records choices in a Params
 * object, and create() builds a CommonDialog whose constructor inflates R.layout.common_dialog,
 * caches its child views and sizes the window to the screen width. Params.apply then pushes each
 * setting into those cached views, covering header image, title, message, buttons, optional
 * checkbox, custom views and listeners. A single click listener held by Params serves both buttons
 * and the checkbox, calls the registered callbacks and, when cancelable, dismisses the dialog. A
 * one-shot layout listener limits the message scroll area to a fraction of the screen height.
 */
package beltaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo360.transfer.R;

/**
 * 多功能弹框
 *
 */
public class CommonDialog extends Dialog {

    /**
     * 底部按钮的回调接口
     *
     * @see Builder#setButtonListener(OnButtonClickListener)
     */
    public interface OnButtonClickListener {
        /**
         * Called by the shared click listener in Params after a tap on the negative button and
         * before any dismissal; the argument is the dialog that Params.apply stored.
         */
        void onNegativeClick(DialogInterface dialog);

        void onPositiveClick(DialogInterface dialog);
    }

    /**
     * Checkbox toggles from the shared click listener arrive here with currentLevel always 0 and
     * the new checked state.
     */
    public interface OnCheckChangedListener {
        void onCheckedChanged(int currentLevel, boolean isChecked);
    }

    /**
     * Replaced in the constructor by the gravity chosen through the Builder.
     */
    private int gravity = Gravity.BOTTOM;
    private int overlayColor = Color.parseColor("#CF000000");
    private TextView descView, messageView, titleView;
    private Button positiveButton, negativeButton;
    private ImageView shadowView;
    private LinearLayout buttonLayout, customContentLayout, checkboxContainer;
    private RelativeLayout fullCustomLayout, belowContentLayout;
    private View paddingView;
    private TextView checkboxDesc;
    private ImageView checkboxImage;
    private View checkboxBackground;
    private ScrollView scrollView;
    private RelativeLayout titleLayout;
    /**
     * Display height in pixels, captured in initViews and used by the message layout listener to
     * cap the scroll view height.
     */
    private int screenHeight;
    /**
     * Mirror of Params.checked that updateCheckBox reads to choose the icon and background.
     */
    private boolean checked;

    /**
     * Only Params.build calls this constructor, and it runs initViews so every cached view field
     * is filled before Params.apply uses them.
     */
    private CommonDialog(final Context context, final int gravity) {
        super(context, R.style.bottom_in_dialog_theme);
        this.gravity = gravity;
        initViews();
    }

    /**
     * 改变Window的位置和动画
     */
    private void applyWindowStyle() {

        Window window = getWindow();

        // Uses the gravity passed to the constructor, which is BOTTOM unless Builder.setGravity
        // changed it.
        window.setGravity(gravity);
        window.setWindowAnimations(R.style.bottom_in_dialog_style);
    }

    private void initViews() {
        applyWindowStyle();
        // Outside touches never cancel; the back key still follows Dialog's own cancelable flag,
        // which the Builder does not change.
        setCanceledOnTouchOutside(false);
        // The layout must be set before the lookups below, otherwise findViewById returns null for
        // each of them.
        setContentView(R.layout.common_dialog);
        shadowView = (ImageView) findViewById(R.id.circle_on_oval_shadow);
        paddingView = findViewById(R.id.common_dialog_content_paddingView);
        positiveButton = (Button) findViewById(R.id.common_dialog_positive_btn);
        negativeButton = (Button) findViewById(R.id.common_dialog_negative_btn);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        messageView = (TextView) findViewById(R.id.common_dialog_content);
        descView = (TextView) findViewById(R.id.common_dialog_btn_desc);
        titleLayout = (RelativeLayout) findViewById(R.id.common_dialog_title_layout);
        scrollView = (ScrollView) findViewById(R.id.common_dialog_content_scroll);
        buttonLayout = (LinearLayout) findViewById(R.id.common_dialog_btn_layout);
        customContentLayout = (LinearLayout) findViewById(R.id.custom_dialog_content);
        checkboxContainer = (LinearLayout) findViewById(R.id.checkbox_container);
        fullCustomLayout = (RelativeLayout) findViewById(R.id.full_custom_dialog_content);
        belowContentLayout = (RelativeLayout) findViewById(R.id.custom_dialog_view_below_content);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Metrics come from the default display through the application context; the width becomes
        // the window width, so the dialog spans the screen.
        WindowManager manager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        applyWidth(displayMetrics.widthPixels);
    }

    /**
     * Overrides only the window width in pixels and leaves the height from the theme untouched.
     */
    private void applyWidth(final int widthPixels) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = widthPixels;
        window.setAttributes(params);
    }

    /**
     * The title color is also given to the positive button text, so the positive button follows
     * the theme color unless apply sets an explicit color afterwards.
     */
    public void setTitleColor(final int titleColor) {
        if (titleView != null) {
            titleView.setTextColor(titleColor);
            positiveButton.setTextColor(titleColor);
        }
        overlayColor = titleColor;
    }

    public void setNegativeTextColor(final int color) {
        if (negativeButton != null)
            negativeButton.setTextColor(color);
    }

    /**
     * A null or empty description leaves the description view with the visibility set in the
     * layout.
     */
    public void setDescription(String description) {
        if (descView != null) {
            if (!TextUtils.isEmpty(description)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(description);
            }
        }
    }

    /**
     * Shows the view in place of the message scroll view. Margins, in pixels, overwrite the
     * container's RelativeLayout params, and a null view changes nothing. Each call adds another
     * child instead of replacing the previous one.
     */
    public void setCustomContent(View view, MarginParams margin) {
        if (view != null) {
            if (scrollView != null)
                scrollView.setVisibility(View.GONE);

            if (customContentLayout != null) {
                customContentLayout.setVisibility(View.VISIBLE);
                if (margin != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customContentLayout.getLayoutParams();
                    params.topMargin = margin.top;
                    params.bottomMargin = margin.bottom;
                    params.leftMargin = margin.left;
                    params.rightMargin = margin.right;
                    customContentLayout.setLayoutParams(params);
                }
                customContentLayout.addView(view);
            }
        }
    }

    /**
     * Unlike setCustomContent, the message scroll view stays visible alongside this content.
     */
    public void setFullCustomContent(View view, MarginParams margin) {
        if (view != null) {
            if (fullCustomLayout != null) {
                fullCustomLayout.setVisibility(View.VISIBLE);
                if (margin != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fullCustomLayout.getLayoutParams();
                    params.topMargin = margin.top;
                    params.bottomMargin = margin.bottom;
                    params.leftMargin = margin.left;
                    params.rightMargin = margin.right;
                    fullCustomLayout.setLayoutParams(params);
                }
                fullCustomLayout.addView(view);
            }
        }
    }

    public void setBelowContent(View view) {
        if (view != null) {
            if (belowContentLayout != null) {
                belowContentLayout.setVisibility(View.VISIBLE);
                belowContentLayout.addView(view);
            }
        }
    }

    /**
     * Looks up the checkbox parts inside the container on each call, stores the initial state and
     * draws it; the given listener fires for taps anywhere on the container.
     */
    public void setCheckBox(View.OnClickListener listener, String checkboxText, boolean isChecked) {
        if (checkboxContainer != null) {
            checkboxContainer.setVisibility(View.VISIBLE);
            checkboxImage = (ImageView) checkboxContainer.findViewById(R.id.checkbox);
            checkboxBackground = checkboxContainer.findViewById(R.id.check_box_bg);
            checkboxDesc = (TextView) checkboxContainer.findViewById(R.id.checkbox_desc);
            checked = isChecked;
            checkboxDesc.setText(checkboxText);
            updateCheckBox();
            checkboxContainer.setOnClickListener(listener);
        }
    }

    /**
     * Requires setCheckBox to have run first, because the image and background views are only
     * looked up there.
     */
    public void updateCheckBox() {
        if (checked) {
            checkboxImage.setImageResource(R.drawable.cb_yes_day);
            checkboxBackground.setVisibility(View.VISIBLE);
        } else {
            checkboxImage.setImageResource(R.drawable.cb_no);
            checkboxBackground.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lets callers restyle or rebind the positive button after create().
     */
    public Button getPositiveButton() {
        return this.positiveButton;
    }

    /**
     * Margins applied directly to RelativeLayout params, so the values are pixels.
     */
    public static class MarginParams {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    static final class Params {
        /**
         * -1 means no icon resource; apply then skips the header image and greys the negative
         * text.
         */
        private int imageRes = -1;
        private Bitmap image;
        private String positiveText;
        private String negativeText;
        private boolean hideNegative;
        private boolean hidePositive;
        private int themeColor = Color.parseColor("#CF000000");
        private CharSequence title;
        private CharSequence message;
        private OnButtonClickListener buttonListener;
        private boolean cancelable;
        private OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private float messageTextSize;
        /**
         * For this color and the two below, -1 means unset and the layout or theme color stays.
         */
        private int positiveTextColor = -1;
        private int fallbackTextColor = -1;
        private int negativeTextColor = -1;
        private View customView;
        /**
         * -1 keeps the visibility that apply derived from the image settings; any other value
         * overrides the header visibility and the padding along with it.
         */
        private int imageVisibility = -1;
        private int gravity = Gravity.BOTTOM;
        private MarginParams customViewMargins;
        private CommonDialog dialog;
        private MarginParams fullCustomMargins;
        private View fullCustomView;
        private View belowView;
        private int titleTextColor;
        private boolean hideTitle;
        private String description;
        private String checkboxText;
        private OnCheckChangedListener checkListener;
        private boolean checked;
        /**
         * -1 keeps the message gravity from the layout.
         */
        private int messageGravity = -1;
        /**
         * Fraction of screen height that the message area may take; for example, on a 2000 px
         * screen the scroll view is capped at 500 px.
         */
        private float maxHeightRatio = 0.25f;

        private final Context context;

        private Params(final Context context) {
            // Clicks dismiss the dialog unless the Builder turns this off.
            this.cancelable = true;
            this.context = context;
        }

        private CommonDialog apply(final CommonDialog dialog) {
            // Stored so the shared click listener can hand the dialog to callbacks and dismiss it
            // later.
            this.dialog = dialog;
            if (imageRes != -1)
                dialog.setShadowImage(imageRes);
            if (imageRes == -1) {
                dialog.setNegativeTextColor(Color.parseColor("#858585"));
            }
            // Applied before the explicit button colors below, so those take precedence over the
            // theme color.
            dialog.setTitleColor(themeColor);
            if (image != null) {
                dialog.setImage(image);
            }
            // The padding view above the content is shown only when either a bitmap or an icon
            // resource is present.
            final boolean hasImage = image != null || imageRes != -1;
            dialog.setPaddingVisible(hasImage);
            // With the positive button hidden, the remaining negative button takes the common
            // selector background.
            if (hidePositive) {
                dialog.positiveButton.setVisibility(View.GONE);
                dialog.negativeButton.setBackgroundResource(R.drawable.common_dialog_btn_selector);
            } else {
                dialog.positiveButton.setVisibility(View.VISIBLE);
                dialog.positiveButton.setText(positiveText);
                dialog.positiveButton.setOnClickListener(buttonClickListener);
                if (positiveTextColor > 0)
                    dialog.positiveButton.setTextColor(fallbackTextColor);
                if (positiveTextColor != -1)
                    dialog.positiveButton.setTextColor(positiveTextColor);
            }
            // Mirrors the positive case: a hidden negative button gives its selector background to
            // the positive button.
            if (hideNegative) {
                dialog.negativeButton.setVisibility(View.GONE);
                dialog.positiveButton.setBackgroundResource(R.drawable.common_dialog_btn_selector);
            } else {
                dialog.negativeButton.setVisibility(View.VISIBLE);
                dialog.negativeButton.setText(negativeText);
                dialog.negativeButton.setOnClickListener(buttonClickListener);
                if (negativeTextColor != -1)
                    dialog.negativeButton.setTextColor(negativeTextColor);
                if (fallbackTextColor > 0)
                    dialog.negativeButton.setTextColor(fallbackTextColor);
            }
            // The button row disappears when neither button remains visible, whichever way they
            // were hidden.
            if ((hidePositive && hideNegative)
                    || (dialog.negativeButton.getVisibility() != View.VISIBLE && dialog.positiveButton.getVisibility() != View.VISIBLE))
                dialog.buttonLayout.setVisibility(View.GONE);
            // The checkbox appears only for non-empty text, and its taps go through the same
            // shared click listener as the buttons.
            if (!TextUtils.isEmpty(checkboxText)) {
                dialog.setCheckBox(buttonClickListener, checkboxText, checked);
            } else {
                dialog.checkboxContainer.setVisibility(View.GONE);
            }
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);

            dialog.messageView.setText(message);

            // Size is in raw pixels; 0 keeps the size from the layout.
            if (messageTextSize != 0)
                dialog.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);

            if (messageGravity != -1) {
                dialog.messageView.setGravity(messageGravity);
            }

            // Each of these setters does nothing for a null view, so unused options leave the
            // layout alone.
            dialog.setCustomContent(customView, customViewMargins);
            dialog.setFullCustomContent(fullCustomView, fullCustomMargins);
            dialog.setBelowContent(belowView);

            // Message height is only known after layout. A height of 0 means it has not been
            // measured yet, so the listener stays registered. Once it is measured, the scroll view
            // is capped or wraps its content and the listener removes itself. For example, with a
            // 500 px cap an 800 px message gets a 500 px scroll view, while a 300 px message
            // wraps.
            dialog.messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = dialog.messageView.getMeasuredHeight();
                    if (height != 0) {
                        if (height > (dialog.screenHeight * maxHeightRatio)) {
                            dialog.scrollView.getLayoutParams().height = (int) (dialog.screenHeight * maxHeightRatio);
                        } else {
                            dialog.scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        removeLayoutListener(dialog.messageView.getViewTreeObserver(), this);
                    }
                }
            });
            dialog.titleView.setText(title);
            // 0 means no explicit title color, so the theme color from setTitleColor stays.
            if (titleTextColor != 0)
                dialog.titleView.setTextColor(titleTextColor);

            // The whole title row is hidden when the title is empty, even if hideTitle was not
            // set.
            if (hideTitle || TextUtils.isEmpty(title))
                dialog.titleLayout.setVisibility(View.GONE);

            dialog.setDescription(description);

            if (imageVisibility != -1)
                dialog.setImageVisibility(imageVisibility);

            return dialog;
        }

        private CommonDialog build() {
            // The constructor inflates and caches the views, then apply configures them and
            // returns the same dialog.
            return apply(new CommonDialog(context, gravity));
        }

        /**
         * One listener for both buttons and the checkbox container, told apart by view id; it is
         * created with Params, before apply hands it to any view.
         */
        private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                final int viewId = view.getId();
                if (viewId == R.id.common_dialog_positive_btn) {
                    if (buttonListener != null) buttonListener.onPositiveClick(dialog);
                } else if (viewId == R.id.common_dialog_negative_btn) {
                    if (buttonListener != null) buttonListener.onNegativeClick(dialog);
                } else if (viewId == R.id.checkbox_container) {
                    // A checkbox tap changes state only when a check listener exists; the dialog's
                    // copy is updated afterwards so the redraw matches the callback.
                    if (checkListener != null) {
                        checked = !checked;
                        checkListener.onCheckedChanged(0, checked);
                        dialog.checked = checked;
                        dialog.updateCheckBox();
                    }
                }

                // When cancelable, every click, checkbox taps included, dismisses the dialog; an
                // IllegalArgumentException from dismissing is swallowed.
                if (cancelable) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
    }

    private void setShadowImage(int image) {
        shadowView.setImageResource(image);
    }

    /**
     * Padding is shown or removed together with the header image.
     */
    private void setPaddingVisible(boolean hasImage) {
        if (paddingView != null)
            paddingView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
    }

    /**
     * The padding height becomes half the bitmap height, for example 60 px for a 120 px bitmap; a
     * null bitmap clears the image and leaves the padding as it is.
     */
    public void setImage(Bitmap bitmap) {
        shadowView.setImageBitmap(bitmap);
        if (paddingView != null && bitmap != null)
            paddingView.getLayoutParams().height = bitmap.getHeight() / 2;
    }

    private void setImageVisibility(int visibility) {
        shadowView.setVisibility(visibility);
        setPaddingVisible(visibility == View.VISIBLE);
    }

    /**
     * 创建弹框的Builder
     */
    public final static class Builder {
        /**
         * The four icon resources that setIcon recognises for choosing a theme color.
         */
        private static final int alertIconRes = R.drawable.common_dialog_tip_alert;
        private static final int hintIconRes = R.drawable.common_dialog_tip_hint;
        private static final int questionIconRes = R.drawable.common_dialog_tip_question;
        private static final int updateIconRes = R.drawable.common_dialog_tip_update;


        private final Params params;

        /**
         * Creates a builder for a common dialog.
         *
         * @param context the parent context
         */
        public Builder(final Context context) {
            params = new Params(context);
        }

        /**
         * 创建弹框
         */
        public CommonDialog create() {
            return params.build();
        }

        /**
         * 设置弹框的Icon，并自动调整主题颜色
         */
        public Builder setIcon(final int iconRes) {
            // Any other icon is stored without changing the current theme color.
            params.imageRes = iconRes;
            if (alertIconRes == iconRes) {
                params.themeColor = Color.parseColor("#de4e4e");
            } else if (hintIconRes == iconRes) {
                params.themeColor = Color.parseColor("#ffae00");
            } else if (questionIconRes == iconRes) {
                params.themeColor = Color.parseColor("#37a164");
            } else if (updateIconRes == iconRes) {
                params.themeColor = Color.parseColor("#058de8");
            }
            return this;
        }

        /**
         * 设置弹框的Title
         */
        public Builder setTitle(final CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * 设置弹框的内容
         */
        public Builder setMessage(final CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setCustomView(final View view) {
            // Null margins leave the custom container's layout margins unchanged.
            return setCustomView(view, null);
        }

        public Builder setCustomView(final View view, MarginParams margin) {
            params.customView = view;
            params.customViewMargins = margin;
            return this;
        }

        public Builder setGravity(final int gravity) {
            // Read only when create() constructs the dialog, which sets the window gravity.
            params.gravity = gravity;
            return this;
        }

        /**
         * 设置确定按钮的文字
         */
        public Builder setDescription(String description) {
            // Writes positiveText, not the description field that apply passes to the description
            // view.
            params.positiveText = description;
            return this;
        }

        /**
         * 设置确定按钮的文字颜色
         */
        public Builder setPositiveTextColor(final int color) {
            // An explicit color here replaces the theme color on the positive button.
            params.positiveTextColor = color;
            return this;
        }

        /**
         * 设置取消按钮的文字颜色
         */
        public Builder setNegativeTextColor(final int color) {
            params.negativeTextColor = color;
            return this;
        }

        /**
         * 设置取消按钮的文字
         */
        public Builder setNegativeText(String description) {
            params.negativeText = description;
            return this;
        }

        /**
         * Set to listen the button clicks.
         *
         * @see OnButtonClickListener
         */
        public Builder setButtonListener(OnButtonClickListener listener) {
            // A single listener receives both positive and negative clicks.
            params.buttonListener = listener;
            return this;
        }

        /**
         * Hide the negative button.
         */
        public Builder hideNegativeButton() {
            params.hideNegative = true;
            return this;
        }

        /**
         * Set whether the dialog is dismissed after a click.
         */
        public Builder setCancelable(final boolean isCancelable) {
            // Only the dismiss-after-click behaviour changes; Dialog's own back-key cancelability
            // is not set here.
            params.cancelable = isCancelable;
            return this;
        }

    }

    public static void removeLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before API 16 the removal method had the older removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        } else {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        }
    }
}
