/*
 * Shows videos as a selectable list and passes the chosen ones to SendDataCenter. When
 * AppSettings.videoList holds nothing, LoadVideosTask queries the TransferFacade data source off
 * the main thread and setVideoList shows the result and stores it in AppSettings; otherwise the
 * saved items come back with their selections. Clicks toggle single items, and select all or clear
 * all also set the video all-selected flag in AppSettings. onDestroy writes the adapter's items
 * back for the next instance.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.ArrayList;
import java.util.List;

import beltaza.AbstractGalleryAdapter;
import beltaza.AppContext;
import beltaza.AppSettings;
import beltaza.SelectableItem;
import beltaza.SendDataCenter;
import beltaza.TransferFacade;
import beltaza.VideoItem;
import beltaza.VideoListAdapter;

/**
 * Video picker. Its items are kept in AppSettings.videoList and read back by the next onCreate.
 */
public class VideoFragment extends AbsFileListFragment
{
	/**
	 * Never changed, so a restored list starts with a selected count of 0.
	 */
	private int initialSelectedCount = 0;

	private VideoListAdapter adapter;
	
	/**
	 * Read once in onCreate; setVideoList does not update it.
	 */
	private List<SelectableItem> videos;
	
	/**
	 * Never set to true here, so onDestroy always saves.
	 */
	private boolean isRestored = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		videos = AppSettings.getInstance().videoList;
	}

	@Override
	public void onDestroy()
	{
		if (isRestored == false)
		{
			// Saved before the superclass call, from the adapter's current items.
			AppSettings.getInstance().videoList = adapter.getItems();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// A saved list is shown at once; otherwise it is loaded in the background.
		if (videos != null && videos.size() != 0)
		{
			adapter.setSelectedCount(initialSelectedCount);
			adapter.setItems(videos);
			adapter.notifyDataSetChanged();
		}
		else
		{
			new LoadVideosTask(this).execute();
		}

		if (isSelectionMode())
		{
			enterSelectionMode();
		}
		
		return view;
	}
	
	@Override
	public AbstractGalleryAdapter createAdapter(Context context, Fragment hostFragment)
	{
		adapter = new VideoListAdapter(context, this);
		return adapter;
	}

	/**
	 * Called from LoadVideosTask.onPostExecute on the main thread.
	 */
	public void setVideoList(List<SelectableItem> videoList)
	{
		adapter.setItems(videoList);
		AppSettings.getInstance().videoList = videoList;
	}

	/**
	 * Toggles one item and moves the adapter's count by one. Example: selecting a third video
	 * raises the count from 2 to 3.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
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
			adapter.notifyDataSetChanged();
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		// Returning true consumes the long click.
		return true;
	}

	@Override
	public void exitSelectionMode()
	{
		// Does nothing before createAdapter has run.
		if (adapter != null)
		{
			adapter.deselectAll();
			AppSettings.getInstance().videoAllSelected = false;
		}
	}

	@Override
	public void enterSelectionMode()
	{
		if (adapter != null)
		{
			adapter.selectAll();
			AppSettings.getInstance().videoAllSelected = true;
		}
	}

	class LoadVideosTask extends AsyncTask<Void, Void, List<SelectableItem>>
	{

		private VideoFragment fragment;

		public LoadVideosTask(VideoFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		protected List<SelectableItem> doInBackground(Void... params)
		{
			Context ctx = AppContext.get().getApplicationContext();

			// Runs on a background thread; copied because an ArrayList<VideoItem> can't be
			// returned as a List<SelectableItem>.
			ArrayList<VideoItem> list = TransferFacade.getInstance()
					.getDataSource().queryVideos(ctx, false);

			List<SelectableItem> items = new ArrayList<SelectableItem>();
			for (VideoItem item : list)
			{
				items.add(item);
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<SelectableItem> result)
		{
			super.onPostExecute(result);
			this.fragment.setVideoList(result);
		}
	}

	/**
	 * Hands the selected videos and the size the adapter reports for them to SendDataCenter under
	 * the VIDEO category.
	 */
	@Override
	public void saveSelectedItems()
	{
		ArrayList<SelectableItem> list = adapter.getSelectedItems();
				
		SendDataCenter.getInstance().addData(
				MimeTypeUtils.MimeType.Category.VIDEO, list);
		SendDataCenter.getInstance().setSize(
				MimeTypeUtils.MimeType.Category.VIDEO,
				adapter.getSelectedSize());
	}
}
