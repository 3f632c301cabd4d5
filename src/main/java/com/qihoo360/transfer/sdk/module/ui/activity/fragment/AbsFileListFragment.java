package com.qihoo360.transfer.sdk.module.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.FileBrowserActivity;

import java.util.List;

import beltaza.AbstractGalleryAdapter;
import beltaza.SelectableItem;

/**
 * Base of the pickers that FileBrowserActivity hosts: one grid of items whose adapter the subclass
 * creates, select all / none, and the selection handed to SendDataCenter on leaving.
 */
public abstract class AbsFileListFragment extends Fragment
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	protected View rootView;

	protected GridView listView;

	protected AbstractGalleryAdapter listAdapter;

	/**
	 * The FileBrowserActivity while attached; selection changes are reported to it.
	 */
	protected Activity attachedActivity;

	protected AbstractGalleryAdapter.SelectionListener adapterCallback = new AbstractGalleryAdapter.SelectionListener() {
		@Override
		public void onSelectionChanged(int selectedCount) {
			onSelectedCountChanged(selectedCount);
		}
	};

	public abstract AbstractGalleryAdapter createAdapter(Context context, Fragment fragment);

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attachedActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.explorer_fragment_grid, container, false);
		initViews(inflater);
		return rootView;
	}

	@Override
	public void onDetach() {
		attachedActivity = null;
		super.onDetach();
	}

	/**
	 * Finds the grid in rootView and gives it the subclass's adapter.
	 */
	protected void initViews(LayoutInflater inflater) {
		listView = (GridView) rootView.findViewById(R.id.gallery_gridview);
		setListAdapter(createAdapter(getActivity(), this));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	protected void initListView(LayoutInflater inflater) {
		initViews(inflater);
	}

	public void setListAdapter(AbstractGalleryAdapter adapter) {
		listAdapter = adapter;
		adapter.setListener(adapterCallback);
		listView.setAdapter(adapter);
	}

	public void setColumnCount(int count) {
		listView.setNumColumns(count);
	}

	public void setDisplayMode(int columns) {
		setColumnCount(columns);
	}

	/**
	 * True after select all, until deselect all.
	 */
	public boolean isSelectionMode() {
		return listAdapter != null && listAdapter.allSelected;
	}

	public boolean shouldSelectAll() {
		return isSelectionMode();
	}

	public void enterSelectionMode() {
		selectAll();
	}

	public void selectAll() {
		if (listAdapter != null) {
			listAdapter.selectAll();
		}
	}

	public void exitSelectionMode() {
		deselectAll();
	}

	public void deselectAll() {
		if (listAdapter != null) {
			listAdapter.deselectAll();
		}
	}

	public List<? extends SelectableItem> getSelectedItems() {
		return listAdapter == null ? null : listAdapter.getItems();
	}

	public void saveSelected() {
		saveSelectedItems();
	}

	public void saveSelectedItems() {
		commitSelection();
	}

	public void commitSelection() {
	}

	public void onSelectedCountChanged(int count) {
		onSelectionCountChanged(count);
	}

	public void onSelectionCountChanged(int selectedItemCount) {
		if (attachedActivity != null && listAdapter != null) {
			int all = listAdapter.getCount();
			((FileBrowserActivity) attachedActivity).onListSelectChange(all > 0 && selectedItemCount == all,
					selectedItemCount);
		}
	}
}
