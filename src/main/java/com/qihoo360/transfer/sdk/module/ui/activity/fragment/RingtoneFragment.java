/*
 * Shows ringtones as a selectable list. When AppSettings.ringtoneList holds nothing,
 * LoadRingtonesTask reads them through AudioRingtones off the main thread and setRingtoneList
 * shows them and stores them in AppSettings; otherwise the saved items come back with their
 * selections. Clicks toggle single items, and select all or clear all also set the ringtone
 * all-selected flag in AppSettings. onDestroy writes the adapter's items back for the next
 * instance.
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

import java.util.ArrayList;
import java.util.List;

import beltaza.AbstractGalleryAdapter;
import beltaza.AppContext;
import beltaza.AppSettings;
import beltaza.AudioRingtones;
import beltaza.MediaItem;
import beltaza.RingtoneListAdapter;
import beltaza.SelectableItem;

/**
 * Ringtone picker. Its items are kept in AppSettings.ringtoneList and read back by the next onCreate.
 */
public class RingtoneFragment extends AbsFileListFragment 
{
	/**
	 * Never changed, so a restored list starts with a selected count of 0.
	 */
	private int initialSelectedCount = 0;

	private RingtoneListAdapter adapter;
	
	/**
	 * Read once in onCreate; setRingtoneList does not update it.
	 */
	private List<SelectableItem> ringtones;
	
	/**
	 * Never set to true here, so onDestroy always saves.
	 */
	private boolean isRestored = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ringtones = AppSettings.getInstance().ringtoneList;
	}

	@Override
	public void onDestroy()
	{
		if (isRestored == false)
		{
			// Saved before the superclass call, from the adapter's current items.
			AppSettings.getInstance().ringtoneList = adapter.getItems();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// A saved list is shown at once; otherwise it is loaded in the background.
		if (ringtones != null && ringtones.size() != 0)
		{
			adapter.setSelectedCount(initialSelectedCount);
			adapter.setItems(ringtones);
			adapter.notifyDataSetChanged();
		}
		else
		{
			new LoadRingtonesTask(this).execute();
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
		adapter = new RingtoneListAdapter(context, this);
		return adapter;
	}

	/**
	 * Called from LoadRingtonesTask.onPostExecute on the main thread.
	 */
	public void setRingtoneList(List<SelectableItem> ringtoneList)
	{
		adapter.setItems(ringtoneList);
		AppSettings.getInstance().ringtoneList = ringtoneList;
	}

	/**
	 * Toggles one item and moves the adapter's count by one in the same direction.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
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

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning true consumes the long click.
		return true;
	}

	@Override
	public void exitSelectionMode()
	{
		if (adapter != null)
		{
			adapter.deselectAll();
			
			AppSettings.getInstance().ringtoneAllSelected = false;
		}
	}

	@Override
	public void enterSelectionMode()
	{
		if (adapter != null)
		{
			adapter.selectAll();
			AppSettings.getInstance().ringtoneAllSelected = true;
		}
	}

	@Override
	public void onSelectionCountChanged(int selectedItemCount)
	{
		super.onSelectionCountChanged(selectedItemCount);
		// Only clears the all-selected flag; a count that equals the list size leaves it as it
		// was.
		if (ringtones != null && selectedItemCount != ringtones.size())
		{
			AppSettings.getInstance().ringtoneAllSelected = false;
		}
	}

	class LoadRingtonesTask extends AsyncTask<Void, Void, List<SelectableItem>>
	{

		private RingtoneFragment fragment;

		public LoadRingtonesTask(RingtoneFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		protected List<SelectableItem> doInBackground(Void... params)
		{
			Context ctx = AppContext.get().getApplicationContext();

			// Runs on a background thread; copied because an ArrayList<MediaItem> can't be
			// returned as a List<SelectableItem>.
			ArrayList<MediaItem> list = AudioRingtones
					.getRingtoneList(ctx);

			List<SelectableItem> items = new ArrayList<SelectableItem>();
			for (MediaItem item : list)
			{
				items.add(item);
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<SelectableItem> result)
		{
			super.onPostExecute(result);
			this.fragment.setRingtoneList(result);
		}
	}

	@Override
	public void saveSelectedItems()
	{
	}
}
