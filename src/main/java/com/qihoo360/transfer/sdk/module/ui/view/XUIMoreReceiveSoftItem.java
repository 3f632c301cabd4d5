/*
 * Builds one row of the app transfer list in code. The row holds a selection image, the app icon,
 * a title over a size line, a main action button with a hidden loading image over it, and an
 * update button. A second "flash" set (badge, scrolling title, horizontal progress bar and two
 * small text lines) is swapped in for the title and size by setFlashVisibe. Both constructors call
 * initViews to create every child and wire three clicks to the optional ClickListener,
 * SelectedListener and UpdateListener. onMeasure gives most children fixed dp sizes and fixes the
 * row height, onLayout places everything from fixed insets and those sizes, and callers then fill
 * and restyle the row through the setters and public fields.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qihoo360.transfer.R;

import beltaza.DensityUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import beltaza.WebImageLoader;
import beltaza.TransferLog;

/**
 * 传输软件列表each item
 */
public class XUIMoreReceiveSoftItem extends ViewGroup {
    private Context context = null;
    /**
     * These fields are public, so callers can reach the children directly; the setters and getters
     * below act on the same references.
     */
    public ImageView iconView = null;
    public TextView titleView = null;
    public TextView sizeView = null;
    public Button buttonView = null;
    public ImageView loadingView = null;//隐藏的loading
    public FrameLayout divider = null;
    public boolean checked = false;

    private Button updateButton = null;

    private ImageView selectView = null;

    /**
     * Child sizes in pixels, converted once from dp in initViews and read by onMeasure.
     */
    private int selectHeight = 0;
    private int selectWidth = 0;
    private int padding = 0;
    private int itemHeight = 0;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    private int loadingWidth = 0;
    private int loadingHeight = 0;
    // flash相关的属性
    public ImageView flashIcon = null;
    public ProgressBar progressBar = null;
    public TextView flashSubtitle = null;
    public TextView flashInfo = null;
    public TextView flashTitle = null;
    private int flashHeight = 0;
    private int flashWidth = 0;

    /**
     * Each listener is optional; while it is null, the matching click does nothing.
     */
    protected ClickListener clickListener = null;
    protected SelectedListener selectedListener = null;
    protected UpdateListener updateListener = null;

    /**
     * Called when the main buttonView is tapped.
     */
    public interface ClickListener {
        public void onClick2();
    }

    /**
     * Called when the selection image is tapped.
     */
    public interface SelectedListener {
        public void onSelected();
    }

    /**
     * Called when the update button is tapped.
     */
    public interface UpdateListener {
        public void onUpdate();
    }

    public ImageView getIvIcon() {
        return iconView;
    }

    /**
     * This only swaps the field: the ImageView added in initViews stays a child, while setIcon,
     * setFlashIcon and getIcon then act on the passed view.
     */
    public void setIvIcon(ImageView iconView) {
        this.iconView = iconView;
    }

    public void setListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectedListener(SelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    public XUIMoreReceiveSoftItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public XUIMoreReceiveSoftItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {
        selectHeight = DensityUtils.dpToPx(24);
        selectWidth = DensityUtils.dpToPx(24);
        padding = DensityUtils.dpToPx(0);
        itemHeight = DensityUtils.dpToPx(64);
        iconWidth = DensityUtils.dpToPx(42);
        iconHeight = DensityUtils.dpToPx(42);
        buttonWidth = DensityUtils.dpToPx(64);
        buttonHeight = DensityUtils.dpToPx(24);
        loadingWidth = DensityUtils.dpToPx(45);
        loadingHeight = DensityUtils.dpToPx(45);

        flashWidth = DensityUtils.dpToPx(26);
        flashHeight = DensityUtils.dpToPx(16);

        // Taps on the selection image go to selectedListener; its picture and enabled state come
        // from setSelect.
        selectView = new ImageView(context);
        addView(selectView);
        selectView.setFocusable(false);
        selectView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Inside the listener, plain this is the anonymous listener, while
                // XUIMoreReceiveSoftItem.this, getTag() and isSelected() refer to the row, so the
                // log shows both.
                TransferLog.logInfo("XUIMoreReceiveSoftItem", "[onClick]    this=" + this + "###" + XUIMoreReceiveSoftItem.this + getTag() + " > " + isSelected());
                if (XUIMoreReceiveSoftItem.this.selectedListener != null) {
                    XUIMoreReceiveSoftItem.this.selectedListener.onSelected();
                }
            }
        });

        iconView = new ImageView(context);
        // A placeholder icon shows until setIcon or setFlashIcon replaces it.
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.change_nothing));
        addView(iconView);

        flashIcon = new ImageView(context);
        flashIcon.setImageDrawable(getResources().getDrawable(R.drawable.flash_app));
        addView(flashIcon);
        // The flash badge starts hidden; setFlashVisibe(true) shows it.
        flashIcon.setVisibility(View.GONE);

        // The horizontal style attribute makes this a bar rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.aprogressbar));
        this.addView(progressBar);

        flashSubtitle = new TextView(context);
        flashSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        flashSubtitle.setTextColor(context.getResources().getColor(R.color.title_text_new));
        // 设置游离的进度数
        addView(flashSubtitle);

        flashInfo = new TextView(context);
        flashInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        flashInfo.setTextColor(context.getResources().getColor(R.color.title_text_new));
        flashInfo.setGravity(Gravity.RIGHT);
        addView(flashInfo);

        flashTitle = new TextView(context);
        flashTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        flashTitle.setTextColor(context.getResources().getColor(R.color.receive_soft_tv_title_color));

        // Marquee text only scrolls while the view is selected, hence setSelected(true); it
        // scrolls twice.
        flashTitle.setSelected(true);
        flashTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        flashTitle.setMarqueeRepeatLimit(2);
        // 设置游离的应用名
        addView(flashTitle);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        // Being selected, with MARQUEE and a repeat limit of 2, lets a long single-line name
        // scroll twice instead of being cut.
        titleView.setSelected(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(Typeface.create("NotoSansCJKsc-Medium", Typeface.NORMAL));
        titleView.setTextColor(context.getResources().getColor(R.color.black_90));

        addView(titleView);

        sizeView = new TextView(context);
        sizeView.setSingleLine(true);
        sizeView.setTypeface(Typeface.create("NotoSansCJKsc-Regular", Typeface.NORMAL));
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        sizeView.setTextColor(context.getResources().getColor(R.color.black_50));
        sizeView.setEllipsize(TextUtils.TruncateAt.END);
        addView(sizeView);


        updateButton = new Button(context);
        updateButton.setFocusable(false);
        updateButton.setSingleLine(true);
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        updateButton.setGravity(Gravity.CENTER);
        updateButton.setTextColor(context.getResources().getColor(R.color.blue));
        updateButton.setText(context.getString(R.string.app_update));
        updateButton.setBackgroundResource(R.drawable.bg_btn_install);
        updateButton.setTextColor(context.getResources().getColor(R.color.black_1));
        Drawable drawable = getResources().getDrawable(R.drawable.install_update);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        updateButton.setCompoundDrawables(drawable, null, null, null);
        addView(updateButton);
        updateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    updateListener.onUpdate();
                }
            }
        });

        buttonView = new Button(context);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setFocusable(false);
        // API 21 and later get the white ui3 background with zero padding; older releases get the
        // green background.
        if (Build.VERSION.SDK_INT > 20) {
            buttonView.setBackgroundResource(R.drawable.btn_backgroup_ui3_white);
            buttonView.setPadding(0, 0, 0, 0);
        } else {
            buttonView.setBackgroundResource(R.drawable.bg_btn_green_new);
        }
        buttonView.setTextColor(context.getResources().getColor(R.color.white));
        buttonView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick2();
                }
            }
        });
        addView(buttonView);

        loadingView = new ImageView(context);
        loadingView.setBackgroundResource(R.drawable.icon_loading);
        // The loading image starts hidden; onLayout centres it over buttonView.
        loadingView.setVisibility(View.GONE);
        addView(loadingView);

        divider = new FrameLayout(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.gray));
        addView(divider);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Fixed-size children get EXACTLY specs built from the dp sizes set in initViews.
        int iconWidthSpec = MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY);
        int iconHeightSpec = MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY);

        int selectWidthMeasureSpec = MeasureSpec.makeMeasureSpec(selectWidth, MeasureSpec.EXACTLY);
        int selectHeightMeasureSpec = MeasureSpec.makeMeasureSpec(selectHeight, MeasureSpec.EXACTLY);
        int flashHeightSpec = MeasureSpec.makeMeasureSpec(flashHeight, MeasureSpec.EXACTLY);
        int flashWidthSpec = MeasureSpec.makeMeasureSpec(flashWidth, MeasureSpec.EXACTLY);
        selectView.measure(selectWidthMeasureSpec, selectHeightMeasureSpec);
        iconView.measure(iconWidthSpec, iconHeightSpec);

        int buttonWidthSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
        int buttonHeightSpec = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
        buttonView.measure(buttonWidthSpec, buttonHeightSpec);

        int loadingWidthSpec = MeasureSpec.makeMeasureSpec(loadingWidth, MeasureSpec.EXACTLY);
        int loadingHeightSpec = MeasureSpec.makeMeasureSpec(loadingHeight, MeasureSpec.EXACTLY);
        loadingView.measure(loadingWidthSpec, loadingHeightSpec);

        // Text views and the progress bar get a 0 spec, which is UNSPECIFIED, so they report their
        // natural size; onLayout then gives them explicit bounds that can be wider or narrower.
        titleView.measure(0, 0);
        sizeView.measure(0, 0);
        // The update button uses the same 64x24dp specs as the main button.
        updateButton.measure(buttonWidthSpec, buttonHeightSpec);

        flashIcon.measure(flashWidthSpec, flashHeightSpec);
        progressBar.measure(0, 0);
        flashSubtitle.measure(0, 0);
        flashInfo.measure(0, 0);
        flashTitle.measure(0, 0);

        // Only the width is taken from the parent; the row height is always itemHeight.
        this.setMeasuredDimension(width, itemHeight);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 选中按钮定位
        int left = DensityUtils.dpToPx(16);
        // The selection image is 16dp from the left and centred vertically; e.g. a 192px row and a
        // 72px image give a top of 60.
        int top = (getHeight() - selectView.getMeasuredHeight()) / 2;
        int right = left + selectView.getMeasuredWidth();
        int bottom = top + selectView.getMeasuredHeight();
        // 显示icon定位
        int iconleft = DensityUtils.dpToPx(56);
        int icontop = (getHeight() - iconView.getMeasuredHeight()) / 2;
        int iconright = iconleft + iconView.getMeasuredWidth();
        int iconbottom = icontop + iconView.getMeasuredHeight();
        // button定位
        int bl = getWidth() - buttonView.getMeasuredWidth() - DensityUtils.dpToPx(18);
        int bt = (getHeight() - buttonView.getMeasuredHeight()) / 2;
        int br = bl + buttonView.getMeasuredWidth();
        int bb = bt + buttonView.getMeasuredHeight();
        // loading定位
        int ll = (buttonView.getMeasuredWidth() - loadingView.getMeasuredWidth()) / 2 + bl;
        int lt = (getHeight() - loadingView.getMeasuredHeight()) / 2;
        int lr = ll + loadingView.getMeasuredWidth();
        int lb = lt + loadingView.getMeasuredHeight();
        // 文本标题定位
        int tvleft = DensityUtils.dpToPx(18) + iconright;
        // The title, a 5dp gap and the size line are centred as one block; e.g. a 192px row, a
        // 48px title, a 36px size line and a 15px gap give (192-48-36-15)/2 = 46 by integer
        // division.
        int tvtop = (getHeight() - titleView.getMeasuredHeight() - sizeView.getMeasuredHeight() - DensityUtils.dpToPx(5)) / 2;
        int tvright = bl - DensityUtils.dpToPx(64);
        int tvbottom = tvtop + titleView.getMeasuredHeight();
        // 文本内容定位
        int szleft = tvleft;
        int sztop = tvbottom + DensityUtils.dpToPx(2);
        int szright = tvright;
        // The size line is given the title's measured height, not its own.
        int szbottom = sztop + titleView.getMeasuredHeight();
        // 进度条定位
        int pbleft = szleft;
        // The progress bar starts 20dp below the title, ends at the size line's bottom and reaches
        // 50dp past the text column on the right.
        int pbtop = tvbottom + DensityUtils.dpToPx(20);
        int pbright = szright + DensityUtils.dpToPx(50);
        int pbbottom = szbottom;
        // update定位
        int lbleft = bl - DensityUtils.dpToPx(54);
        int lbright = lbleft + updateButton.getMeasuredWidth();
        selectView.layout(left, top, right, bottom);
        iconView.layout(iconleft, icontop, iconright, iconbottom);
        buttonView.layout(bl, bt, br, bb);
        loadingView.layout(ll, lt, lr, lb);
        // flash图标
        flashIcon.layout(tvleft, tvtop, tvleft + DensityUtils.dpToPx(30), tvbottom - DensityUtils.dpToPx(1));
        // 文本标题定位
        titleView.layout(tvleft, tvtop, tvright, tvbottom);
        // 文本内容定位
        sizeView.layout(szleft, sztop, szright, szbottom);
        // flash标题定位
        flashTitle.layout(tvleft + DensityUtils.dpToPx(33), tvtop, tvright + DensityUtils.dpToPx(50), tvbottom);
        // 进度条
        progressBar.layout(pbleft, pbtop, pbright, pbbottom);
        // 进度数的定位
        flashSubtitle.layout(pbleft, sztop, pbright, pbbottom);
        // flashInfo定位，靠右对齐
        flashInfo.layout(pbright - DensityUtils.dpToPx(46), sztop, pbright, pbbottom);
        // flashInfo sits in a 46dp box that ends at the progress bar's right edge, with its text
        // pushed right.
        flashInfo.setGravity(Gravity.RIGHT);
        // The divider fills the bottom pixel row, from the text column's left edge to 16dp short
        // of the right edge.
        divider.layout(tvleft, getHeight() - 1, getWidth() - DensityUtils.dpToPx(16), getHeight());
        updateButton.layout(lbleft, bt, lbright, bb);

    }

    /**
     * 给立即传输软件赋值图标
     */
    public void setIcon(Drawable icon) {
        // A null drawable is ignored, so the current icon stays.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setFlashIcon(final String url) {
        // A null url clears the icon image at once.
        if (url == null) {
            iconView.setImageDrawable(null);
        } else {
            // The load runs asynchronously: onLoadingStarted tags iconView with this url, and
            // onLoadingComplete applies the bitmap only while the tag still matches. If a later
            // call re-tags the same view, the earlier load's result is dropped.
            WebImageLoader.getInstance().displayImage(url, iconView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    iconView.setTag(url);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // 只在图标仍对应当前url时显示
                    if (iconView.getTag() != null && iconView.getTag().equals(url))
                        iconView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

        }
    }

    /*
     * flash展示控件显示
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setFlashVisibe(boolean flag) {
        // Flash mode hides the title, size line and update button and shows the badge, flash
        // title, progress bar and both info lines.
        if (flag) {
            flashIcon.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.GONE);
            flashInfo.setVisibility(View.VISIBLE);
            flashSubtitle.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            flashTitle.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Leaving flash mode restores the title and size line but leaves updateButton as it
            // is; setUpdateVisibility controls that button.
            flashIcon.setVisibility(View.GONE);
            sizeView.setVisibility(View.VISIBLE);
            flashInfo.setVisibility(View.GONE);
            flashSubtitle.setVisibility(View.GONE);
            flashTitle.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }
    /**
     * 设置应用更新的按钮显示隐藏
     * @param flag
     */
    public void setUpdateVisibility(boolean flag){
        if(flag){
            updateButton.setVisibility(View.VISIBLE);
        }else{
            updateButton.setVisibility(View.GONE);
        }

    }
    /**
     * 给立即传输按钮赋值文案
     */
    public void setButtonText(String text) {
        if (buttonView != null) {
            buttonView.setText(text);
        }
    }

    /**
     * 给传输按钮设置样式 1. 白色背景+灰色字
     * 
     * 2. ui3背景+白色字
     * 
     * 其他. 橙色背景+白色字
     */
    public void setButtonStyle(int style) {
        if (buttonView != null) {
            if (style == 1) {
                buttonView.setBackgroundResource(R.drawable.btn_backgroup_ui3_white);
                buttonView.setTextColor(context.getResources().getColor(R.color.black_80));
                // Only style 1 clears the padding, as initViews also does for this background on
                // API 21 and later.
                buttonView.setPadding(0, 0, 0, 0);
            } else if (style == 2) {
                buttonView.setBackgroundResource(R.drawable.btn_backgroup_ui3);
                buttonView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                buttonView.setBackgroundResource(R.drawable.btn_backgroup_ui3_orange);
                buttonView.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * 获取应用图标
     */
    public Drawable getIcon() {
        return iconView.getDrawable();
    }

    /**
     * 获取应用名称
     */
    public String getTitle() {
        // This reads titleView, so in flash mode it returns the regular title's text, not
        // flashTitle's.
        return titleView.getText().toString();
    }

    /**
     * 获取应用大小
     */
    public String getSize() {
        return sizeView.getText().toString();
    }

    /**
     * 获取应用传输按钮文案
     */
    public String getButtonText() {
        return buttonView.getText().toString();
    }

    public void setSelect(int select) {
        // -1 shows the disabled image and disables the view, so it no longer takes taps; 0 and 1
        // enable it again; any other value changes nothing.
        switch (select) {
            case -1:
                selectView.setBackgroundResource(R.drawable.explorer_blue_disable);
                selectView.setEnabled(false);
                break;
            case 0:
                selectView.setBackgroundResource(R.drawable.explorer_blue_unselected);
                selectView.setEnabled(true);
                break;
            case 1:
                selectView.setBackgroundResource(R.drawable.explorer_blue_selected);
                selectView.setEnabled(true);
                break;
        }

    }

}
