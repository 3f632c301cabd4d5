/*
 * A selectable tile that stacks an image, a checkmark layer, a total-count label, a selected-count
 * label, an arrow and a flash badge inside one view group. setCheck decides which layers and which
 * count are visible, while setAllCount and setSelectedCount fill the labels. onMeasure stretches
 * the image layers to the full size, and onLayout places the labels near the bottom, gated by the
 * flag set through setEnable. A click first shows a toast for the audio or video category when the
 * matching static skipped count is above zero, then passes the tile to the listener.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import beltaza.DensityUtils;
import beltaza.DeviceInfo;
import beltaza.AudioRingtones;
import beltaza.VideoAccessor;

public class XUIImageCheck extends ViewGroup implements android.view.View.OnClickListener {

    private Context context = null;
    private boolean check = false;
    private ImageView imageBackground = null;
    private ImageView checkmarkBackground = null;
    private ImageView arrow = null;
    private TextView selectCountView = null;
    private TextView allCountView = null;
    private ImageView flashIcon = null;

    public boolean selectMode = false;
    /**
     * Kept beside the label text so getSelectCount needs no parsing; both are set only through
     * setSelectedCount, which clamps negatives to 0.
     */
    int selectCount = 0;
    /**
     * Read only by onLayout; when false the count labels and arrow are not laid out again and keep
     * their last bounds, or zero bounds if they were never laid out.
     */
    private boolean enabled = true;

    // 添加category，用于根据Category来区分弹出Toast的类型
    private Category category = Category.CONTACT;

    public static interface OnCheckClickListener {
        public void onCheckClick(XUIImageCheck button);
    }

    protected OnCheckClickListener listener = null;

    public void setListener(OnCheckClickListener listener) {
        this.listener = listener;
    }

    public XUIImageCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public XUIImageCheck(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    // 传入category，用于根据Category来区分弹出Toast的类型
    public void setCategory(Category category) {
        // The category defaults to CONTACT, so neither toast branch in onClick fires until this
        // passes AUDIO or VIDEO.
        this.category = category;
    }
    
    @SuppressLint({"ResourceAsColor", "NewApi"})
    private void initViews() {

        // Children draw in the order they are added, so later ones cover earlier ones; setCheck
        // later reorders some of them with bringToFront.
        checkmarkBackground = new ImageView(context);
        checkmarkBackground.setImageResource(R.drawable.imagecheck_check_bg);
        addView(checkmarkBackground);

        imageBackground = new ImageView(context);
        addView(imageBackground);

        allCountView = new TextView(context);
        allCountView.setSingleLine(true);
        allCountView.setEllipsize(TruncateAt.END);
        allCountView.setTextColor(this.context.getResources().getColor(R.color.black_1));
        if(DeviceInfo.getScreenWidth(context)<=320)
        allCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        else
        	allCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        addView(allCountView);

        arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.imagecheck_arrow);
        addView(arrow);

        selectCountView = new TextView(context);
        selectCountView.setSingleLine(true);
        selectCountView.setGravity(Gravity.CENTER);
        selectCountView.setEllipsize(TruncateAt.END);
        selectCountView.setTextColor(this.context.getResources().getColor(R.color.white));
        if(DeviceInfo.getScreenWidth(context)<=320)
       	 selectCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        else
        selectCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        addView(selectCountView);

        flashIcon = new ImageView(context);
        flashIcon.setImageResource(R.drawable.flash_app);
        addView(flashIcon);
        flashIcon.setVisibility(View.GONE);

        // Both labels are filled with 0 before setCheck, so whichever one is made visible shows a
        // number.
        setAllCount(0);
        setSelectedCount(0);

        // No child gets its own click listener, so a tap anywhere on the tile reaches onClick.
        setOnClickListener(this);

        // 初始化控件状态(未选中)
        this.setCheck(false);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image layers get exact specs of the full given size; measure(0, 0) passes size 0 in
        // UNSPECIFIED mode, so the labels and flash badge take their natural size.
        int childWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int childHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(childHeightSize, View.MeasureSpec.EXACTLY);
        checkmarkBackground.measure(widthSpec, heightSpec);
        imageBackground.measure(widthSpec, heightSpec);
        allCountView.measure(0, 0);
        arrow.measure(widthSpec, heightSpec);
        flashIcon.measure(0, 0);
        selectCountView.measure(0, 0);
        // The tile takes the given sizes whatever the spec mode, so an UNSPECIFIED parent spec can
        // leave it at 0.
        this.setMeasuredDimension(childWidthSize, childHeightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pt = 0;
        int pl = 0;
        // Both image layers and the arrow share the box from the origin to the image's measured
        // size, which onMeasure made the whole tile.
        int pb = pt + imageBackground.getMeasuredHeight();
        int pr = pl + imageBackground.getMeasuredWidth();

        checkmarkBackground.layout(pl, pt, pr, pb);
        imageBackground.layout(pl, pt, pr, pb);

        // The label box is centred horizontally with its bottom at 7/8 of the height; a 200x160
        // tile with a 40x20 label gives left 80, top 120, right 120, bottom 140.
        l = (this.getWidth() - allCountView.getMeasuredWidth()) / 2;
        t = (this.getHeight()* 7 /8) - allCountView.getMeasuredHeight();
        r = l + allCountView.getMeasuredWidth();
        b = (this.getHeight()* 7 /8);
        if (enabled) {
            allCountView.layout(l, t, r, b);
            arrow.layout(pl, pt, pr, pb);
            // Both count labels get the same box, and setCheck keeps only one of them visible at a
            // time.
            selectCountView.layout(l, t, r, b);
        }
        
        // The flash badge is 28dp wide and 20dp high, pinned to the top-right corner.
        flashIcon.layout(pr - DensityUtils.dpToPx(28), pt, pr, DensityUtils.dpToPx(20)+ pt);
    }

    public void setImageBackgroundResource(int resid) {
        imageBackground.setBackgroundResource(resid);
    }

    public void setCheckmarkBackgroundResource(int resid) {
        checkmarkBackground.setBackgroundResource(resid);
    }

    public void setAllCount(int count) {
        if (count < 0) {
            count = 0;
        }
        allCountView.setText(String.valueOf(count));
    }

    public int getAllCount() {
        // The total is read back from the label text, so any text that is not an integer yields 0.
        try {
            if (this.allCountView != null) {
                return Integer.parseInt(this.allCountView.getText().toString());
            }
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    public int getSelectCount() {
        return this.selectCount;
    }

    public void setSelectedCount(int count) {
        if (count < 0) {
            count = 0;
        }
        this.selectCount = count;
        selectCountView.setText(String.valueOf(count));
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        // Checked shows the checkmark and selected count and hides the total; unchecked does the
        // reverse; the arrow stays hidden either way. The bringToFront calls run in this order so
        // the flash badge ends on top, above the selected count, which sits above the checkmark.
        this.check = check;
        checkmarkBackground.setVisibility(this.check ? View.VISIBLE : View.GONE);
        checkmarkBackground.bringToFront();
        allCountView.setVisibility(this.check ? View.GONE : View.VISIBLE);
        arrow.setVisibility(View.GONE);
        selectCountView.setVisibility(this.check ? View.VISIBLE : View.GONE);
        selectCountView.bringToFront();
        flashIcon.bringToFront();
    }
    
    public void setFlashEnable(boolean enable)
    {
    	flashIcon.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setEnable(boolean enable) {
        // Only this method updates the layout flag; calling setEnabled directly changes the
        // enabled state but not what onLayout places.
        super.setEnabled(enable);
        enabled = enable;
    }

    /**
     * The toast shows on every click while the count is above zero, whatever the check state, and
     * it is shown before the listener runs; other categories go straight to the listener.
     */
    @Override
    public void onClick(View v) {
        //区分Audio和Video
        if(category == Category.AUDIO) {
            if(beltaza.AudioRingtones.skippedCount > 0) {
                // The static skipped count is formatted into the string resource to build the
                // message.
                String toastMessage = context.getString(R.string.have_big_audio, beltaza.AudioRingtones.skippedCount);
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
        else if(category == Category.VIDEO) {
            if(beltaza.VideoAccessor.skippedLargeCount > 0) {
                String toastMessage = context.getString(R.string.have_big_video, beltaza.VideoAccessor.skippedLargeCount);
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            }
        }

        if (listener != null) {
            listener.onCheckClick(this);
        }
    }

}
