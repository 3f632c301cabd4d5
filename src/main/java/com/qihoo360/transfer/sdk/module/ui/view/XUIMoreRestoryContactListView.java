/*
 * Lists contact rows built from a title, size text and tag. addItem creates an
 * XUIMoreRestoryContactItem for each entry and keeps it as the data model. The adapter copies each
 * stored item's title, size and tag into a new or recycled row view. Clicks on those rows reach
 * OnContactClickListener. Nothing appears until bindAdapter attaches the adapter; items added
 * earlier show once it is called.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class XUIMoreRestoryContactListView extends ListView {
    private Context context = null;
    /**
     * The model is a list of item views; the rows ListView draws are separate views filled from
     * them.
     */
    private List<XUIMoreRestoryContactItem> items = new ArrayList<XUIMoreRestoryContactItem>();
    protected OnContactClickListener listener = null;
    private ContactAdapter adapter = new ContactAdapter();

    public XUIMoreRestoryContactListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public XUIMoreRestoryContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    private void init() {
    }

    /**
     * The constructors don't attach the adapter, so this must be called before the list shows
     * anything.
     */
    public void bindAdapter() {
        setAdapter(adapter);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public XUIMoreRestoryContactItem getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void addItem(String title, String size, String type, Object tag) {
        XUIMoreRestoryContactItem item = new XUIMoreRestoryContactItem(context);
        item.setTitle(title);
        item.setSize(size);
        item.setTag(tag);
        item.setListener(new XUIMoreRestoryContactItem.OnItemClickListener() {
            @Override
            public void onItemClick(XUIMoreRestoryContactItem item) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored and cause no redraw.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public interface OnContactClickListener {
        public void onItemClick(XUIMoreRestoryContactItem item);
    }

    class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            XUIMoreRestoryContactItem itemView = null;
            if (view == null) {
                itemView = new XUIMoreRestoryContactItem(context);
                view = itemView;
            } else {
                itemView = (XUIMoreRestoryContactItem) view;
            }

            if (itemView != null) {
                // getTitle and getSize return the view's text as a string, never null, so the null
                // checks in the setters don't block the copy.
                itemView.setTitle(items.get(i).getTitle());
                itemView.setSize(items.get(i).getSize());
                itemView.setTag(items.get(i).getTag());
                // Set again on every bind. The callback receives the displayed row, not the stored
                // item, so callers should identify the contact through the copied tag.
                itemView.setListener(new XUIMoreRestoryContactItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(XUIMoreRestoryContactItem item) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            }
            return view;
        }
    }
}
