/*
 * Shows installed apps in a grid so the user can pick APKs to send, and lets them back up an app's
 * private data to attach to the transfer. The list starts as the cached AppSettings list in
 * onCreate and is loaded once in the background from onResume. onDestroy writes it back to the
 * cache, and setFileList carries selection state from the cached list over to a fresh load. The
 * adapter's app-click callback starts a backup on a worker thread, which reports through the
 * handler's numbered messages. Meanwhile the static loading flag blocks further backups and item
 * toggles. The flash checkbox drives TransferSettings.flashMode, which hides the app data header
 * and makes commitSelection report a fixed APK size.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;
import com.qiku.android.app.QKAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import beltaza.AbstractGalleryAdapter;
import beltaza.AppGridAdapter;
import beltaza.TransferLog;
import beltaza.SharedPrefsHelper;
import beltaza.AppContext;
import beltaza.DebugFlags;
import beltaza.AppSettings;
import beltaza.TransferSettings;
import beltaza.AppInfoReader;
import beltaza.AppInfo2;
import beltaza.SelectableItem;
import beltaza.AppDataController;
import beltaza.WifiHelper;
import beltaza.SendDataCenter;

/**
 * App列表
 */
public class AppFragment extends AbsFileListFragment {

	/**
	 * Current app items. onCreate points this at the cached AppSettings list without copying it,
	 * so prepending here also changes that cached list until setFileList replaces both.
	 */
	private List<SelectableItem> appList;

	/**
	 * Items prepended into appList when flash mode is turned on, and put back, deselected, by
	 * commitSelection when it is off.
	 */
	private List<SelectableItem> hiddenAppList;

	/**
	 * Cleared on the first onResume so the background load runs only once per instance.
	 */
	private boolean needLoad = true;

	/**
	 * A value above zero skips the background load and is pushed into the adapter's selected count
	 * in onCreateView.
	 */
	private int selectedCount = 0;

	/**
	 * This is static, so it is shared by every instance. onCreate resets it so a new instance
	 * does not start blocked.
	 */
	private static boolean loading = false;
	private CheckBox flashCheckBox;
	/**
	 * Static, so the package last tapped for a data backup outlives this instance.
	 */
	private static String selectedPackage = "";
	private ImageView loadingIcon = null;
	/**
	 * When true, onDestroy leaves the cached AppSettings list untouched.
	 */
	private boolean skipSave = false;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so worker results posted as
	 * 1001 to 1006 update views there. Messages 1001, 1004 and 1005 end the loading state
	 * directly, 1002 and 1003 end it through their toast methods, and 1006 only shows the tips
	 * dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1001:// dataLoaded
				adapter.notifyDataSetChanged();
				hideLoading();
				break;
			case 1002:// notSupport
				showNotSupportToast();
				break;
			case 1003:// dataFailed
				showLoadFailedToast();
				break;
			case 1004:// loadingDone
				hideLoading();
				break;
			case 1005:// noData
				showNoDataToast();
				hideLoading();
				break;
			case 1006:// sendDataTips
				showSendDataTips();
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	private AppGridAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appList = AppSettings.getInstance().appList;
		loading = false;
	}

	@Override
	public void onDestroy() {
		// The adapter is null if no view was created. Otherwise its items, with selection and
		// backup state, become the cache the next instance reads.
		if (!skipSave && adapter != null) {
			AppSettings.getInstance().appList = adapter.getItems();
		}
		super.onDestroy();
	}

	/**
	 * Shows the app data title and divider only when app data is enabled, root backup is available
	 * and flash mode is off; any other combination hides both.
	 */
	private void updateAppDataVisibility() {
		TransferSettings.getInstance();
		if (TransferSettings.appDataEnabled && WifiHelper.isRootBackupEnabled()
				&& !TransferSettings.getInstance().flashMode) {
			rootView.findViewById(R.id.app_data_title).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.app_data_line).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.app_data_title).setVisibility(View.GONE);
			rootView.findViewById(R.id.app_data_line).setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.explorer_fragment_app, container, false);
		initViews(inflater);

		// 默认隐藏Flash图标
		rootView.findViewById(R.id.app_flash).setVisibility(View.GONE);
		flashCheckBox = ((CheckBox) rootView.findViewById(R.id.appflash_checkbox));
		// Unchecking while flashMode is still true clears it and asks for confirmation; that
		// dialog's positive button checks the box again. Unchecking when flashMode is already
		// false only refreshes the header. Checking turns flash mode on and prepends any hidden
		// apps not already listed.
		flashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!flashCheckBox.isChecked()) {
					if (!TransferSettings.getInstance().flashMode) {
						updateAppDataVisibility();
					} else {
						TransferSettings.getInstance().flashMode = false;
						showFlashConfirmDialog();
					}
				} else {
					TransferSettings.getInstance().flashMode = true;
					updateAppDataVisibility();
					if (hiddenAppList != null && hiddenAppList.size() > 0) {
						for (SelectableItem element : hiddenAppList) {
							if (!appList.contains(element)) {
								appList.add(0, element);
							}
						}
					}
				}
				// Runs for every branch, so the adapter also receives hidden apps added by the
				// checked branch.
				adapter.updateItems(appList);
				adapter.notifyDataSetChanged();
			}
		});
		updateAppDataVisibility();

		loadingIcon = (ImageView) rootView
				.findViewById(R.id.iv_gallery_gridview_loading);
		adapter.setItemClickListener(new AppGridAdapter.AppItemClickListener() {
			@Override
			public void onAppItemClick(final String pkgName, final int position) {
				// The static flag is set while a backup runs, and taps are ignored until
				// hideLoading clears it.
				if (loading) {
					return;
				}
				
				// 判断用户是否点过[app分享前须知]
				if (!isSendDataTipShown()) {
					// Shows the tips dialog instead of backing up; after confirming, the user has
					// to tap again.
					handler.sendEmptyMessage(1006);
					return;
				}

				selectedPackage = pkgName;

				TransferLog.logInfo("imgDataSelected", "[pkgName]" + pkgName);
				final AppInfo2 info = (AppInfo2) adapter
						.getItemAt(position);
				// Items with a non-empty title or marked dataUnsupported get no backup and show
				// the not-supported toast.
				if (info.dataUnsupported || !TextUtils.isEmpty(info.title)) {
					handler.sendEmptyMessage(1002);
					return;
				}
				// A size of zero or less means there is nothing to back up, so the no-data toast
				// is shown.
				long datasize = AppDataController.getPackageDataSize(pkgName);
				if (datasize <= 0) {
					handler.sendEmptyMessage(1005);
					return;
				}
				// ignored is set to true after a successful backup. Tapping that item again drops
				// the data size and flag instead of backing up again, and leaves its selection as
				// is.
				if (info.ignored) {
					info.dataSize =0;
					info.ignored =!info.ignored;
					adapter.notifyDataSetChanged();
					return;
				}
				// Set before the worker starts. Each branch of the worker ends with a message
				// whose handling clears it.
				loading = true;
				// Backing up data also selects the app, but only when the tapped package matches
				// the item at that position.
				if (!info.isSelected()
						&& !TextUtils.isEmpty(pkgName)
						&& pkgName.equals(info.packageName)) {
					info.setSelected(true);
					adapter.incrementSelectedCount();
				}
				// flashMode is cleared before unchecking so the checkbox listener takes its quiet
				// branch and shows no confirmation dialog.
				if (TransferSettings.getInstance().flashMode) {
					TransferSettings.getInstance().flashMode = false;
					flashCheckBox.setChecked(false);
				}
				showLoading();
				// Writes its result straight into the shared AppInfo2 item. Sdcard backup is used
				// when the platform version is supported, otherwise root backup, and an empty path
				// counts as failure.
				new Thread() {
					@Override
					public void run() {
						if (WifiHelper.isRootBackupEnabled()) {
							String dataPath = "";
							if (WifiHelper.isVersionSupported()) {
								dataPath = AppDataController
										.backupAppToSdcard(AppContext.getContext(),
												pkgName);
							} else if (WifiHelper.isRootSupported()) {
								dataPath = AppDataController
										.backupDataWithRoot(pkgName);
							} else {
								TransferLog.logInfo("isDataSupport",
										"[Error_Else]");
							}
							if (TextUtils.isEmpty(dataPath)) {
								TransferLog.logInfo("AppFragment",
										"[setDataCheckedListener][dataPath][#####][not Data]");
								info.ignored = false;
								handler.sendEmptyMessage(1003);
							} else {
								info.sdcardDataPath = dataPath;
								File dataFile = new File(dataPath);
								// On success, dataSize becomes the backup file's length in bytes
								// if the file exists, and ignored turns true.
								if (dataFile != null && dataFile.exists()) {
									info.dataSize = dataFile.length();
								}
								info.ignored = true;
								TransferLog.logInfo("AppFragment",
										"[setDataCheckedListener][dataPath][#####]"
												+ dataPath);
								handler.sendEmptyMessage(1001);
							}
						} else {
							TransferLog
									.logInfo("AppFragment",
											"[setDataCheckedListener][dataPath][isNotQikuPriv][#####]");
							info.ignored = false;
							handler.sendEmptyMessage(1002);
						}
					}
				}.start();
			}
		});

		setDisplayMode(1);

		// Restores the cached list into the adapter; the background load started in onResume may
		// replace it later.
		if (this.appList != null) {
			this.adapter.updateItems(this.appList);
			this.adapter.notifyDataSetChanged();
			if (selectedCount > 0) {
				this.adapter.setSelectedCount(selectedCount);
			}
		}

		if (shouldSelectAll()) { // 选中全部
			selectAll();
		}

		return rootView;
	}

	/**
	 * 显示发送App数据前的提示
	 */
	private void showSendDataTips() {
		QKAlertDialog.Builder builder = new QKAlertDialog.Builder(getActivity());
		builder.setMessage(R.string.send_app_data_tips);
		builder.setTitle(R.string.sms_send_dialog_prompt);
		builder.setPositiveButton(R.string.confirm_tips,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button records the flag. Backing out leaves it unset,
						// so the dialog appears again on the next tap.
						markSendDataTipShown();
					}
				});
		QKAlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// Skips showing when the host activity is already finishing.
		if (!getActivity().isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 记录已显示过发送App数据前的提示
	 */
	public void markSendDataTipShown() {
		// Uses the same key that isSendDataTipShown reads.
		SharedPrefsHelper.putDefaultBoolean("sendDataTipHasShown", true);
	}

	/**
	 * @return 曾经是否显示过发送App数据前的提示
	 */
	private boolean isSendDataTipShown() {
		return SharedPrefsHelper.getDefaultBoolean("sendDataTipHasShown", false);
	}

	private void showNoDataToast() {
		// Uses the application context, and any failure to show the toast is only logged.
		try {
			Toast.makeText(AppContext.getContext(),
					AppContext.getContext().getString(R.string.send_app_data_no_data),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			TransferLog.logInfo("AppFragment", "[isNoDataToast][Exception]" + e);
		}
	}

	/**
	 * Also ends the loading state, since 1002 is the only completion message for unsupported items
	 * and for backups without root backup support.
	 */
	private void showNotSupportToast() {
		try {
			Toast.makeText(
					AppContext.getContext(),
					AppContext.getContext().getString(
							R.string.send_app_data_not_support),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			TransferLog.logInfo("AppFragment", "[loadDataNotSupport][Exception]" + e);
		}
		hideLoading();
	}

	private void showLoadFailedToast() {
		try {
			Toast.makeText(AppContext.getContext(),
					AppContext.getContext().getString(R.string.send_app_data_failed),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			TransferLog.logInfo("AppFragment", "[loadDataFailed][Exception]" + e);
		}
		hideLoading();
	}

	private void hideLoading() {
		// Cleared even when the view is gone; the spinner is only touched if it was found.
		loading = false;
		if (loadingIcon != null) {
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		// Spins the icon about its centre, one turn per second, at constant speed and endlessly
		// until hideLoading stops it.
		Animation rotateAni = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAni.setDuration(1000);
		rotateAni.setRepeatMode(Animation.RESTART);
		rotateAni.setRepeatCount(Animation.INFINITE);
		rotateAni.setInterpolator(new LinearInterpolator());
		loadingIcon.startAnimation(rotateAni);
		loadingIcon.setVisibility(View.VISIBLE);
	}

    /**
     * The positive button re-checks the box, which fires the listener's checked branch, then
     * repeats the same flash setup; the contains check keeps that second pass from adding
     * duplicates. The negative button and cancel keep flash mode off and only refresh the header.
     */
    private void showFlashConfirmDialog(){
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.appflash_dia_title));
        builder.setMessage(getString(R.string.appflash_dia_message_sus));

        builder.setPositiveButton(R.string.appflash_dia_sureflash,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flashCheckBox.setChecked(true);
                        TransferSettings.getInstance().flashMode = true;
                        if (hiddenAppList != null && hiddenAppList.size() > 0) {
                            for (SelectableItem element : hiddenAppList) {
                                if (!appList.contains(element)) {
                                    appList.add(0, element);
                                }
                            }
                        }
                        updateAppDataVisibility();
                        adapter.updateItems(appList);
                    }
                });
        builder.setNegativeButton(R.string.appflash_dia_noflash,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateAppDataVisibility();
                    }
                });
        QKAlertDialog mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                updateAppDataVisibility();
            }
        });
        mAlertDialog.show();
    }

	/**
	 * Does nothing on null input or before the adapter exists. For each selected item in the
	 * cached list, it finds the new item whose key matches ignoring case and copies selection,
	 * ignored and dataSize. For example, a cached selected "com.a" with dataSize 2048 passes both
	 * values to a reloaded "COM.A". The new list then replaces both the cache and appList.
	 */
	public void setFileList(List<SelectableItem> files) {
		if (files == null || this.adapter == null) {
			return;
		}
		if (AppSettings.getInstance().appList != null
				&& AppSettings.getInstance().appList.size() > 0) {
			// update selected item list from last load
			for (SelectableItem item : AppSettings.getInstance().appList) {
				if (item.isSelected()) {
					for (SelectableItem newItem : files) {
						// A failing pair, such as a cast that fails, is logged and the scan
						// continues with the next item.
						try {
							if (item.getKey().equalsIgnoreCase(newItem.getKey())) {
								newItem.setSelected(item.isSelected());
								((AppInfo2) newItem).ignored=((AppInfo2) item).ignored;
								((AppInfo2) newItem).dataSize=((AppInfo2) item).dataSize;
								break;
							}
						} catch (Exception e) {
							TransferLog.logInfo("AppFragment",
									"[showListFile][Exception]" + e);
						}
					}
				}
			}
		}
		AppSettings.getInstance().appList = files;
		this.appList = files;
		this.adapter.updateItems(this.appList);
	}

	private void loadAppList() {
		// Loads only when selectedCount is not positive. onPreExecute starts the spinner, the
		// background step builds the list, and onPostExecute stops the spinner and passes the list
		// to setFileList.
		if (selectedCount <= 0) {
			new AsyncTask<Void, Void, List<SelectableItem>>() {

				@Override
				protected List<SelectableItem> doInBackground(Void... params) {
					return loadAppsInBackground(params);
				}

				@Override
				protected void onPostExecute(List<SelectableItem> value) {
					applyAppList(value);
				}

				protected void applyAppList(List<SelectableItem> value) {
					if (DebugFlags.DEBUG) {
						TransferLog.logError("AppFragment", "成功加载App列表");
					}
					if (loadingIcon != null) {
						loadingIcon.clearAnimation();
						loadingIcon.setVisibility(View.GONE);
					}
					setFileList(value);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (loadingIcon != null) {
						Animation rotateAni = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAni.setDuration(1000);
						rotateAni.setRepeatMode(Animation.RESTART);
						rotateAni.setRepeatCount(Animation.INFINITE);
						rotateAni.setInterpolator(new LinearInterpolator());
						loadingIcon.startAnimation(rotateAni);
						loadingIcon.setVisibility(View.VISIBLE);
					}
				}

				protected List<SelectableItem> loadAppsInBackground(
						Void... params) {
					List<SelectableItem> list = new ArrayList<SelectableItem>();
					try {
						// Waits 800 ms, then retries an empty result up to five times, one second
						// apart. That adds up to about 5.8 s of waiting before an empty list is
						// returned.
						Thread.sleep(800);
						List<AppInfo2> apps = queryAppList();
						int count = 0;
						// 列表为空时最多重试5次
						while (apps.size() == 0) {
							if (count >= 5) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							apps = queryAppList();
							count++;
						}
						for (AppInfo2 app : apps) {
							list.add(app);
						}
					} catch (Exception e) {
						TransferLog.logInfo("AppFragment",
								"[AppFragment][doInBackground][Exception]" + e);
					}
					// Sent on every path, failures included, so the loading state ends even when
					// nothing was loaded.
					handler.sendEmptyMessage(1004);
					return list;
				}
			}.execute();
		}
	}

	/**
	 * 加载app信息
	 * */
	private List<AppInfo2> queryAppList() {
		// 读取app
		boolean readSystemApp = true;
		boolean requestLabel = true;
		// Asks for installed apps with system apps and labels included, then drops entries whose
		// publicSourceDir file no longer exists. A null or empty result is returned unchanged.
		List<AppInfo2> applist = AppInfoReader.getInstance().getInstalledApps(
				AppContext.getContext().getApplicationContext(),
				4, readSystemApp, requestLabel);
		if (applist == null || applist.size() == 0) {
			return applist;
		}
		Iterator<AppInfo2> iterator = applist.iterator();
		while (iterator.hasNext()) {
			AppInfo2 appInfo = iterator.next();
			String sourceDir = appInfo.publicSourceDir;
			File f = new File(sourceDir);
			if (!f.exists()) {
				iterator.remove();
			}
		}
		// 返回App列表
		return applist;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (needLoad) {
			needLoad = false;
			loadAppList();
		}
		if ((flashCheckBox) != null) {
			// Syncs the checkbox with the shared flashMode; if this changes its state, the
			// checkbox listener runs.
			flashCheckBox.setChecked(TransferSettings.getInstance().flashMode);
		}

		// 延时刷新列表
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		}, 1500);
	}

	@Override
	public void deselectAll() {
		if (this.adapter != null) {
			if (this.adapter.getItems() != null) {
				for (SelectableItem item : this.adapter.getItems()) {
					item.setSelected(false);
					((AppInfo2) item).ignored=false;
					((AppInfo2) item).dataSize=0;
				}
			}
			this.adapter.setSelectedCount(0);
			this.adapter.allSelected = false;
			AppSettings.getInstance().allAppsSelected = false;
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void selectAll() {
		if (this.adapter != null) {
			int ignoreCount = 0;
			if (this.adapter.getItems() != null) {
				for (SelectableItem item : this.adapter.getItems()) {
					if (!TextUtils.isEmpty(((AppInfo2) item).title)) {
						ignoreCount++;
						continue;
					}
					item.setSelected(true);
					((AppInfo2) item).ignored=false;
					((AppInfo2) item).dataSize=0;
				}
			}
			this.adapter.setSelectedCount(this.adapter.getItems()
					.size() - ignoreCount);
			this.adapter.allSelected = true;
			AppSettings.getInstance().allAppsSelected = true;
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignored while a backup is running.
		if (this.adapter != null && !loading) {
			toggleItemSelection(position, view);
		}
	}

	/**
	 * Titled items cannot be toggled. Deselecting also clears the item's backup state, and the
	 * adapter's count moves by one either way.
	 */
	public void toggleItemSelection(final int position, final View convertView) {
		AppInfo2 data = (AppInfo2) adapter.getItemAt(position);
		if (!TextUtils.isEmpty(data.title)){
			return;
		}
		SelectableItem item = (SelectableItem) adapter
				.getItemAt(position);
		item.setSelected(!item.isSelected());
		if(!data.isSelected()){
			data.ignored =false;
			data.dataSize=0;
		}
		if (item.isSelected()) {
			adapter.incrementSelectedCount();
		} else {
			adapter.decrementSelectedCount();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Every path returns true, so long presses are consumed and nothing else happens.
		if (position >= this.adapter.getCount() - 1) {
			return true;
		}
		final AppInfo2 item = (AppInfo2) adapter
				.getItemAt(position);
		if (item == null) {
			return true;
		}
		return true;
	}

	@Override
	public AbstractGalleryAdapter createAdapter(Context context,
			Fragment fragment) {
		// Stored in the typed field so this class can call AppGridAdapter-specific methods.
		adapter = new AppGridAdapter(getActivity(), this, listView);
		return adapter;
	}

	@Override
	public void onSelectedCountChanged(int count) {
		super.onSelectedCountChanged(count);
		// Any count other than the list size clears the shared all-selected flag; for example, 9
		// of 10 clears it.
		if (this.appList != null && count != this.appList.size()) {
			AppSettings.getInstance().allAppsSelected = false;
		}
	}

	@Override
	public void commitSelection() {
		// Passes the selected app items to SendDataCenter and records their total size in
		// TransferSettings and as the saved size.
		ArrayList<SelectableItem> apps = adapter
				.getSelectedAppItems();
		SendDataCenter.getInstance().addData(MimeTypeUtils.MimeType.Category.APK, apps);
		TransferSettings.getInstance().selectedSize = adapter
				.getSelectedSize();
		SendDataCenter.getInstance().setSavedSize(adapter.getSelectedSize());
		// In flash mode the APK category size is a fixed 1024 instead of the selected size.
		if (TransferSettings.getInstance().flashMode) {// flash files
			SendDataCenter.getInstance().setSize(MimeTypeUtils.MimeType.Category.APK, 1024l);
		} else {
			SendDataCenter.getInstance().setSize(MimeTypeUtils.MimeType.Category.APK,
					adapter.getSelectedSize());
		}

		if (DebugFlags.DEBUG) {
			TransferLog.logWarn("Send",
					"Commit app " + (apps == null ? 0 : apps.size()));
		}
		// 取消隐藏列表
		if (!TransferSettings.getInstance().flashMode && hiddenAppList != null
				&& hiddenAppList.size() > 0) {
			// When appList still shares its object with the AppSettings cache, prepending here
			// changes the cache too.
			for (SelectableItem element : hiddenAppList) {
				element.setSelected(false);
				if (!appList.contains(element)) {
					appList.add(0, element);
				}
			}
		}
	}
}
