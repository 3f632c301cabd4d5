/*
 * A 64dp list row that shows an app's icon, name, size text, an info badge, a selection icon and
 * an optional data button with a narrow coloured strip, above a divider line. The same row can
 * instead act as a section header showing a title and a fixed action label. Visibility of the data
 * controls is set at construction from TransferSettings flags and later changed by setWebIcon,
 * setDataVisible and setHeaderText, each overwriting the others, so the last call decides. A tap
 * on the data button reports the stored package name and position to the listener.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.qihoo360.transfer.R;

import beltaza.AppIconLoader;
import beltaza.TransferLog;
import beltaza.DensityUtils;
import beltaza.ImageOptions;
import beltaza.WebImageLoader;
import beltaza.TransferSettings;
import beltaza.WifiHelper;

public class XUIListViewAppItem extends ViewGroup {

    private Context context = null;

    private ImageView icon = null;
    private TextView nameView = null;
    private TextView sizeView = null;
    private ImageView infoIcon = null;
    private ImageView selectIcon = null;
    private ImageView dataButton = null;
    private FrameLayout dataBackground = null;

    private FrameLayout bottomLine = null;

    private TextView headerText = null;
    private TextView headerAction = null;

    /**
     * Both are filled only through setPkgName and setPossition and passed to onDataClick; the
     * position stays -1 until it is set.
     */
    private String pkgName = null;
    private int position = -1;

    /**
     * Pixel sizes are converted from dp once in initViews and reused by every measure and layout
     * pass.
     */
    private int itemHeight = 0;
    private int iconSize = 0;
    private int smallIconSize = 0;

    public static interface OnDataClickListener {
        /**
         * The path argument receives the stored package name.
         */
        public void onDataClick(String path, int position);
    }

    protected OnDataClickListener listener = null;

    public void setDataClickListener(OnDataClickListener listener) {
        this.listener = listener;
    }

    public XUIListViewAppItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public XUIListViewAppItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {

        // 高度64dp
        itemHeight = DensityUtils.dpToPx(64);
        // 图标尺寸42*42
        iconSize = DensityUtils.dpToPx(42);
        // 小图标尺寸24*24
        smallIconSize = DensityUtils.dpToPx(24);

        icon = new ImageView(context);
        addView(icon);

        headerText = new TextView(context);
        headerText.setSingleLine(true);
        headerText.setTextColor(getResources().getColor(R.color.receive_soft_tv_title_color));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerText.setEllipsize(TruncateAt.END);
        // The header views start hidden and appear only when setHeaderText gets a non-empty title.
        headerText.setVisibility(View.GONE);
        addView(headerText);

        headerAction = new TextView(context);
        headerAction.setSingleLine(true);
        headerAction.setTextColor(getResources().getColor(R.color.receive_soft_tv_title_color));
        headerAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerAction.setEllipsize(TruncateAt.END);
        headerAction.setVisibility(View.GONE);
        addView(headerAction);

        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextColor(getResources().getColor(R.color.receive_soft_tv_title_color));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setTypeface(Typeface.create("NotoSansCJKsc-Medium", Typeface.NORMAL));
        nameView.setEllipsize(TruncateAt.END);
        addView(nameView);

        sizeView = new TextView(context);
        sizeView.setSingleLine(true);
        sizeView.setEllipsize(TruncateAt.END);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        sizeView.setTypeface(Typeface.create("NotoSansCJKsc-Regular", Typeface.NORMAL));
        sizeView.setTextColor(getResources().getColor(R.color.title_text_new));
        addView(sizeView);

        // The strip has only a background colour; onLayout sizes it by hand next to the data
        // button.
        dataBackground = new FrameLayout(context);
        dataBackground.setBackgroundColor(getResources().getColor(R.color.back_d7_0));
        addView(dataBackground);

        infoIcon = new ImageView(context);
        infoIcon.setBackgroundResource(R.drawable.icon_has_data);
        infoIcon.setScaleType(ScaleType.CENTER);
        addView(infoIcon);

        selectIcon = new ImageView(context);
        addView(selectIcon);

        dataButton = new ImageView(context);
        addView(dataButton);

        // The data controls stay visible only when showProgress and debugMode are both true at
        // construction.
        if (!TransferSettings.getInstance().showProgress || !TransferSettings.getInstance().debugMode) {
            dataButton.setVisibility(View.GONE);
            dataBackground.setVisibility(View.GONE);
        }
        // The package name and position are read at tap time, so a reused row reports its latest
        // values.
        dataButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDataClick(getPkgName(), position);
                }
            }
        });

        bottomLine = new FrameLayout(context);
        bottomLine.setBackgroundColor(getResources().getColor(R.color.black_16));
        addView(bottomLine);

        // API 21 and later get the ripple background; older versions get a selector drawable.
        if (Build.VERSION.SDK_INT > 20) {
            setBackgroundResource(R.drawable.bg_btn_ripple_background);
        } else {
            setBackgroundResource(R.drawable.explorer_selector_list_item);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int childHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // The icon is exactly iconSize, and the select icon and data button are exactly
        // smallIconSize; the rest are measured unspecified at their natural size. Hidden views are
        // measured too, so their widths still count in the name limit below.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY);
        icon.measure(widthSpec, heightSpec);
        widthSpec = View.MeasureSpec.makeMeasureSpec(smallIconSize, View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(smallIconSize, View.MeasureSpec.EXACTLY);
        selectIcon.measure(widthSpec, heightSpec);
        dataButton.measure(widthSpec, heightSpec);
        infoIcon.measure(0, 0);
        sizeView.measure(0, 0);
        nameView.measure(0, 0);
        headerText.measure(0, 0);
        headerAction.measure(0, 0);

        // 名称可用宽度：总宽减去50dp边距及各图标宽度
        int nameViewWidth = childWidthSize - DensityUtils.dpToPx(50) - icon.getMeasuredWidth() - selectIcon.getMeasuredWidth()
                - infoIcon.getMeasuredWidth() - dataButton.getMeasuredWidth();
        // At 3x density on a 1080px row with a 48px info icon the limit is 1080 - 150 - 126 - 72 -
        // 48 - 72 = 612; a name at least that wide is remeasured to exactly 612, so the END
        // ellipsis cuts it.
        if (nameView.getMeasuredWidth() >= nameViewWidth) {
            nameView.setText(nameView.getText());
            nameView.measure(View.MeasureSpec.makeMeasureSpec(nameViewWidth, View.MeasureSpec.EXACTLY), 0);
        }

        // The row height is fixed at 64dp whatever the parent's height spec.
        this.setMeasuredDimension(childWidthSize, itemHeight);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The icon sits 27dp from the left and is centred vertically.
        l = DensityUtils.dpToPx(27);
        t = (this.getHeight() - icon.getMeasuredHeight()) / 2;
        r = l + icon.getMeasuredWidth();
        b = t + icon.getMeasuredHeight();

        // The select icon sits 16dp from the right edge and is centred vertically.
        int l_select = this.getWidth() - DensityUtils.dpToPx(16) - selectIcon.getMeasuredWidth();
        int t_select = (this.getHeight() - selectIcon.getMeasuredHeight()) / 2;
        int r_select = l_select + selectIcon.getMeasuredWidth();
        int b_select = t_select + selectIcon.getMeasuredHeight();

        // The data button is placed 54dp plus twice its own width from the right; at 3x density
        // with a 72px button on a 1080px row it spans 774 to 846.
        int l_data = this.getWidth() - (DensityUtils.dpToPx(54) + dataButton.getMeasuredWidth() * 2);
        int t_data = (this.getHeight() - dataButton.getMeasuredHeight()) / 2;
        int r_data = l_data + dataButton.getMeasuredWidth();
        int b_data = t_data + dataButton.getMeasuredHeight();

        // 名称在图标右侧19dp，名称和大小两行整体垂直居中
        int l_name = r + DensityUtils.dpToPx(19);
        // The name and size pair is centred as one block that counts 10dp of spacing; with a 45px
        // name, a 36px size and 3x density the block is 111px, so in a 192px row the name's top is
        // 40.
        int heightName = nameView.getMeasuredHeight() + sizeView.getMeasuredHeight() + DensityUtils.dpToPx(10);
        int t_name = (this.getHeight() - heightName) / 2;
        int r_name = l_name + nameView.getMeasuredWidth();
        int b_name = t_name + nameView.getMeasuredHeight();

        int l_size = l_name;
        // 大小在名称下方6dp
        int t_size = b_name + DensityUtils.dpToPx(6);
        int r_size = l_size + sizeView.getMeasuredWidth();
        int b_size = t_size + sizeView.getMeasuredHeight();

        // The info badge follows the name's measured end by 10dp and is centred on the name line,
        // so it moves with the name's width.
        int l_icon = r_name + DensityUtils.dpToPx(10);
        int t_icon = t_name + nameView.getMeasuredHeight() / 2 - infoIcon.getMeasuredHeight() / 2;
        int r_icon = l_icon + infoIcon.getMeasuredWidth();
        int b_icon = t_icon + infoIcon.getMeasuredHeight();

        // The strip runs from 19dp to 20dp past the data button's right edge, which makes it 1dp
        // wide and 14dp tall, centred vertically.
        int l_dataBg = r_data + DensityUtils.dpToPx(19);
        int t_dataBg = (this.getHeight() - DensityUtils.dpToPx(14)) / 2;
        int r_dataBg = r_data + DensityUtils.dpToPx(20);
        int b_dataBg = t_dataBg + DensityUtils.dpToPx(14);

        icon.layout(l, t, r, b);
        selectIcon.layout(l_select, t_select, r_select, b_select);
        dataButton.layout(l_data, t_data, r_data, b_data);
        nameView.layout(l_name, t_name, r_name, b_name);
        sizeView.layout(l_size, t_size, r_size, b_size);
        infoIcon.layout(l_icon, t_icon, r_icon, b_icon);
        // The divider is one pixel high and runs from under the name to 16dp before the right
        // edge.
        bottomLine.layout(l_name, this.getHeight() - 1, this.getWidth() - DensityUtils.dpToPx(16), this.getHeight());
        dataBackground.layout(l_dataBg, t_dataBg, r_dataBg, b_dataBg);

        // The header views are laid out on every pass even while hidden; the title sits 24dp from
        // the left and is centred with 10dp of extra room below it.
        l = DensityUtils.dpToPx(24);
        t = (this.getHeight() - headerText.getMeasuredHeight() - DensityUtils.dpToPx(10)) / 2;
        r = l + headerText.getMeasuredWidth();
        b = t + headerText.getMeasuredHeight();

        // The select-icon variables are reused to right-align the action label 24dp from the edge,
        // on the same top line as the title.
        l_select = this.getWidth() - DensityUtils.dpToPx(24) - headerAction.getMeasuredWidth();
        r_select = l_select + headerAction.getMeasuredWidth();
        b_select = t + headerAction.getMeasuredHeight();
        headerText.layout(l, t, r, b);
        headerAction.layout(l_select, t, r_select, b_select);

    }

    public void setIcon(int resid) {
        // Both setIcon overloads set the icon as the view background, which is stretched to the
        // 42dp box.
        icon.setBackgroundResource(resid);
    }

    public void setIcon(Drawable drawable) {
        icon.setBackgroundDrawable(drawable);
    }

    public void setPkgIcon(String path) {
        AppIconLoader.loadIcon(icon, path);
    }

    public void setWebIcon(String url) {
        try {
            // The image is cached in memory and on disk, with a placeholder shown while it loads;
            // an exception triggers one more identical attempt, and a second failure is only
            // logged.
            ImageOptions options = new ImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).placeholder(R.drawable.change_nothing).build();
            WebImageLoader.getInstance().displayImage(url, icon, options);
        } catch (Exception e) {
            TransferLog.logInfo("setWebIcon", "[ImageLoader][Exception]"+ e);
            try {
                ImageOptions options = new ImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).placeholder(R.drawable.change_nothing).build();
                WebImageLoader.getInstance().displayImage(url, icon, options);
            } catch (Exception e2) {
                TransferLog.logInfo("setWebIcon", "[ImageLoader][Exception][innerError]"+ e2);
            }
        }
        // A non-empty URL hides the selection and data controls; an empty or null one shows the
        // select icon and shows the data button only when showProgress and root backup are both
        // on, leaving the strip's visibility unchanged in that case.
        if (!TextUtils.isEmpty(url)) {
            dataButton.setVisibility(View.GONE);
            selectIcon.setVisibility(View.GONE);
            dataBackground.setVisibility(View.GONE);
        } else {
            selectIcon.setVisibility(View.VISIBLE);
            if (TransferSettings.getInstance().showProgress && WifiHelper.isRootBackupEnabled()) {
                dataButton.setVisibility(View.VISIBLE);
            } else {
                dataButton.setVisibility(View.GONE);
                dataBackground.setVisibility(View.GONE);
            }

        }
    }

    public void setName(String name) {
        nameView.setText(name);

    }

    public void setSize(String size) {
        sizeView.setText(size);
    }

    public void setSelect(int resid) {
        selectIcon.setBackgroundResource(resid);
    }

    public void setDataSelect(int resid) {
        dataButton.setBackgroundResource(resid);
    }

    public void setDataVisible(boolean show) {
        // Outside debug mode the data controls are forced hidden whatever show is.
        if (TransferSettings.getInstance().debugMode) {
            dataButton.setVisibility(show ? View.VISIBLE : View.GONE);
            dataBackground.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            dataButton.setVisibility(View.GONE);
            dataBackground.setVisibility(View.GONE);
        }

    }

    public void hideDataBackground() {
        dataBackground.setVisibility(View.GONE);
    }

    public void setInfoVisibility(boolean show) {
        infoIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getPossition() {
        return position;
    }

    public void setPossition(int position) {
        this.position = position;
    }

    public void setHeaderText(String title, String action) {
        // An empty or null title restores every item view, data controls included, regardless of
        // the settings checks made elsewhere; a non-empty title hides them and shows the title
        // with a fixed action label.
        if (TextUtils.isEmpty(title)) {
            icon.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
            infoIcon.setVisibility(View.VISIBLE);
            selectIcon.setVisibility(View.VISIBLE);
            dataButton.setVisibility(View.VISIBLE);
            dataBackground.setVisibility(View.VISIBLE);

            headerText.setVisibility(View.GONE);
            headerAction.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);
            infoIcon.setVisibility(View.GONE);
            selectIcon.setVisibility(View.GONE);
            dataButton.setVisibility(View.GONE);
            dataBackground.setVisibility(View.GONE);

            headerText.setText(title);
            headerAction.setText("全不选");

            headerText.setVisibility(View.VISIBLE);
            headerAction.setVisibility(View.VISIBLE);
        }
    }

}
