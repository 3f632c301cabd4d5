/*
 * List adapter that draws template items through containers. ContainerFactory picks the view type
 * and creates a container for each template's container id. Each row is a ContainerBase,
 * initialised when created and updated on every bind. The list is held by reference, so setItems
 * shares the caller's list.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.view.ContainerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版数据适配器
 */
public class TemplateAdapter extends BaseAdapter {

    private final Context context;
    private List<TemplateBase> items = new ArrayList<>();

    public TemplateAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TemplateBase> items) {
        this.items = items;
    }

    /**
     * With no current list, the given list itself is adopted; otherwise its items are appended
     * into the current list. Neither setItems nor addItems calls notifyDataSetChanged.
     */
    public void addItems(List<TemplateBase> items) {
        if(this.items != null) {
            this.items.addAll(items);
        } else {
            setItems(items);
        }
    }

    public List<TemplateBase> getItems() {
        return items;
    }

    /**
     * Returns null for a null list or an out-of-range position instead of throwing.
     */
    public TemplateBase getTemplate(int position) {
        try {
            if(items != null) {
                return items.get(position);
            }
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return ContainerFactory.getViewType(this.items.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return ContainerFactory.getContainerTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TemplateBase template = items.get(position);
        View containerView = convertView;

        // A recycled convertView skips initView and only receives updateView; a new container is
        // initialised before its first update.
        if(containerView == null){
            containerView = ContainerFactory.createContainer(context, template.containerid, this);
            if(containerView != null) {
                ((ContainerBase)containerView).initView(template);
            }
        }

        if(containerView != null) {
            ((ContainerBase)containerView).updateView(template);
        }

        return containerView;
    }

    /**
     * Scans from the end and removes only the first match found, which is the last item with that
     * unique_id. notifyDataSetChanged runs whenever the list was non-empty, even if nothing
     * matched.
     */
    public void removeById(String id) {
        if(getCount() > 0) {
            for(int i = getCount() - 1; i >= 0; i--) {
                TemplateBase item = items.get(i);

                if(item != null) {
                    String item_id = item.unique_id;
                    if (!TextUtils.isEmpty(item_id) && item_id.equals(id)) {
                        items.remove(i);
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }
}
