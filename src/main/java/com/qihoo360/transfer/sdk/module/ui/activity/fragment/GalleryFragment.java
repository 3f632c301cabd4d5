/*
 * Lets the user pick images on two levels: a one-column list of albums (MediaFolder) and a
 * three-column grid of one album's images. viewType records which level is shown. openAlbum swaps
 * in a new adapter for the grid; showGalleryView swaps back and stores the grid's selected count
 * in the album. Each album's selection lives in its selected flag plus depth, its count of
 * selected images, which countSelectedImages, openAlbum and saveSelectedItems read. The album list
 * comes from the TransferFacade data source through LoadAlbumsTask and is kept in
 * AppSettings.imageList across instances; saveSelectedItems sends the chosen images to
 * SendDataCenter under the IMAGE category.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.FileBrowserActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.adapter.GalleryFragmentAdapter;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;
import com.qiku.android.app.QKAlertDialog;

import java.util.ArrayList;
import java.util.List;

import beltaza.AbstractGalleryAdapter;
import beltaza.AppContext;
import beltaza.AppSettings;
import beltaza.DebugFlags;
import beltaza.ImageItem;
import beltaza.ImageScanner;
import beltaza.MediaFolder;
import beltaza.SelectableItem;
import beltaza.SendDataCenter;
import beltaza.StorageManager2;
import beltaza.TransferFacade;
import beltaza.TransferLog;

public class GalleryFragment extends AbsFileListFragment
{

	/**
	 * Replaced on every switch between levels, so it always belongs to the list now shown.
	 */
	private GalleryFragmentAdapter adapter;

    public ViewType viewType = ViewType.Gallery_Type;

	/**
	 * The album list; it is only replaced while the album level is shown, never by a single
	 * album's images.
	 */
	private List<SelectableItem> items;

	/**
	 * The album open in the grid; null while albums are shown.
	 */
	private MediaFolder openedAlbum;

	/**
	 * Never set to true here, so onDestroy always saves the album list.
	 */
	private boolean isRestored = false;

	/**
	 * Position of the last opened album, or -1 when none is open.
	 */
	private int selectedPosition = -1;
	
	private int albumCounter = 0;
	
	/**
	 * Consulted by isSelectionMode only while albums are shown.
	 */
	public boolean selectionMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		items = AppSettings.getInstance().imageList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// One column for the album list; openAlbum switches to three.
		setColumnCount(1);
		// items comes from AppSettings in onCreate and may be null.
		if (items == null || items.size() == 0)
		{
			new LoadAlbumsTask(this).execute();
		}
		else
		{
			setDisplayedItems(items);
		}

		return view;
	}

	@Override
	public void onDetach()
	{
		// With this cleared, onSelectionCountChanged stops reporting to the activity.
		attachedActivity = null;
		selectedPosition = -1;
		super.onDetach();
	}

	@Override
	public void onDestroy()
	{
		if (isRestored == false)
		{
			// Saves items, not the adapter's list, which may hold one album's images.
			AppSettings.getInstance().imageList = items;
		}
		// A failure in destroy is only logged, so super.onDestroy still runs.
		try
		{
			adapter.destroy();
		}
		catch (Exception e)
		{
			TransferLog.logException("Send", "galleryAdapter destory Exception", e);
		}
		super.onDestroy();
	}

	/**
	 * Does nothing while albums are already shown. With imageSelected, the open album takes the
	 * grid's selected count as its depth and is marked selected when that count is above 0.
	 * Example: 3 of 10 images picked gives depth 3, selected true.
	 */
	public void showGalleryView(boolean imageSelected)
	{
		if (viewType != ViewType.Gallery_Type)
		{
			if (imageSelected)
			{

				openedAlbum.depth = adapter.getSelectedCount();
				openedAlbum.setSelected(openedAlbum.depth > 0);
			}
			viewType = ViewType.Gallery_Type;
			adapter = new GalleryFragmentAdapter(getActivity(), this);
			// Computed after depth is updated, so the total includes the album just closed.
			adapter.setSelectedCount(countSelectedImages());
			setListAdapter(adapter);
			setColumnCount(1);

			// With no album list, it is loaded again in the background.
			if (items == null)
			{
				new LoadAlbumsTask(this).execute();
			}
			else
			{
				if (adapter != null)
				{
					adapter.setItems(items);
				}
			}

			openedAlbum = null;
			((FileBrowserActivity) getActivity())
					.onItemCountChanged(R.string.select_finish);
			selectedPosition = -1;

		}
	}

	/**
	 * Sums depth over selected albums; other item types are skipped. Example: selected albums with
	 * depths 3 and 2, plus an unselected one with depth 5, give 5.
	 */
	public int countSelectedImages()
	{
		int imageCount = 0;
		if (items != null)
		{
			for (SelectableItem item : items)
			{
				MediaFolder album;
				try
				{
					album = (MediaFolder) item;

					if (album.isSelected())
					{
						imageCount += album.depth;
					}
				}
				catch (ClassCastException ex)
				{
					continue;
				}
			}
		}
		return imageCount;
	}

	/**
	 * Counts every image in every album, selected or not.
	 */
	public int countAllImages()
	{
		int imageCount = 0;
		if (items != null)
		{
			for (SelectableItem item : items)
			{
				MediaFolder album;
				try
				{
					album = (MediaFolder) item;
					imageCount += album.getChildren().size();
				}
				catch (ClassCastException ex)
				{
					continue;
				}

			}
		}
		return imageCount;
	}

	/**
	 * Counts selected entries in the adapter now shown, so in the grid this counts images.
	 */
	private int countSelectedItems()
	{
		int count = 0;
		List<SelectableItem> items = adapter.getItems();

		if (items != null)
		{
			for (SelectableItem item : items)
			{
				if (item.isSelected())
				{
					count++;
				}
			}
		}
		return count;
	}

	private int countItems()
	{

		List<SelectableItem> items = adapter.getItems();
		int count = (items == null) ? 0 : items.size();
		return count;
	}

	/**
	 * In the grid, one image is toggled and only the clicked cell's check icon is redrawn. At the
	 * album level, the clicked album opens; an item that isn't a MediaFolder is ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (viewType == ViewType.Album_Type)
		{
			ImageView indicatorView = (ImageView) view
					.findViewById(R.id.category_img_select);
			if (adapter != null)
			{
				SelectableItem item = adapter.getItemAt(position);
				item.setSelected(!item.isSelected());
				if (item.isSelected())
				{
					adapter.incrementSelectedCount();
				}
				else
				{
					adapter.decrementSelectedCount();
				}

				indicatorView.setImageResource(item.isSelected() ? R.drawable.explorer_blue_selected : R.drawable.explorer_blue_unselected);
				adapter.notifySelectionListener(false);
			}

		}
		else
		{
			selectedPosition = position;
			ImageView indicatorView = (ImageView) view
					.findViewById(R.id.category_img_select);
			SelectableItem item = adapter.getItemAt(position);

			try
			{
				openAlbum((MediaFolder) item);
			}
			catch (ClassCastException ex)
			{
			}
		}
	}

	/**
	 * The grid's starting mode follows the album: unselected gives None; depth equal to the image
	 * count gives All; anything else gives Part with the adapter count set to depth. Example: 10
	 * images with depth 10 gives All, with depth 4 gives Part and count 4.
	 */
	private void openAlbum(MediaFolder album)
	{
		viewType = ViewType.Album_Type;
		adapter = new GalleryFragmentAdapter(getActivity(), this);

		setListAdapter(adapter);
		setColumnCount(3);

		openedAlbum = album;

		GalleryFragmentAdapter.SeletMode selType = GalleryFragmentAdapter.SeletMode.None;

		if (!album.isSelected())
		{
			selType = GalleryFragmentAdapter.SeletMode.None;
		}
		else if (album.depth == album.getChildren().size())
		{
			selType = GalleryFragmentAdapter.SeletMode.All;
		}
		else
		{
			selType = GalleryFragmentAdapter.SeletMode.Part;
			adapter.setSelectedCount(album.depth);
		}

		adapter.setAlbumItems(album.getChildren(), selType);
		((FileBrowserActivity) getActivity()).onItemCountChanged(R.string.ok);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		// do nothing, just suppress the default behaviour
		return true;
	}


	class LoadAlbumsTask extends AsyncTask<Void, Void, List<SelectableItem>>
	{

		private GalleryFragment fragment;

		public LoadAlbumsTask(GalleryFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		protected List<SelectableItem> doInBackground(Void... params)
		{
			Context ctx = AppContext.get().getApplicationContext();

			List<MediaFolder> albums = TransferFacade.getInstance()
					.getDataSource().queryImageFolders(ctx);

			List<SelectableItem> items = new ArrayList<SelectableItem>();
			// Copied because a List<MediaFolder> can't be returned as a List<SelectableItem>.
			for (MediaFolder album : albums)
			{
				items.add(album);
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<SelectableItem> result)
		{
			super.onPostExecute(result);
			// Goes through setItems, so a load finishing in selection mode also applies the
			// automatic selection.
			fragment.setItems(result);
		}
	}
	
	@Override
	public AbstractGalleryAdapter createAdapter(Context context,
			Fragment hostFragment)
	{
		adapter = new GalleryFragmentAdapter(getActivity(), this);
		return adapter;
	}
	
	@Override
	public void exitSelectionMode()
	{
		adapter.deselectAll();
		AppSettings.getInstance().imageAllSelected = false;
		// Clears the flag that isSelectionMode reports while albums are shown.
		selectionMode = false;
	}
	
	/**
	 * Shows the album list and, in selection mode, applies the automatic selection and sets the
	 * adapter count to countAllImages.
	 */
	public void setItems(List<SelectableItem> items)
	{
		setDisplayedItems(items);
		if (isSelectionMode())
		{
			enterSelectionMode();
			adapter.setSelectedCount(countAllImages());
		}
	}
	
	/**
	 * Ignored while an album is open, so a finishing load neither replaces the grid nor changes
	 * items.
	 */
	private void setDisplayedItems(List<SelectableItem> items)
	{
		if (viewType == ViewType.Gallery_Type)
		{
			adapter.setItems(items);
			this.items = items;
		}
	}
	
	
	@Override
	public void enterSelectionMode()
	{
		if (viewType == ViewType.Gallery_Type)
		{
			// Uses the loaded items, falling back to AppSettings.imageList. Every item must be
			// a MediaFolder, since this cast has no catch.
			if (items == null)
			{
				items = AppSettings.getInstance().imageList;
			}
			int totalChildNum = 0;
			// app albums are taken whole, WhatsApp images are left out,
			// elsewhere only images larger than 50 KB are selected
			for (SelectableItem item : items)
			{
				MediaFolder album = (MediaFolder) item;
				// Every album is reset first, so depth counts only images chosen in this pass.
				album.setSelected(false);
				album.depth = 0;

				boolean isAppAlbum = ImageScanner
						.markAppAlbum(album);
				if (isAppAlbum)
				{
					album.setSelected(true);
					List<SelectableItem> childs = album
							.getChildren();

					int c = childs.size();
					for (int i = 0; i < c; i++)
					{
						childs.get(i).setSelected(true);
						album.depth++;

						totalChildNum++;
					}
					continue;
				}

				// The album's path field is compared without regard to case.
				if (album.path
						.equalsIgnoreCase("WhatsApp Images"))
				{
					album.setSelected(false);
					List<SelectableItem> childs = album
							.getChildren();

					int c = childs.size();
					for (int i = 0; i < c; i++)
					{
						childs.get(i).setSelected(false);
					}
				}
				else
				{

					List<SelectableItem> childs = album
							.getChildren();

					int c = childs.size();
					for (int i = 0; i < c; i++)
					{
						SelectableItem child = childs.get(i);
						// Example: a 40 KB image (40960 bytes, at most 51200) stays unselected; a
						// 60 KB one is selected, raises depth by 1 and marks its album selected.
						if (child.getSize() > 50 * 1024)
						{

							child.setSelected(true);
							album.depth++;
							album.setSelected(true);

							totalChildNum++;
						}
						else
						{
							child.setSelected(false);
						}
					}
				}
			}

			adapter.setItems(items);
			adapter.setSelectedCount(totalChildNum);
			adapter.notifyDataSetChanged();

			AppSettings.getInstance().imageAllSelected = true;

			// The confirm button only closes the dialog. Touches outside are ignored, so only a
			// cancel, such as the back key, calls StorageManager2.deleteExportFiles.
			QKAlertDialog.Builder builder = new QKAlertDialog.Builder(
					getActivity());
			builder.setTitle(getString(R.string.sms_send_dialog_prompt));

			builder.setMessage(getString(R.string.delete_laji_image));
			builder.setPositiveButton(R.string.confirm_tips,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,
								int which)
						{

						}
					});
			QKAlertDialog alertDlg = builder.create();
			alertDlg.setCanceledOnTouchOutside(false);
			alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog) {
					StorageManager2.deleteExportFiles();
				}
			});
			alertDlg.show();
		}
		else
		{
			// In the grid, every image of the open album is selected through the adapter.
			adapter.selectAll();
			AppSettings.getInstance().imageAllSelected = true;
		}
		
		selectionMode = true;
	}
	
	@Override
	public boolean isSelectionMode()
	{
		// At the album level the fragment's own flag decides; in the grid the superclass does.
		if (viewType == ViewType.Gallery_Type){
			return selectionMode;
		}
		
		return super.isSelectionMode();
	}

	@Override
	public void onSelectionCountChanged(int selectedItemCount)
	{
		// Nothing is reported before attachment or after onDetach clears it.
		if (attachedActivity != null)
		{
			// In the grid, every image selected reports true; an empty grid reports false.
			// Example: 6 of 6 gives true, 5 of 6 false. At the album level the report is
			// selectionMode and the total number of selected images.
			if (viewType == ViewType.Album_Type)
			{
				int selectedNum = countSelectedItems();
				int countOfItems = countItems();
				if (countOfItems == 0)
				{
					((FileBrowserActivity) attachedActivity).onListSelectChange(
							selectedNum == countOfItems ? false : true,
							selectedNum);
				}
				else
				{
					((FileBrowserActivity) attachedActivity).onListSelectChange(
							selectedNum == countOfItems ? true : false,
							selectedNum);
				}
			}
			else
			{
				int selectedNum = countSelectedImages();
				int countOfImages = countAllImages();

				((FileBrowserActivity) attachedActivity).onListSelectChange(
						selectionMode,
						selectedNum);
			}

		}
	}
	
	/**
	 * An album whose depth equals its image count sends every image without checking flags;
	 * otherwise only flagged images go. Example: depth 2 of 5 sends the 2 flagged images and adds
	 * their sizes. With nothing chosen, the IMAGE category is removed so earlier choices don't
	 * stay.
	 */
	@Override
	public void saveSelectedItems()
	{
		ArrayList<SelectableItem> itemList = new ArrayList<SelectableItem>();
		
		long totalSize = 0;
		
		if (items != null)
		{
			for (SelectableItem item : items)
			{
				MediaFolder album;
				try
				{
					album = (MediaFolder) item;
					if (album.depth > 0 && album.isSelected())
					{
						List<SelectableItem> childs = album
								.getChildren();
						if (album.depth == childs.size())
						{
							itemList.addAll(childs);
							
							for(SelectableItem child : childs){
								totalSize += child.getSize();
							}
						}
						else
						{
							for (SelectableItem child : childs)
							{
								if (child.isSelected())
								{
									itemList.add(child);
									totalSize += child.getSize();
								}
							}

						}
					}
				}
				catch (ClassCastException ex)
				{
					continue;
				}
			}

			for (SelectableItem selectableItem : itemList)
			{
				// With DebugFlags.DEBUG on, every collected item must be an ImageItem, since this
				// cast has no catch.
				if (DebugFlags.DEBUG)
				{
					TransferLog.logWarn("Selectable",
							"Selectable Image=>"
									+ ((ImageItem) selectableItem).path);

				}
			}

		}

		if (itemList.size() > 0)
		{
			SendDataCenter.getInstance().addData(
					MimeTypeUtils.MimeType.Category.IMAGE, itemList);
			SendDataCenter.getInstance().setSize(
					MimeTypeUtils.MimeType.Category.IMAGE, totalSize);
		}
		else
		{
			SendDataCenter.getInstance().removeCategory(
					MimeTypeUtils.MimeType.Category.IMAGE);
		}
	}

	/**
	 * Which level is shown: the album list or one album's grid.
	 */
	public enum ViewType
	{
		Gallery_Type, Album_Type
	}
}
