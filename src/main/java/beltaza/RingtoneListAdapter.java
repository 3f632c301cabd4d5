package beltaza;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qihoo360.transfer.R;

/**
 * The ringtone picker's rows: file name and size of each MediaItem, and whether it is selected.
 */
public class RingtoneListAdapter extends AbstractGalleryAdapter {

	public RingtoneListAdapter(Context context, Fragment fragment) {
		super(context);
	}

	@Override
	public void bindViewHolder(int position, ViewHolder holder) {
		MediaItem item = (MediaItem) getItemAt(position);
		holder.image.setImageResource(R.drawable.imagecheck_music);
		holder.videoIcon.setVisibility(View.GONE);
		holder.title.setText(FileUtils2.getFileName(item.getData()));
		holder.picCount.setText(FileSizeUtils.formatSize(item.getSize()));
		holder.selectIcon.setImageResource(item.isSelected() ? R.drawable.explorer_blue_selected
				: R.drawable.explorer_blue_unselected);
	}
}
