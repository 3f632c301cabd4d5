/*
 * Lists transfer results as XUITransferFinishedItem rows. addItem builds one full item view per
 * entry and keeps it in items as the data model. The inner adapter copies icon, title, size and
 * result from those model items onto the row views it creates or recycles. Row taps are forwarded
 * to the list's own listener. bindAdapter must be called to attach the adapter; addItem notifies
 * it of changes.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo360.transfer.R;

import java.util.ArrayList;
import java.util.List;

import beltaza.CacheMap;

public class XUITransferFinishedListView extends ListView {

    private Context context = null;

    /**
     * These items act as data holders only; getView never returns them, and the displayed rows are
     * separate views.
     */
    private List<XUITransferFinishedItem> items = new ArrayList<XUITransferFinishedItem>();
    private CacheMap<String, Boolean> resultMap = new CacheMap<>();

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            XUITransferFinishedItem item;

            if (convertView == null) {
                item = new XUITransferFinishedItem(context);
                convertView = item;

            } else
                item = (XUITransferFinishedItem) convertView;

            if (item != null) {
                item.setIcon(items.get(position).getIcon());
                item.setTitle(items.get(position).getTitle());
                item.setSize(items.get(position).getSize());
                item.setResult(items.get(position).getResult());

                // A new listener is set on each bind. The item it reports is the displayed row,
                // not the model entry in items.
                item.setListener(new XUITransferFinishedItem.ItemClickListener() {

                    @Override
                    public void onItemClick(XUITransferFinishedItem item) {
                        // The list's listener is read when the tap happens, so a later setListener
                        // still takes effect for rows already shown.
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    private ItemAdapter adapter = new ItemAdapter();

    public static interface ItemClickListener {
        public void onItemClick(XUITransferFinishedItem item);
    }

    protected ItemClickListener listener = null;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public XUITransferFinishedListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public XUITransferFinishedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
    }

    /**
     * The list stays empty until this runs, but addItem before it still fills items.
     */
    public void bindAdapter() {
        setAdapter(adapter);
    }

    public int getItemCount() {
        return items.size();
    }

    public XUITransferFinishedItem getItemAt(int pos) {
        // An out-of-range position returns null instead of throwing.
        return (pos >= 0 && pos < items.size()) ? items.get(pos) : null;
    }

    public void addItem(boolean result, String title, String size, boolean transferResult) {
        XUITransferFinishedItem item = new XUITransferFinishedItem(context);
        // result only picks the success or error icon; transferResult is stored separately through
        // setResult.
        item.setIcon(result ? R.drawable.transfer_result_success : R.drawable.transfer_result_error);
        item.setTitle(title);
        item.setSize(size);
        item.setResult(transferResult);

        item.setListener(new XUITransferFinishedItem.ItemClickListener() {

            @Override
            public void onItemClick(XUITransferFinishedItem item) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        items.add(item);
        // Tells the attached list to re-read the count and rebuild its rows.
        adapter.notifyDataSetChanged();
    }
}
