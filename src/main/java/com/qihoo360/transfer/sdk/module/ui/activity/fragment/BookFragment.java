/*
 * Shows the device's documents as a selectable list and passes the chosen ones to SendDataCenter.
 * When AppSettings.documentList holds nothing, LoadDocumentsTask queries DocumentScanner off the
 * main thread and setFileList installs the result; otherwise the saved list is shown again with
 * its selections. Entries waiting in the static scannedFiles list are merged on onResume: a
 * message to refreshHandler runs processScanResults on the handler's thread. onCreate reads the
 * list from AppSettings, setFileList and onDestroy write it back, so the next instance starts from
 * the same items.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendChooseDataActivity;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import beltaza.AbstractGalleryAdapter;
import beltaza.AppContext;
import beltaza.AppSettings;
import beltaza.DocumentItem;
import beltaza.DocumentListAdapter;
import beltaza.DocumentScanner;
import beltaza.ProcessingToast;
import beltaza.ScannedFile;
import beltaza.SelectableItem;
import beltaza.SendDataCenter;
import beltaza.StorageConstants;

/**
 * Document picker. The list shown here is also kept in AppSettings.documentList, which onCreate reads
 * back, so a later instance starts from the same items and selections.
 */
public class BookFragment extends AbsFileListFragment
{

	/**
	 * Set by createAdapter; onDestroy, setFileList and saveSelectedItems all assume it is
	 * non-null.
	 */
	private DocumentListAdapter fileAdapter;

	/**
	 * Read from AppSettings.documentList in onCreate and onResume and written back by setFileList,
	 * so it and the setting refer to the same list.
	 */
	private List<SelectableItem> fileList;

	/**
	 * Never changed here, so restoring a saved list in onCreateView resets the adapter's selected
	 * count to 0.
	 */
	private int viewIndex = 0;

	/**
	 * Never set to true here, so onDestroy always saves the adapter's items.
	 */
	private boolean isRestored = false;

	/**
	 * Null until onCreateView finds it; LoadDocumentsTask starts it spinning and setFileList stops
	 * and hides it.
	 */
	private ImageView loadingIndicator = null;

	/**
	 * The only message code that makes refreshHandler merge scan results.
	 */
	private int refreshMessageId = 1001;
	
	/**
	 * Static, so every instance shares one list. Each onCreate replaces it with a new empty list, and
	 * processScanResults empties it after merging.
	 */
	private static ArrayList<ScannedFile> scannedFiles;
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. The progress toast is hidden for every message, whatever its code.
	 */
	Handler refreshHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == refreshMessageId){
				processScanResults();
			}
			
			ProcessingToast.getInstance().hide();
		};
		
	};
	
	private String searchKeyword = "";

	private String rootDirectory = "/";

	private String currentDirectory = "/";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fileList = AppSettings.getInstance().documentList;

		// This setup call is made only when no saved list exists and
		// SendChooseDataActivity.documentCount is 0.
		if ((fileList == null || fileList.size() <= 0)
				&& SendChooseDataActivity.documentCount == 0)
		{
			setRootPath(7, "/NetdiskLocalRootPath");
		}

		// Replacing the shared list here drops any entries left by an earlier instance.
		scannedFiles = new ArrayList<ScannedFile>();
	}

	/**
	 * Merges scannedFiles into fileList, which must be non-null; onResume makes sure of that
	 * before posting. Example: a scanned path already in the list is marked selected and not added
	 * again; a new path whose lowercased name holds no export name is added as a selected
	 * DocumentItem of size 0; a name holding one is skipped and counted for the toast.
	 */
	private void processScanResults()
	{
		int exportFailCount = 0;
		for (ScannedFile scannedFile : scannedFiles)
		{
			boolean existed = false;
			for (SelectableItem item : fileList)
			{
				// Paths must match exactly; the first matching item is the only one selected.
				if ((item).getPath().equals(scannedFile.getPath()))
				{
					(item).setSelected(true);
					existed = true;
					break;
				}
			}

			// files whose name matches an export name are skipped and counted
			boolean res = true;
			for (Iterator<String> iter = StorageConstants.exportFileNameSet
					.iterator(); iter.hasNext();)
			{
				final String ext = iter.next();
				// The name is lowercased before the contains check, so an export name only matches
				// when it is itself lower case; an empty name never matches.
				if (scannedFile != null
						&& scannedFile.getName().toLowerCase().length() > 0
						&& scannedFile.getName().toLowerCase().contains(ext))
				{
					res = false;
					exportFailCount++;
					break;
				}
			}
			// A file already in the list stays selected even when its name matches an export name;
			// it is only kept from being added twice.
			if (res && existed==false)
			{
				DocumentItem dcmi = new DocumentItem();
				dcmi.setExt("oo");
				dcmi.setPath(scannedFile.getPath());
				dcmi.setName(scannedFile.getName());
				dcmi.setSelected(true);
				dcmi.setUpdateTime(scannedFile.getTime());
				dcmi.setSize(0L);

				fileList.add(dcmi);
			}
		}

		// One toast reports how many files were skipped, formatted into the string resource.
		if (exportFailCount > 0)
		{
			Toast.makeText(
					AppContext.get().getApplicationContext(),
					String.format(
							AppContext.get().getString(
									R.string.activity_book_fragment_no_doc_tips),
							exportFailCount), Toast.LENGTH_SHORT).show();
		}

		// Pushes the merged list to the adapter and AppSettings and hides the spinner.
		setFileList(fileList);

		// Emptied so a later onResume doesn't merge the same entries again.
		scannedFiles.clear();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reread because another instance may have replaced the saved list since onCreate.
		fileList = AppSettings.getInstance().documentList;

		if (scannedFiles != null && scannedFiles.size() > 0)
		{
			if (fileList == null)
			{
				fileList = new ArrayList<SelectableItem>();
			}

			ProcessingToast.getInstance().show(getActivity(),
					R.string.coolcloud_netdisk_toast_processing_task, false);
			// The message is queued, so the merge runs after onResume returns; the toast shown
			// above stays until the handler hides it.
			refreshHandler.sendEmptyMessage(refreshMessageId);
		}
		
		// Redraws the inherited listAdapter once, 1.5 seconds after each resume.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		}, 1500);
	}

	@Override
	public void onDestroy()
	{
		if (isRestored == false)
		{
			// Saved before the superclass call so the next onCreate sees the current items.
			AppSettings.getInstance().documentList = fileAdapter.getItems();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.explorer_fragment_book, container,
				false);
		initListView(inflater);

		LinearLayout fileExplorerLayout = (LinearLayout) rootView
				.findViewById(R.id.file_explorer);
		// An empty listener still makes the layout clickable, so taps on it are consumed there.
		fileExplorerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		rootView.setBackgroundColor(Color.WHITE);

		loadingIndicator = (ImageView) rootView.findViewById(R.id.iv_gallery_gridview_loading);
		// Nothing saved: load in the background. Otherwise show the saved items, which already
		// carry their selection flags.
		if (fileList == null || fileList.size() == 0)
		{
			new LoadDocumentsTask(this).execute();
		}
		else
		{
			fileAdapter.setSelectedCount(viewIndex);
			fileAdapter.setItems(fileList);
			fileAdapter.notifyDataSetChanged();

		}

		// Selection mode selects every item again each time the view is rebuilt.
		if (isSelectionMode())
		{
			enterSelectionMode();
		}
		return rootView;
	}

	@Override
	public AbstractGalleryAdapter createAdapter(Context context, Fragment hostFragment)
	{
		fileAdapter = new DocumentListAdapter(context, this, adapterCallback);
		return fileAdapter;
	}

	/**
	 * Called with the loaded list by LoadDocumentsTask and with the merged list by
	 * processScanResults; it also ends the loading spinner.
	 */
	public void setFileList(List<SelectableItem> fileList)
	{
		this.fileList = fileList;
		fileAdapter.setItems(fileList);
		AppSettings.getInstance().documentList = fileList;

		if(loadingIndicator != null){
			loadingIndicator.clearAnimation();
	    	loadingIndicator.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Does nothing before createAdapter has run; otherwise it also clears the all-selected flag in
	 * AppSettings.
	 */
	@Override
	public void exitSelectionMode()
	{
		if (fileAdapter != null)
		{
			fileAdapter.deselectAll();
			AppSettings.getInstance().documentAllSelected = false;
		}
	}

	@Override
	public void enterSelectionMode()
	{
		if (fileAdapter != null)
		{
			fileAdapter.selectAll();
			AppSettings.getInstance().documentAllSelected = true;
		}
	}

	/**
	 * Toggles one item and moves the adapter's count by one. Example: clicking an unselected item
	 * at a count of 2 gives 3; clicking it again gives 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

		if (fileAdapter != null)
		{
			SelectableItem item = fileAdapter.getItemAt(position);
			item.setSelected(!item.isSelected());
			if (item.isSelected())
			{
				fileAdapter.incrementSelectedCount();
			}
			else
			{
				fileAdapter.decrementSelectedCount();
			}
			fileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		// Returning false leaves the long click unconsumed.
		return false;
	}

	/**
	 * Only clears the all-selected flag. Example: 4 of 5 selected gives false; 5 of 5 leaves the
	 * flag as it was.
	 */
	@Override
	public void onSelectionCountChanged(int selectedItemCount)
	{
		super.onSelectionCountChanged(selectedItemCount);
		if (fileList != null && selectedItemCount != fileList.size())
		{
			AppSettings.getInstance().documentAllSelected = false;
		}
	}

	class LoadDocumentsTask extends AsyncTask<Void, Void, List<SelectableItem>>
	{

		private BookFragment fragment;

		public LoadDocumentsTask(BookFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		protected List<SelectableItem> doInBackground(Void... params)
		{
			// Runs on a background thread. The items are copied because an ArrayList<DocumentItem>
			// can't be returned as a List<SelectableItem>.
			ArrayList<DocumentItem> list = DocumentScanner.queryDocuments(AppContext
					.get().getApplicationContext().getContentResolver()); 

			List<SelectableItem> items = new ArrayList<SelectableItem>();
			for (DocumentItem item : list)
			{
				items.add(item);
			}
			return items;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if(loadingIndicator != null){
				// Turns the image around its own centre once a second, without end, until
				// setFileList clears the animation.
				RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,  
		                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(1000);
				animation.setRepeatMode(Animation.RESTART);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setInterpolator(new LinearInterpolator());
		    	loadingIndicator.startAnimation(animation);
		    	loadingIndicator.setVisibility(View.VISIBLE);
			}
			
		}
		@Override
		protected void onPostExecute(List<SelectableItem> result)
		{
			super.onPostExecute(result);
			// Runs on the main thread, so the adapter can be updated here.
			this.fragment.setFileList(result);
		}
	}

	/**
	 * Hands the selected documents and the size the adapter reports for them to SendDataCenter
	 * under the DOCUMENT category.
	 */
	@Override
	public void saveSelectedItems()
	{
		ArrayList<SelectableItem> list = fileAdapter.getSelectedDocItems();
		
		SendDataCenter.getInstance().addData(
				MimeTypeUtils.MimeType.Category.DOCUMENT, list);
		SendDataCenter.getInstance().setSize(
				MimeTypeUtils.MimeType.Category.DOCUMENT,
				fileAdapter.getSelectedSize());
	}
	
	private  void setRootPath(int functionId ,String filePath){
	}

}
