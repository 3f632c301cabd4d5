/*
 * Shows a list of DownloadEvent records as XUIMoreReceiveSoftItem rows. Each event holds its own
 * state: selection in checked, plus progress, update availability and button labels. Taps on a row
 * go back out through listeners. The button becomes a start or stop call on ItemActionListener,
 * chosen by isDownloadItem. The checkbox toggles selection by package name or by download key. The
 * update badge goes to UpdateAppListener. After each toggle the view works out whether every
 * selectable row is checked, reports that to SelectAllListener, redraws, and then calls
 * SelectionChangedListener. setUpdateEnable merges a server package list into the events to mark
 * which rows can be updated.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo360.transfer.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import beltaza.AppIconLoader;
import beltaza.CacheMap;
import beltaza.DownloadEvent;
import beltaza.ImageOptions;
import beltaza.NetUtils;
import beltaza.PkgInfo;
import beltaza.TransferLog;
import beltaza.WebImageLoader;

public class XUIMoreReceiveSoftListView extends ListView {
    private Context context = null;
    /**
     * Backing list read directly by the adapter; getAllItems returns this same list, so edits made
     * through it only show on screen after something redraws, such as a toggle or setUpdateEnable.
     */
    private List<DownloadEvent> items = new ArrayList<DownloadEvent>();
    private CacheMap<String, Boolean> selectedStates = new CacheMap<String, Boolean>();
    protected ItemActionListener listener = null;
    protected SelectAllListener selectedListener = null;
    protected UpdateAppListener updateAppListener = null;
    private SelectionChangedListener installAppSelectedListener = null;
    /**
     * Built during field initialisation, which runs before either constructor body, so setAdapter
     * in the constructors always gets this instance.
     */
    private ReceiveSoftAdapter adapter = new ReceiveSoftAdapter();

    public XUIMoreReceiveSoftListView(Context context) {
        super(context);
        this.context = context;
        setAdapter(adapter);
    }

    public XUIMoreReceiveSoftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAdapter(adapter);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedListener(SelectAllListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setUpdateAppListener(UpdateAppListener updateAppListener) {
        this.updateAppListener = updateAppListener;
    }

    public void setShowInstallAppSelectedListener(SelectionChangedListener listener) {
        this.installAppSelectedListener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    public List<DownloadEvent> getAllItems() {
        return items;
    }

    /**
     * Builds a fresh list on each call; a row whose checked flag is set but which is not
     * selectable is left out.
     */
    public List<DownloadEvent> getAllSelectedItem() {
        List<DownloadEvent> appList = new ArrayList<DownloadEvent>();
        for (DownloadEvent mylistItem : items) {
            if (mylistItem.selectable && mylistItem.checked)
                appList.add(mylistItem);
        }
        return appList;
    }

    /**
     * Flips checked on every selectable row whose packageName matches, so rows sharing a package
     * flip together. A null name flips nothing but still recomputes and reports the all-selected
     * flag.
     */
    public void toggleByPackageName(String packageName) {
        // Starts true, so an empty list, or one with no selectable rows, reports all selected.
        // Example: rows A checked and B unchecked; toggling B leaves both checked, so true is
        // reported.
        boolean flag = true;
        for (DownloadEvent item : items) {
            if (item.selectable && packageName != null && item.packageName.equals(packageName))
                item.checked = !item.checked;
            // Runs after the possible flip of the same row, so that row's new state is what gets
            // counted.
            if (item.selectable && !item.checked)
                flag = false;
        }
        if (selectedListener != null)
            selectedListener.onAllSelectedChanged(flag);

        adapter.notifyDataSetChanged();
        // Called without a null check, unlike selectedListener, so
        // setShowInstallAppSelectedListener must be called before any row can be toggled.
        installAppSelectedListener.onSelectionChanged();

    }

    /**
     * Same steps as toggleByPackageName, but matches on downloadKey; the selection listener of
     * download rows calls this one.
     */
    public void toggleByDownloadKey(String downloadKey) {
        boolean bSelectAll = true;
        for (DownloadEvent item : items) {
            if (item.selectable && downloadKey != null && item.downloadKey.equals(downloadKey))
                item.checked = !item.checked;
            if (item.selectable && !item.checked)
                bSelectAll = false;
        }
        if (selectedListener != null)
            selectedListener.onAllSelectedChanged(bSelectAll);
        adapter.notifyDataSetChanged();
        installAppSelectedListener.onSelectionChanged();
    }

    /**
     * Forwards every row whose package name equals the given event's, which may be more than one
     * row, to updateAppListener; that listener must be set before an update badge is tapped.
     */
    public void notifyItemUpdate(DownloadEvent item) {

        for (DownloadEvent downitem : items) {
            if (downitem.packageName.toString().equals(item.packageName)) {
                updateAppListener.onUpdateApp(downitem);
            }
        }
    }

    /**
     * For each row that is not a download item, finds the first server entry with the same package
     * name, ignoring case, and compares integer version codes. Rows with no matching entry keep
     * their earlier hasUpdate value.
     */
    public void setUpdateEnable(List<PkgInfo> appListDown) {
        if (appListDown == null || appListDown.size() <= 0) {
            TransferLog.logInfo("setUpdateEnable", "[Empty][appListDown]");
        } else {
            int count = 0;
            for (DownloadEvent downloadItem : items) {
                for (PkgInfo app : appListDown) {
                    count++;
                    // An installed app gets an update when the server's version code is newer
                    if (app.packageName.equalsIgnoreCase(downloadItem.packageName.toString()) && !downloadItem.isDownloadItem) {
                        // Both codes default to 0. If parsing throws, whichever code was not yet
                        // parsed stays 0.
                        int i_netCode = 0;
                        int i_curCode = 0;
                        try {
                            i_netCode = Integer.parseInt(app.versionCode);
                            i_curCode = Integer.parseInt(downloadItem.versionCode);
                        } catch (Exception e) {
                            TransferLog.logInfo("setUpdateEnable", "[parseInt][netVersionCode]" + app.versionCode + "[itemVeriosnCode]" + downloadItem.versionCode);
                        }
                        // A current code of 0, including one left by a failed parse, never counts
                        // as updatable. Example: server "120" against local "115" fills the update
                        // fields; local "abc" clears hasUpdate.
                        if (0 != i_curCode && i_netCode > i_curCode) {
                            downloadItem.hasUpdate = true;
                            downloadItem.updateUrl = app.downloadUrl;
                            downloadItem.updateSize = app.fileSize;
                            downloadItem.updateVersionCode = app.versionCode;
                            downloadItem.updateMd5 = app.fileMd5;
                            downloadItem.updateIconUrl = app.iconUrl;
                            downloadItem.updateVersionName = app.versionName;
                            // Stops at the first matching entry, so a later entry in appListDown
                            // with the same package is ignored for this row.
                            break;
                        } else {
                            // Clears a flag that an earlier call may have set, once the server
                            // code is no longer newer.
                            downloadItem.hasUpdate = false;
                            break;
                        }
                    }
                }
            }
            // Redraws once after all rows are merged; the empty-list branch skips this and changes
            // no flags.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are XUIMoreReceiveSoftItem views, reused when ListView passes one back; the position
     * doubles as the item id.
     */
    class ReceiveSoftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @TargetApi(17)
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Captured for the click listeners below, which read items.get(position) when tapped,
            // so they act on whatever event sits at that index at click time.
            final int position = i;
            XUIMoreReceiveSoftItem itemView = null;
            if (view == null) {
                itemView = new XUIMoreReceiveSoftItem(context);
                view = itemView;
            } else {
                // A recycled view is cast without a check; this adapter only ever creates
                // XUIMoreReceiveSoftItem rows.
                itemView = (XUIMoreReceiveSoftItem) view;
            }

            if (itemView != null) {
                itemView.titleView.setText(items.get(i).appName);
                itemView.sizeView.setText(items.get(i).sizeText);
                AppIconLoader.loadIcon(itemView.iconView, items.get(i).icon);
                itemView.buttonView.setText(items.get(i).buttonText);
                itemView.setTag(items.get(i).packageName);
                // Starts from the event's own buttonStyle. Non-download rows keep it; the switch
                // below overwrites it for download rows.
                int nMode = items.get(i).buttonStyle;

                // Three-way select state: -1 for rows that can't be selected, 0 for selectable and
                // unchecked, 1 for selectable and checked.
                if (!items.get(i).selectable) {
                    itemView.setSelect(-1);
                } else if (items.get(i).selectable && items.get(i).checked == false) {
                    itemView.setSelect(0);
                } else {
                    itemView.setSelect(1);
                }

                itemView.setUpdateVisibility(items.get(i).hasUpdate);
                // Made visible again on every bind, because a recycled view may have been hidden
                // by the downloadKey check further down.
                itemView.buttonView.setVisibility(View.VISIBLE);

                if (items.get(i).isDownloadItem) {
                    itemView.setFlashVisibe(true);
                    itemView.setIcon(null);
                    itemView.getIvIcon().setTag(position);

                    // The URL must be longer than one character to be fetched; otherwise the
                    // change_nothing drawable is shown directly.
                    if (items.get(i).iconUrl != null && items.get(i).iconUrl.length() > 1) {
                        try {
                            ImageOptions mDisplayImageOptions = new ImageOptions.Builder().cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .placeholder(R.drawable.change_nothing).build();
                            WebImageLoader.getInstance().displayImage(items.get(i).iconUrl, itemView.getIvIcon(), mDisplayImageOptions);

                        } catch (Exception e) {
                            TransferLog.logInfo("setWebIcon", "[ImageLoader][Exception]" + e);
                            // On an exception the same load is tried once more with identical
                            // options; a second failure is only logged.
                            try {
                                ImageOptions mDisplayImageOptions = new ImageOptions.Builder().cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .placeholder(R.drawable.change_nothing).build();
                                WebImageLoader.getInstance().displayImage(items.get(i).iconUrl, itemView.getIvIcon(), mDisplayImageOptions);

                            } catch (Exception e2) {
                                TransferLog.logInfo("setWebIcon", "[ImageLoader][Exception][innerError]" + e2);
                            }
                        }
                    } else {
                        itemView.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.change_nothing));
                    }

                    String title = items.get(i).downloadTitle;
                    String subtitle = items.get(i).downloadSubtitle;
                    String info = items.get(i).downloadInfo;

                    itemView.flashSubtitle.setText(subtitle);
                    itemView.flashTitle.setText(title);
                    // totals holds downloadedBytes and now holds totalBytes. Progress is their
                    // percentage, capped at 100. Example: 3145728 of 10485760 bytes gives 30 and
                    // the subtitle "3/10MB".
                    long totals = items.get(i).downloadedBytes;
                    long now = items.get(i).totalBytes;
                    int progress = 0;
                    DecimalFormat df2 = new DecimalFormat("#.#");
                    // If either value is 0, progress stays 0 and the subtitle keeps the event's
                    // downloadSubtitle set above.
                    if (totals > 0 && now > 0) {
                        progress = (int) (100 * totals / now);
                        if (progress > 100)
                            progress = 100;
                        itemView.progressBar.setProgress(progress);
                        subtitle = df2.format((float) totals / 1024 / 1024)
                                + "/" + df2.format((float) now / 1024 / 1024) + "MB";
                        itemView.flashSubtitle.setText(subtitle);
                    } else {
                        itemView.progressBar.setProgress(0);
                    }
                    itemView.flashInfo.setText(info);

                    String sButtonText = items.get(i).buttonText;
                    itemView.setButtonText(sButtonText);
                    // Reset on every bind, because states 6 and 7 switch to the stop drawable and
                    // the view may be reused for another row.
                    itemView.progressBar.setProgressDrawable(getResources()
                            .getDrawable(R.drawable.aprogressbar));
                    String sButtonState = getResources().getString(
                            R.string.download_restart);
                    itemView.progressBar.setVisibility(View.VISIBLE);

                    // Empty unless getNetworkType returns 1 and the row has a download key. It is
                    // written into flashInfo only in states 0 and 8, and in state 7 when progress
                    // is 0.
                    String item_endTime = "";
                    if (NetUtils.getNetworkType() == 1
                            && !TextUtils.isEmpty(items.get(i).downloadKey)) {
                        item_endTime = getResources().getString(
                                R.string.queuing);
                    }

                    // Button text and style follow the download state
                    switch (items.get(i).state) {
                        case 0:
                            sButtonState = getResources().getString(
                                    R.string.download_restart);
                            itemView.flashInfo.setText(item_endTime);
                            nMode = 2;
                            break;
                        case 1:
                            sButtonState = getResources().getString(
                                    R.string.download_wait);
                            nMode = 2;
                            break;
                        case 2:
                            sButtonState = getResources().getString(
                                    R.string.download_stop);
                            nMode = 2;
                            break;
                        case 3:
                            sButtonState = getResources().getString(
                                    R.string.download_stop);
                            nMode = 2;
                            break;
                        // This state and states 101 to 103 hide the progress bar; it was made
                        // visible above.
                        case 5:
                            itemView.progressBar.setVisibility(View.GONE);
                            sButtonState = getResources().getString(
                                    R.string.download_install);
                            nMode = 2;
                            break;
                        case 6:
                            itemView.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.aprogressbar_stop)); 
                            sButtonState = getResources().getString(
                                    R.string.download_contiune);
                            nMode = 3;
                            break;
                        // The label depends on the progress computed above. Between 1 and 99 it
                        // shows continue with mode 3; at 100 it shows install with mode 2; at 0 it
                        // shows restart with the queue text. Example: progress 45 gives
                        // download_contiune and mode 3.
                        case 7:
                            itemView.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.aprogressbar_stop));
                            sButtonState = getResources().getString(
                                    R.string.download_restart);

                            if (progress > 0 && progress < 100) {
                                sButtonState = getResources().getString(
                                        R.string.download_contiune);
                                nMode = 3;
                            } else if (progress >= 100) {
                                sButtonState = getResources().getString(
                                        R.string.download_install);
                                nMode = 2;
                            } else {
                                itemView.flashInfo.setText(item_endTime);
                                nMode = 2;
                            }
                            break;
                        case 8:
                            itemView.flashInfo.setText(item_endTime);
                            sButtonState = getResources().getString(
                                    R.string.download_restart);
                            nMode = 2;
                            break;
                        case 4:
                            sButtonState = getResources().getString(
                                    R.string.download_stop);
                            nMode = 2;
                            break;
                        case 9:
                            sButtonState = getResources().getString(
                                    R.string.download_stop);
                            nMode = 2;
                            break;
                        case 103:
                            itemView.progressBar.setVisibility(View.GONE);
                            sButtonState = getResources().getString(
                                    R.string.download_state_install);
                            nMode = 1;
                            break;
                        case 102:
                            sButtonState = getResources().getString(
                                    R.string.appinstalling);
                            itemView.progressBar.setVisibility(View.GONE);
                            nMode = 2;
                            break;
                        case 101:
                            sButtonState = getResources().getString(
                                    R.string.appinstallwaitting);
                            itemView.progressBar.setVisibility(View.GONE);
                            nMode = 2;
                            break;
                        // Any state not listed, including unknown codes, gets the restart label
                        // and mode 2.
                        default:
                            nMode = 2;
                            sButtonState = getResources().getString(
                                    R.string.download_restart);
                            break;
                    }

                    // Replaces the buttonText applied just above with the label chosen by state.
                    itemView.buttonView.setText(sButtonState);
                    itemView.buttonView.setVisibility(View.VISIBLE);
                    // Download rows with no download key get no button; it was shown just before
                    // this check.
                    if (TextUtils.isEmpty(items.get(i).downloadKey))
                        itemView.buttonView.setVisibility(View.GONE);
                } else {
                    itemView.setFlashVisibe(false);
                    AppIconLoader.loadIcon(itemView.iconView, items.get(i).icon);
                }

                itemView.setButtonStyle(nMode);

                // Listeners are replaced on every bind so a recycled view acts on its current
                // position.
                itemView.setListener(new XUIMoreReceiveSoftItem.ClickListener() {
                    @Override
                    public void onClick2() {
                        // Rows that are not download items start; download rows stop. A stop on a
                        // row labelled restart also changes the event's buttonText to the stop
                        // string; the change shows at the next redraw.
                        if (!items.get(position).isDownloadItem) {
                            if (listener != null) {
                                listener.onItemStart(items.get(position));
                            }
                        } else {
                            if (listener != null) {
                                listener.onItemStop(items.get(position));
                                if (items.get(position).buttonText.equals(getResources().getString(R.string.download_restart))) {
                                    items.get(position).buttonText = getResources().getString(R.string.download_stop);
                                }
                            }
                        }
                    }
                });

                itemView.setSelectedListener(new XUIMoreReceiveSoftItem.SelectedListener() {
                    @Override
                    public void onSelected() {
                        String packageName = items.get(position).packageName;
                        String downloadKey = items.get(position).downloadKey;
                        // Installed rows toggle by package name and download rows by download key,
                        // so every row sharing that key flips together.
                        if (!items.get(position).isDownloadItem) {
                            toggleByPackageName(packageName);
                        } else {
                            toggleByDownloadKey(downloadKey);
                        }
                    }
                });

                itemView.setUpdateListener(new XUIMoreReceiveSoftItem.UpdateListener() {
                    @Override
                    public void onUpdate() {
                        notifyItemUpdate(items.get(position));
                    }
                });
            }

            return view;
        }
    }

    public interface ItemActionListener {
        public void onItemStart(DownloadEvent item);
        public void onItemStop(DownloadEvent item);
    }

    /**
     * Receives true when every selectable row is checked, which includes a list with no selectable
     * rows.
     */
    public interface SelectAllListener {
        public void onAllSelectedChanged(boolean allSelected);
    }

    public interface UpdateAppListener {
        public void onUpdateApp(DownloadEvent event);
    }

    public interface SelectionChangedListener {
        public void onSelectionChanged();
    }
}
