/*
 * Shows audio files so the user can pick them for sending. The list comes from the AppSettings
 * cache at onCreate. When that cache is empty, onCreateView starts AudioLoadTask, which queries
 * the media provider in the background and hands the result to setFileList on the main thread.
 * Selection lives on the items and in the adapter's count. commitSelection gives the selected
 * items and their total size to SendDataCenter, and onDestroy writes the adapter items back to the
 * cache.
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

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.ArrayList;
import java.util.List;

import beltaza.AbstractGalleryAdapter;
import beltaza.AudioListAdapter;
import beltaza.AppContext;
import beltaza.AppSettings;
import beltaza.TransferFacade;
import beltaza.AudioItem;
import beltaza.SelectableItem;
import beltaza.SendDataCenter;

public class AudioFragment extends AbsFileListFragment {

	/**
	 * Only read in onCreateView, where it is passed as the adapter's selected count.
	 */
	private int scrollPosition = 0;
	private List<SelectableItem> audioList;
	/**
	 * When true, onDestroy leaves the cached AppSettings list untouched.
	 */
	private boolean skipSave = false;
	private AudioListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioList = AppSettings.getInstance().audioList;
	}

	@Override
	public void onDestroy() {
		if (!skipSave) {
			// Saves the adapter items, with their selection, as the cache the next instance reads.
			AppSettings.getInstance().audioList = adapter
					.getItems();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.explorer_fragment_music, container,
				false);
		initViews(inflater);

		// A null or empty cache starts a fresh query; otherwise the cached items, with their
		// selection, are reused.
		if (this.audioList == null || this.audioList.size() == 0) {
			new AudioLoadTask(this).execute();
		} else {
			this.adapter.setSelectedCount(this.scrollPosition);
			this.adapter.setItems(this.audioList);
			this.adapter.notifyDataSetChanged();
		}

		if (shouldSelectAll()) { // 选中全部
			selectAll();
		}
		return this.rootView;
	}

	@Override
	public void deselectAll() {
		if (this.adapter != null) {
			this.adapter.deselectAll();
			AppSettings.getInstance().allAudioSelected = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.adapter != null) {
			SelectableItem item = adapter.getItemAt(position);
			// Toggles the tapped item and moves the adapter's count by one to match.
			item.setSelected(!item.isSelected());
			if (item.isSelected()) {
				this.adapter.incrementSelectedCount();
			} else {
				this.adapter.decrementSelectedCount();
			}

			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns false, so the long press is not consumed.
		return false;
	}

	@Override
	public AbstractGalleryAdapter createAdapter(Context context, Fragment fragment) {
		this.adapter = new AudioListAdapter(context, this, listView);
		return this.adapter;
	}

	public void setFileList(List<SelectableItem> files) {
		// Stores the list in shared settings so onDestroy and later instances see it. The audioList
		// field is updated as well.
		this.audioList = files;
		this.adapter.setItems(files);
		AppSettings.getInstance().audioList = files;
	}

	@Override
	public void selectAll() {
		if (this.adapter != null) {
			this.adapter.selectAll();
			AppSettings.getInstance().allAudioSelected = true;
		}
	}

	@Override
	public void onSelectedCountChanged(int count) {
		super.onSelectedCountChanged(count);
		// Any count other than the list size clears the shared all-selected flag.
		if (this.audioList != null && count != this.audioList.size()) {
			AppSettings.getInstance().allAudioSelected = false;
		}
	}

	@Override
	public void commitSelection() {
		ArrayList<SelectableItem> audios = adapter
				.getSelectedItems();
		SendDataCenter.getInstance().addData(MimeTypeUtils.MimeType.Category.AUDIO, audios);
		SendDataCenter.getInstance().setSize(MimeTypeUtils.MimeType.Category.AUDIO,
				adapter.getSelectedSize());
	}

	/**
	 * Holds a reference to the fragment for the task's lifetime and delivers the result through
	 * it.
	 */
	class AudioLoadTask extends AsyncTask<Void, Void, List<SelectableItem>> {
		private AudioFragment fragment;

		public AudioLoadTask(AudioFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected List<SelectableItem> doInBackground(Void... params) {
			ArrayList<AudioItem> elements = TransferFacade
					.getInstance().getMediaProvider()
					.getAudioList(AppContext.getContext().getApplicationContext());
			List<SelectableItem> list = new ArrayList<SelectableItem>();
			for (AudioItem element : elements) {
				// Each fresh item starts unselected, so a new query carries over no selection.
				element.setSelected(false);
				list.add(element);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SelectableItem> value) {
			super.onPostExecute(value);
			fragment.setFileList(value);
		}
	}
}
