/*
 * ListView adapter that leaves view types and view creation to a ContainerResolver. Each item gets
 * the type id the resolver reports. New containers are built for the item's class and bound once,
 * and every getView refreshes the container with the current item. The count stays 0 until a
 * resolver is set, so no views are requested before then.
 */
package beltaza;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo360.transfer.sdk.module.modulation.core.Container;

import java.util.ArrayList;
import java.util.List;

public class ModulationAdapter extends BaseAdapter {

	private Context context;
	
	/** 业务组件解析器 */
	private ContainerResolver containerResolver;
	/** 业务数据项(数据集) */
	private List<ModulationItem> items = new ArrayList<ModulationItem>();
	
	public ModulationAdapter(Context context) {
		this.context = context;
	}
	
	public void setContainerResolver(ContainerResolver containerResolver) {
		this.containerResolver = containerResolver;
	}
	
	public void setItems(List<ModulationItem> items) {
		// Does not notify; callers must call notifyDataSetChanged for the list to redraw.
		this.items = items;
	}
	
	public List<ModulationItem> getItems() {
		return this.items;
	}
	
	@Override
	public int getCount() {
		int cont = 0;
		if(containerResolver != null && items != null){
			cont = items.size();
		}
		return cont;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return containerResolver.getItemType(items.get(position));
	}
	
	@Override
	public int getViewTypeCount() {
		return containerResolver.getTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModulationItem item = items.get(position);
		Container container = null;
		if(convertView != null){
			// ListView passes back only views of the same type as this position, so a recycled
			// container fits the item's class.
			container = (Container) convertView;
		}else{
			container = containerResolver.createContainer(context, item.getClass());
			container.setContainerDefine(containerResolver);
			// bindModel runs only for a new container; refreshModel runs on every call, including
			// for recycled views.
			container.bindModel(item);
		}
		container.refreshModel(item);
		return container;
	}

}
