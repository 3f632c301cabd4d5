/*
 * Arranges children in a fixed number of equal-size cells, filled row by row. onMeasure and
 * onLayout each derive the cell size from the grid's own size minus the gaps, so the grid's size
 * decides the cells. updateLayoutSize works the other way, sizing the grid from a given cell size
 * through its layout params. Children can come from an Adapter2 through setGridAdapter.
 * setOnItemClickListener must follow that call, since it attaches listeners to the children the
 * adapter added, by position.
 */
package com.qihoo.modulation.view.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import beltaza.ResourceIds;

public class GridLayout extends ViewGroup {
    private final String TAG = "GridLayout";

    //列数
    private int columnNum = 1;

    //列间距
    private int rowMargin = 0;

    //行间距
    private int columnMargin = 0;

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        if(attrs != null){
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, ResourceIds.styleable.GridLayout);
            // columnNum defaults to 1 and must stay at least 1, because every size calculation in
            // this class divides by it.
            columnNum = typedArray.getInteger(ResourceIds.styleable.GridLayout_columnNum, 1);                       //列数
            // rowMargin is the horizontal gap between adjacent columns and columnMargin the
            // vertical gap between rows. Both are read as plain integers and used directly as
            // pixels, with no unit conversion.
            rowMargin = typedArray.getInteger(ResourceIds.styleable.GridLayout_rowMargin, 0);                       //列间距
            columnMargin = typedArray.getInteger(ResourceIds.styleable.GridLayout_columnMargin, 0);                 //行间距
        }
    }

    /**
     * Sizes the grid from a cell size by writing its existing layout params; nothing changes when
     * the grid has none yet. Example: 7 children, 3 columns, cells 100x50, rowMargin 10 and
     * columnMargin 8 give 3 rows, width 3*100+2*10=320 and height 3*50+2*8=166.
     */
    public void updateLayoutSize(int childCount, int columnNum, int childWidth, int childHeight, int rowMargin, int columnMargin) {
        this.columnNum = columnNum;
        // Holds the number of rows, rounded up so that a partly filled last row still counts.
        int columnCount = 0;

        if (childCount % this.columnNum == 0) {
            columnCount = childCount / this.columnNum;
        } else {
            columnCount = childCount / this.columnNum + 1;
        }

        this.rowMargin = rowMargin;
        this.columnMargin = columnMargin;

        int totalPxWidth = columnNum * childWidth + rowMargin * (columnNum - 1);
        int totalPxHeight = columnCount * childHeight + (columnCount - 1) * columnMargin;

        ViewGroup.LayoutParams lp = getLayoutParams();

        if(lp!=null){
            lp.width = totalPxWidth;
            lp.height = totalPxHeight;
            // Assigning the params back requests a new layout with the computed size.
            setLayoutParams(lp);
        }
    }

    /**
     * 列间距
     */
    public void setRowMargin(int rowMargin) {
        this.rowMargin = rowMargin;
    }

    /**
     * 行间距
     */
    public void setColumnMargin(int columnMargin) {
        this.columnMargin = columnMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Both branches start from the size the parent's spec allows; when there are children,
            // that size is then split into cells.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int selfHeight = getMeasuredHeight();
            int selfWidth = getMeasuredWidth();

            int columnCount = 0;

            if (count % columnNum == 0) {
                columnCount = count / columnNum;
            } else {
                columnCount = count / columnNum + 1;
            }

            // Pixels left over from the integer division stay unused. For example, width 320,
            // rowMargin 10 and 3 columns give (320-20)/3=100.
            int childWidth = (selfWidth-rowMargin*(columnNum - 1)) / columnNum;
            int childHeight = (selfHeight-columnMargin*(columnCount-1)) / columnCount;

            // Every child is forced to exactly the cell size, whatever it asks for.
            measureChildren(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));

            setMeasuredDimension(selfWidth, selfHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int selfHeight = b - t;
        int selfWidth = r - l;

        int count = getChildCount();

        if (count == 0) {
            return;
        } else {
            int paddingTop = 0;
            int columnCount = 0;

            if (count % columnNum == 0) {
                columnCount = count / columnNum;
            } else {
                columnCount = count / columnNum + 1;
            }

            // Same cell arithmetic as onMeasure, but from the bounds actually assigned, so the
            // cells match those bounds even if the measured size differed.
            int childWidth = (selfWidth-rowMargin*(columnNum - 1)) / columnNum;
            int childHeight = (selfHeight-columnMargin*(columnCount-1)) / columnCount;

            for (int i = 0, rowCount = columnCount; i < rowCount; i++) {
                int paddingLeft = 0;
                for (int j = 0; j < columnNum; j++) {
                    // Child index i*columnNum+j fills each row left to right. Indices past the
                    // last child return null and are skipped, which leaves the last row partly
                    // empty.
                    View child = getChildAt(i * columnNum + j);

                    if (child == null) {
                        continue;
                    }

                    // Each column starts one cell plus one gap further right; with cells of 100
                    // and a gap of 10, column 2 starts at 220. Positions ignore padding.
                    paddingLeft = j * childWidth + j * rowMargin;
                    child.layout(paddingLeft, paddingTop, paddingLeft + childWidth, paddingTop + childHeight);
                }
                // The next row starts one cell height plus the row gap lower.
                paddingTop += childHeight + columnMargin;
            }
        }
    }

    private Adapter2 adapter;
    /**
     * Appends one view per adapter position, in order. Existing children are kept, so a child's
     * index equals its adapter position only when the grid starts empty.
     */
    public void setGridAdapter(Adapter2 adapter) {
        this.adapter = adapter;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i);
            addView(view);
        }
    }

    /**
     * Gives child i a listener that reports position i. Does nothing without an adapter or a
     * listener, so it has no effect if called before setGridAdapter.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (adapter != null && listener != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                View view = getChildAt(i);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position);
                    }
                });
            }
        }
    }
    /**
     * Supplies the item count and the view for each position to setGridAdapter.
     */
    public static interface Adapter2 {
        public int getCount();
        public View getView(int position);
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
