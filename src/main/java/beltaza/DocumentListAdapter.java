package beltaza;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qihoo360.transfer.R;

/**
 * The document picker's rows: name and size of each DocumentItem, and whether it is selected.
 * Selection changes go to callback.
 */
public class DocumentListAdapter extends AbstractGalleryAdapter {

	public DocumentListAdapter(Context context, Fragment fragment, SelectionListener callback) {
		super(context);
		setListener(callback);
	}

	@Override
	public void bindViewHolder(int position, ViewHolder holder) {
		DocumentItem item = (DocumentItem) getItemAt(position);
		holder.image.setImageResource(R.drawable.imagecheck_ebook);
		holder.videoIcon.setVisibility(View.GONE);
		holder.title.setText(item.getName());
		holder.picCount.setText(FileSizeUtils.formatSize(item.getSize()));
		holder.selectIcon.setImageResource(item.isSelected() ? R.drawable.explorer_blue_selected
				: R.drawable.explorer_blue_unselected);
	}
}
