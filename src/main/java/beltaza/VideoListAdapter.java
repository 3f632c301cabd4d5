package beltaza;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

/**
 * The video picker's rows: thumbnail, name and size of each VideoItem, and whether it is selected.
 */
public class VideoListAdapter extends AbstractGalleryAdapter {

	public VideoListAdapter(Context context, Fragment fragment) {
		super(context);
	}

	@Override
	public void bindViewHolder(int position, ViewHolder holder) {
		VideoItem item = (VideoItem) getItemAt(position);
		holder.image.setImageResource(R.drawable.imagecheck_video);
		if (context instanceof Activity) {
			holder.image.loadImage(item.getPath(), (Activity) context, MimeTypeUtils.MimeType.Category.VIDEO, 96, 96,
					R.drawable.imagecheck_video);
		}
		holder.videoIcon.setVisibility(View.VISIBLE);
		holder.title.setText(item.displayName);
		holder.picCount.setText(FileSizeUtils.formatSize(item.getSize()));
		holder.selectIcon.setImageResource(item.isSelected() ? R.drawable.explorer_blue_selected
				: R.drawable.explorer_blue_unselected);
	}
}
