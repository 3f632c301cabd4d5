package com.qihoo360.transfer.sdk.module.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.List;

import beltaza.AbstractGalleryAdapter;
import beltaza.MediaFolder;
import beltaza.SelectableItem;

/**
 * The gallery picker's rows: albums (MediaFolder) with their selected and total image counts, or
 * the images of one open album.
 */
public class GalleryFragmentAdapter extends AbstractGalleryAdapter {

	/**
	 * How an album's images start when the album is opened.
	 */
	public enum SeletMode {
		None, All, Part
	}

	public GalleryFragmentAdapter(Context context, Fragment fragment) {
		super(context);
	}

	/**
	 * None clears every image, All selects every image, Part keeps each image's own flag.
	 */
	public void setAlbumItems(List<SelectableItem> images, SeletMode mode) {
		if (mode != SeletMode.Part) {
			for (SelectableItem image : images) {
				image.setSelected(mode == SeletMode.All);
			}
			selectedCount = mode == SeletMode.All ? images.size() : 0;
		}
		setItems(images);
	}

	@Override
	public void bindViewHolder(int position, ViewHolder holder) {
		SelectableItem item = getItemAt(position);
		String imagePath = item.getPath();
		if (item instanceof MediaFolder) {
			MediaFolder album = (MediaFolder) item;
			holder.title.setText(album.path);
			holder.picCount.setText(album.depth + "/" + album.getChildren().size());
			imagePath = album.getChildren().isEmpty() ? null : album.getChildren().get(0).getPath();
		} else {
			holder.title.setText("");
			holder.picCount.setText("");
		}
		holder.image.setImageResource(R.drawable.explorer_default_fileicon);
		if (imagePath != null && context instanceof Activity) {
			holder.image.loadImage(imagePath, (Activity) context, MimeTypeUtils.MimeType.Category.IMAGE, 96, 96,
					true, R.drawable.explorer_default_fileicon);
		}
		holder.videoIcon.setVisibility(View.GONE);
		holder.selectIcon.setImageResource(item.isSelected() ? R.drawable.explorer_blue_selected
				: R.drawable.explorer_blue_unselected);
	}

	/**
	 * Lets go of the rows; the list itself stays with its owner.
	 */
	public void destroy() {
		items = null;
	}
}
