package beltaza;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.qihoo360.transfer.R;

/**
 * The music picker's rows: name and size of each AudioItem, and whether it is selected.
 */
public class AudioListAdapter extends AbstractGalleryAdapter {

	public AudioListAdapter(Context context, Fragment fragment, GridView gridView) {
		super(context);
	}

	@Override
	public void bindViewHolder(int position, ViewHolder holder) {
		AudioItem item = (AudioItem) getItemAt(position);
		holder.image.setImageResource(R.drawable.imagecheck_music);
		holder.videoIcon.setVisibility(View.GONE);
		holder.title.setText(item.getDisplayName());
		holder.picCount.setText(FileSizeUtils.formatSize(item.getSize()));
		holder.selectIcon.setImageResource(item.isSelected() ? R.drawable.explorer_blue_selected
				: R.drawable.explorer_blue_unselected);
	}
}
