/*
 * Draws a contact row by hand as a 64dp-tall ViewGroup. It holds a marquee title, a smaller text
 * line below it, a 24dp right-arrow image and a one-pixel divider along the bottom. initViews
 * creates and adds the children once; onMeasure sizes them and onLayout places them at fixed dp
 * offsets. A click anywhere on the row is forwarded to OnItemClickListener, passing the row
 * itself.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.transfer.R;

import beltaza.DensityUtils;

public class XUIMoreRestoryContactItem extends ViewGroup {
    private Context context = null;
    public TextView titleView = null;
    public TextView sizeView = null;
    private FrameLayout dividerView = null;

    private ImageView arrowView = null;
    private boolean selected = false;
    private int minHeight = 0;
    private int itemHeight = 0;
    private int spacing = 0;
    private int gap = 0;
    protected OnItemClickListener listener = null;

    public XUIMoreRestoryContactItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public XUIMoreRestoryContactItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {
        this.minHeight = DensityUtils.dpToPx(0);
        this.itemHeight = DensityUtils.dpToPx(64);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        // A TextView only runs its marquee while selected or focused, so selecting it here is what
        // makes long titles scroll, up to two repeats.
        titleView.setSelected(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(context.getResources().getColor(R.color.black_90));
        titleView.setTypeface(Typeface.create("NotoSansCJKsc-Medium", Typeface.NORMAL));
        addView(titleView);

        sizeView = new TextView(context);
        sizeView.setSingleLine(true);
        sizeView.setEllipsize(TextUtils.TruncateAt.END);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        sizeView.setTypeface(Typeface.create("NotoSansCJKsc-Regular", Typeface.NORMAL));
        sizeView.setTextColor(context.getResources().getColor(R.color.black_50));
        addView(sizeView);

        setClickable(true);
        setBackgroundResource(R.drawable.item_backgroup_ui3);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(XUIMoreRestoryContactItem.this);
                }
            }
        });

        arrowView = new ImageView(this.context);
        arrowView.setBackgroundResource(R.drawable.more_item_arrow_right);
        addView(arrowView);
        dividerView = new FrameLayout(this.context);
        dividerView.setBackgroundColor(context.getResources().getColor(R.color.back_white_line_e7));
        addView(dividerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        // Zero specs are UNSPECIFIED in both directions, so each text view reports its natural
        // size; only the heights are used, since onLayout sets the widths.
        titleView.measure(0, 0);
        sizeView.measure(0, 0);
        int arrowWidthSpec = android.view.View.MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(24), android.view.View.MeasureSpec.EXACTLY);
        int arrowHeightSpec = android.view.View.MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(24), android.view.View.MeasureSpec.EXACTLY);
        arrowView.measure(arrowWidthSpec, arrowHeightSpec);
        // Width is taken from the spec whatever its mode; height is always itemHeight and ignores
        // the height spec. The divider is never measured, because onLayout gives it fixed bounds.
        setMeasuredDimension(menuSize, this.itemHeight);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int dividerLeft = DensityUtils.dpToPx(16);
        int titleLeft = DensityUtils.dpToPx(24);
        // Centres the title, the 5dp gap and the text below as one block. Example: at density 1
        // with a 64px row, a 20px title and a 16px line, top is (64-20-16-5)/2 = 17, so the title
        // spans 17 to 37 and the line starts at 42.
        int titleTop = (this.getHeight() - titleView.getMeasuredHeight()
                - sizeView.getMeasuredHeight() - DensityUtils.dpToPx(5)) / 2;
        // Both text views end 18dp from the right edge.
        int taitleRight = this.getWidth() - DensityUtils.dpToPx(18);
        int titleBotton = titleTop + titleView.getMeasuredHeight();
        int sizeTop = titleBotton + DensityUtils.dpToPx(5);
        int sizeBotton = sizeTop + titleView.getMeasuredHeight();
        // The arrow ends 16dp from the right edge and is centred vertically.
        int arrowLeft = this.getWidth() - DensityUtils.dpToPx(36);
        int arrowTop = (this.getHeight() - arrowView.getMeasuredHeight()) / 2;
        int arrowRight = this.getWidth() - DensityUtils.dpToPx(16);
        int arrowBotton = arrowTop + arrowView.getMeasuredHeight();
        titleView.layout(titleLeft, titleTop, taitleRight, titleBotton);
        sizeView.layout(titleLeft, sizeTop, taitleRight, sizeBotton);
        arrowView.layout(arrowLeft, arrowTop, arrowRight, arrowBotton);
        // Occupies the last pixel row, inset 16dp from each side.
        dividerView.layout(dividerLeft, this.getHeight() - 1,
                this.getWidth() - DensityUtils.dpToPx(16), this.getHeight());
    }

    /**
     * Null leaves the previous text in place, so a reused row keeps its old title when given null.
     */
    public void setTitle(String text) {
        if (text != null)
            titleView.setText(text);
    }

    public void setSize(String size) {
        if (size != null)
            sizeView.setText(size);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public String getSize() {
        return sizeView.getText().toString();
    }

    public interface OnItemClickListener {
        public void onItemClick(XUIMoreRestoryContactItem item);
    }
}
