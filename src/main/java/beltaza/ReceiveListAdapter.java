package beltaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.ArrayList;

/**
 * One row per received category: its title and size/offset, as the receive list holds them.
 * The choice mode belongs to the list view that shows it.
 */
public class ReceiveListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TransferFileInfo> items;
    private int layoutId;

    public ReceiveListAdapter(Context context, ArrayList<TransferFileInfo> items, int layoutId, int choiceMode) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        TransferFileInfo item = items.get(position);
        ((TextView) convertView.findViewById(R.id.text1)).setText(MimeTypeUtils.MimeType.getTitle(context, item.category));
        ((TextView) convertView.findViewById(R.id.text2)).setText(item.size + "/" + item.offset);
        return convertView;
    }
}
