/*
 * Shows each AppInfo2 in a grid as an XUIListViewAppItem instead of the base gallery layout and
 * ViewHolder. Each cell gets a name, a file size, a selection icon and a data-selection icon. Icon
 * choice and visibility of the data control depend on TransferSettings.exported. A tap on the data
 * control forwards the package name and position to the AppItemClickListener.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.fragment.AppFragment;
import com.qihoo360.transfer.sdk.module.ui.view.XUIListViewAppItem;

import java.io.File;

public class AppGridAdapter extends AbstractGalleryAdapter{
	public static String defaultText = "";
	private Context context2 = null;
	protected AppItemClickListener itemClickListener = null;
	private LayoutInflater inflater2 ;
	private GridView gridView;
	private AppFragment fragment;
	
	public interface AppItemClickListener{
		public void onAppItemClick(String pkg, int position);
	}
	
	public AppGridAdapter(final Context context, AppFragment fragment, GridView gridView) {
		super(context);
		context2 = context;
		inflater2 = LayoutInflater.from(context2);
		this.gridView = gridView;
		this.fragment = fragment;
	}
	
	/**
	 * Left empty because this class's getView replaces the base getView, which is the only caller.
	 */
	@Override
	public void bindViewHolder(int position, ViewHolder holder) {
	}
	

	@Override
	public int getCount() {
		
		return super.getCount();
	}
	
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
	    // Every item in the list must be an AppInfo2 for this cast to work.
	    final AppInfo2 item = (AppInfo2) super.getItemAt(position);  
		XUIListViewAppItem tagitem;
		if (arg1 == null ) {
			tagitem = new XUIListViewAppItem(context2);
		}else{
			// A recycled view is reused as-is; only views this method returned are expected here.
			tagitem = (XUIListViewAppItem)arg1;
		}

		  tagitem.setHeaderText(null, "1");
		  String label = item.label;
		  File file = new File(item.publicSourceDir);
		  // When the label is empty and the APK file exists, the file name is used instead.
		  if (TextUtils.isEmpty(label) && file.exists()) {
			  label = file.getName();
		  }
		  String varstr = FileUtils2.formatFileSize(file.length(),2);
		  tagitem.setSize(varstr);
		  tagitem.setName(label);			
		  if (TransferSettings.getInstance().exported) {
			  tagitem.setSelect(item.isSelected() ? R.drawable.explorer_orange_selected : R.drawable.explorer_blue_unselected);
		  } else {
			  tagitem.setSelect(item.isSelected() ? R.drawable.explorer_blue_selected : R.drawable.explorer_blue_unselected);
		  }
		  tagitem.setPkgName(item.packageName);
		  tagitem.setPossition(position);
		  tagitem.setDataClickListener(new XUIListViewAppItem.OnDataClickListener(){
			 @Override
			 public void onDataClick(String pkg, int position) {
				 if(itemClickListener != null)
					 itemClickListener.onAppItemClick(pkg, position);
			 }
		  });
		  // Data selection is shown only for selected apps when not exporting. Otherwise ignored
		  // is cleared, which stops getSelectedAppItems from adding that app's dataSize.
		  if(item.isSelected() && !TransferSettings.getInstance().exported) {
			  tagitem.setDataSelect(item.ignored ? R.drawable.explorer_blue_selected:R.drawable.explorer_blue_unselected );
		  }else {
			  item.ignored = false;
			  tagitem.setDataSelect(R.drawable.explorer_blue_unselected);
		  }
		  try {
			  tagitem.setInfoVisibility(false);
		  } catch (Exception e) {

		  }
		  tagitem.setPkgIcon(item.packageName);

		  tagitem.setDataVisible(TransferSettings.getInstance().exported == false);
		  // The tag is the package name, not a SelectableItem.
		  tagitem.setTag(item.packageName);
		 return tagitem;
	}
	
	public void setItemClickListener(AppItemClickListener listener) {
		itemClickListener = listener;
	}
}
