/*
 * Provides a base adapter for lists and grids of SelectableItem objects. It holds the item list
 * and a selection count that click toggles and select-all keep in step. Each notifyDataSetChanged
 * also reports that count to the optional SelectionListener. getView inflates the gallery item
 * layout once per recycled view, caches its child views in a ViewHolder tag and leaves binding to
 * subclasses. The getSelected*Items methods collect the selected items and recompute the byte
 * total that getSelectedSize returns, so getSelectedSize reflects the most recent of those calls.
 */
package beltaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.view.AsynLoadImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base gallery adapter that keeps the selection flag on each SelectableItem item, along with a
 * running selected count and size. Subclasses fill the shared ViewHolder.
 */
public abstract class AbstractGalleryAdapter extends BaseAdapter {	
	
	public Context context;
	
	/**
	 * setItems and updateItems replace this reference with the caller's list.
	 */
	public List<SelectableItem> items = new ArrayList<SelectableItem>();
	
	public LayoutInflater inflater = null;
	
	// 选中项数量
	public int selectedCount = 0;
	
	/**
	 * Only setAllSelected writes this flag, so toggling single items leaves it unchanged.
	 */
	public boolean allSelected = false;
	
	private SelectionListener listener;
	
	/**
	 * Only the getSelected*Items methods set this value; each call recounts it from zero.
	 */
	private long selectedSize=0;
	
	public AbstractGalleryAdapter(Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(context);
	}
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	public List<SelectableItem> getItems() {
		return items;
	}
	
	/**
	 * The current selectedCount is kept and pushed to the listener, not recounted from the new
	 * list; updateItems does exactly the same.
	 */
	public void setItems(List<SelectableItem> items) {		
		this.items = items;			
		notifyDataSetChanged();
	}
	
	public void updateItems(List<SelectableItem> items) {
		this.items = items;	
		notifyDataSetChanged();
	}
		
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return (items == null ? 0 : items.size());
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	/**
	 * Returns null for a null list or an index outside 0..size-1; for example, index 5 on a
	 * five-item list gives null.
	 */
	public SelectableItem getItemAt(int index) {
		if(items != null && index >= 0 && index < items.size()) {
			return items.get(index);
		} 
		return null;
	}
    
	/**
	 * Neither this nor decrementSelectedCount notifies, so the listener only sees the change at
	 * the next notifyDataSetChanged or notifySelectionListener.
	 */
	public void incrementSelectedCount(){
		selectedCount++;
	}
	
	public void decrementSelectedCount(){
		selectedCount--;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.explorer_share_gallery_item, null);
			holder.image = (AsynLoadImageView)convertView.findViewById(R.id.gallery_img);
			holder.title = (TextView)convertView.findViewById(R.id.gallery_title);
			holder.picCount = (TextView)convertView.findViewById(R.id.pic_count);
			holder.selectIcon = (ImageView)convertView.findViewById(R.id.category_img_select);
			holder.selectFrame = (FrameLayout)convertView.findViewById(R.id.fl_category_img_select);
			holder.videoIcon = (ImageView)convertView.findViewById(R.id.video_icon);
			// The holder stored as the tag lets recycled views skip the findViewById lookups.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Binding runs for new and recycled views alike, so a subclass must set every holder field
		// each time or old content stays visible.
		bindViewHolder(position, holder);	
		return convertView;
	}
	
	public abstract void bindViewHolder(int position, ViewHolder holder);
	
	public void onItemSelected(int position) {
		
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}
	
	public static class ViewHolder {
		public AsynLoadImageView image;
		public TextView title;
		public TextView picCount;
		public ImageView videoIcon;
		public ImageView selectIcon;
		public FrameLayout selectFrame;		 
	}

	/**
	 * 点击切换数据项的选中状态
	 */
	public class ItemClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view) {			
			// Only views tagged with a SelectableItem are handled; clicks on views with any other
			// tag do nothing.
			Object obj = view.getTag();
			if(obj != null && obj instanceof SelectableItem){
				SelectableItem item = (SelectableItem)obj;
				item.setSelected(!item.isSelected());
				if(item.isSelected()) {
					// The count follows the new state: an unselected item that becomes selected
					// adds 1, and a selected one that is cleared subtracts 1.
					selectedCount++;
				} else {
					selectedCount--;
				}

				notifyDataSetChanged();
			}
		}
    }

	/**
	 * Sets the flag on every item, then sets the count to the list size or to zero; for example,
	 * 12 items selected gives selectedCount 12.
	 */
	public void setAllSelected(boolean selected) {
		if(items != null) {
			for(SelectableItem item : items) {
				item.setSelected(selected);
			}
		}
		if(selected) {
			allSelected = selected;
			selectedCount = items.size();
		} else {
			allSelected = selected;
			selectedCount = 0;
		}
		notifyDataSetChanged();
	}
	
	public void selectAll() {
		setAllSelected(true);
	}
	
	public void deselectAll() {
		setAllSelected(false);
	}
	
	public ArrayList<SelectableItem> getSelectedItems() {
		ArrayList<SelectableItem> selectedlistItems = new ArrayList<SelectableItem>();
		// Reset before the walk so the total covers only this call's selection.
		selectedSize = 0;
		for(SelectableItem item : items){
			if(item.isSelected()){
				selectedSize+=item.getSize();
				selectedlistItems.add(item);
			}
		}
		return selectedlistItems;
	}
	
	public ArrayList<SelectableItem> getSelectedAppItems() {
		ArrayList<SelectableItem> selectedlistItems = new ArrayList<SelectableItem>();
		selectedSize = 0;
		try {
			for(SelectableItem item : items){
				if(item.isSelected()){
					selectedSize+=item.getSize();
					selectedlistItems.add(item);
					// When ignored is set on an app, its dataSize is added too; for example, size
					// 10 MB plus dataSize 4 MB gives 14 MB. A non-AppInfo2 item throws here after
					// it was already counted, and the catch returns the list built so far.
					AppInfo2 appinfo = (AppInfo2)item;
					if(null!=appinfo&&appinfo.ignored){
						selectedSize+=appinfo.dataSize;
					}
				}
			}
		} catch (Exception e) {
			TransferLog.logInfo("AppFragement", "[getSeletedListFromApp][Exception]" +e);			
		}

		return selectedlistItems;
	}
	
	public ArrayList<SelectableItem> getSelectedDocItems() {
		ArrayList<SelectableItem> selectedlistItems = new ArrayList<SelectableItem>();
		selectedSize = 0;
		// Reset on every call, then set to true when any selected document's extension equals
		// "oo".
		TransferSettings.getInstance().cancelRequested=false;		
		try {
			for(SelectableItem item : items){
				if(item.isSelected()){
					String ext = ((DocumentItem)item).getExt();
					if ("oo".equals(ext)){
						TransferSettings.getInstance().cancelRequested=true;
					}
					
					selectedSize+=item.getSize();
					selectedlistItems.add(item);
				}
			}
		} catch (Exception e) {
			TransferLog.logInfo("DocFragement", "[getSeletedListFromDoc][Exception]" +e);			
		}
		
		return selectedlistItems;
	}
	
	public long getSelectedSize(){
			return selectedSize;
	}
	
	/**
	 * Reports the same count as notifyDataSetChanged but does not redraw.
	 */
	public void notifySelectionListener(boolean fromCheckAll) {
		if(listener != null) {
			listener.onSelectionChanged(selectedCount);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The listener is told before super redraws the list.
		if (listener != null) {
			listener.onSelectionChanged(selectedCount);
		}
		super.notifyDataSetChanged();
	}

	public int getSelectedCount() {		
		return selectedCount;
	}
	
	public void setSelectedCount(int selectedCount) {
		
		// Overwrites the count without notifying the listener.
		this.selectedCount = selectedCount;
	}
	
	public interface SelectionListener {		
		void onSelectionChanged(int selectedCount);
	}	
	
}
