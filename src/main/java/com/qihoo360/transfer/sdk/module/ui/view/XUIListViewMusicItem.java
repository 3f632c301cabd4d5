/*
 * Draws one fixed-height list row in code: a single-line title on the left, a square icon on the
 * right and a one-pixel divider along the bottom. Both constructors run initViews, which creates
 * and adds the three children. onMeasure then sizes the icon and title and fixes the row height,
 * and onLayout places the children from those measured sizes. Callers fill the row through setName
 * for the text and setSelect for the icon.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.transfer.R;

import beltaza.DensityUtils;

public class XUIListViewMusicItem extends ViewGroup {
    private Context context = null;
    private TextView titleView = null;
    private ImageView iconView = null;
    private FrameLayout divider = null;
    /**
     * Row height and the icon's square side in pixels, converted from dp once in initViews and
     * read on every measure and layout pass.
     */
    private int itemHeight = 0;
    private int sidePadding = 0;

    public XUIListViewMusicItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public XUIListViewMusicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        itemHeight = DensityUtils.dpToPx(64);
        sidePadding = DensityUtils.dpToPx(24);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(getResources().getColor(R.color.receive_soft_tv_title_color));

        addView(titleView);

        //选中按钮
        iconView = new ImageView(context);
        addView(iconView);


        divider = new FrameLayout(context);
        divider.setBackgroundColor(getResources().getColor(R.color.black_16));
        addView(divider);
        setBackgroundResource(R.drawable.bg_btn_ripple_background);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int iconWidthSpec = MeasureSpec.makeMeasureSpec(sidePadding, MeasureSpec.EXACTLY);
        int iconHeightSpec = MeasureSpec.makeMeasureSpec(sidePadding, MeasureSpec.EXACTLY);


        iconView.measure(iconWidthSpec, iconHeightSpec);

        // A spec of 0 is UNSPECIFIED mode, so the title first reports the full width of its
        // one-line text.
        titleView.measure(0, 0);
        int maxTitleWidth = width - DensityUtils.dpToPx(100);
        // If that width reaches the limit (row width less 100dp), the title is measured again at
        // exactly the limit so the END ellipsis cuts the text; e.g. a 1080px row where dpToPx(100)
        // is 300 caps the title at 780px.
        if (titleView.getMeasuredWidth() >= maxTitleWidth) {
            titleView.setText(titleView.getText());
            titleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.EXACTLY), 0);
        }
        // The row's height is always itemHeight, whatever height the parent offers.
        this.setMeasuredDimension(width, itemHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int widthMeasureSpec = 0;
        int widthMeasureSpec1 = 0;
        int heightMeasureSpec = 0;
        int heightMeasureSpec1 = 0;
        
        // The icon sits 24dp in from the right edge and is centred vertically; e.g. a 192px row
        // and a 72px icon give a top of (192-72)/2 = 60.
        widthMeasureSpec = getWidth() - DensityUtils.dpToPx(24) - iconView.getMeasuredWidth();
        heightMeasureSpec = (getHeight() - iconView.getMeasuredHeight()) / 2;
        widthMeasureSpec1 = widthMeasureSpec + iconView.getMeasuredWidth();
        heightMeasureSpec1 = heightMeasureSpec + iconView.getMeasuredHeight();
        iconView.layout(widthMeasureSpec, heightMeasureSpec, widthMeasureSpec1, heightMeasureSpec1);  

        widthMeasureSpec = DensityUtils.dpToPx(24);
        heightMeasureSpec = (getHeight() - titleView.getMeasuredHeight()) / 2;
        widthMeasureSpec1 = widthMeasureSpec + titleView.getMeasuredWidth();
        heightMeasureSpec1 = heightMeasureSpec + titleView.getMeasuredHeight();
        
        titleView.layout(widthMeasureSpec, heightMeasureSpec, widthMeasureSpec1, heightMeasureSpec1);
        // The divider fills the bottom pixel row, from 24dp on the left to 16dp short of the right
        // edge.
        divider.layout(DensityUtils.dpToPx(24), getHeight() - 1, getWidth() - DensityUtils.dpToPx(16), getHeight());
    }

    public void setName(String name) {
        titleView.setText(name);
    }

    /**
     * This sets the icon's background rather than its image, so the drawable is stretched over the
     * 24dp square fixed in onMeasure.
     */
    public void setSelect(int iconId) {
        iconView.setBackgroundResource(iconId);
    }
}
