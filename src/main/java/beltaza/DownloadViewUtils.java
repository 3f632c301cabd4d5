/*
 * Shows a download's state on list-item views. A template item or a task is resolved to a
 * DownloadTask from DownloadManager, and the progress button is refreshed through
 * DownloadButtonHelper. updateDownloadViews then switches the progress bar, the size and speed
 * texts and the description texts. Child views come from a ViewHolder stored as the root view's
 * tag, so repeated binds of a recycled row reuse earlier findViewById results.
 */
package beltaza;

import com.qihoo360.transfer.R;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.qihoo.modulation.download.view.button.CircularProgressButton;
import com.qihoo.modulation.download.view.progress.DownloadProgressBar;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemBase;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;
import com.qihoo.product.ApkResInfo;
import com.qihoo.product.BaseResInfo;

public class DownloadViewUtils {

    /**
     * Per-row cache of child views keyed by view id, attached to its root view with setTag so it
     * survives row recycling.
     */
    static class ViewHolder {

        private ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        /**
         * Returns the cached child for viewId, calling findViewById on a miss and storing the
         * result. The map is created lazily on the first lookup, and a null rootView gives null.
         */
        private View findView(int viewId) {
            View result = null;
            if(rootView != null) {
                if(viewCache == null){
                    viewCache = new SparseArray<>();
                }

                result = viewCache.get(viewId);

                if(result == null) {
                    result = rootView.findViewById(viewId);
                    viewCache.put(viewId, result);
                }
            }

            return result;
        }

        /**
         * Reuses a holder already set as the root's tag; otherwise creates one and sets it as the
         * tag, replacing any other tag object. A null root gives null.
         */
        public static ViewHolder getHolder(View rootView) {
            ViewHolder holder = null;
            if(rootView != null) {
                Object tag = rootView.getTag();
                if(tag != null && tag instanceof ViewHolder) {
                    holder = (ViewHolder) tag;
                } else {
                    holder = new ViewHolder(rootView);
                    rootView.setTag(holder);
                }
            }

            return holder;
        }

        private SparseArray<View> viewCache;
        private final View rootView;
    }

    /**
     * Returns the download id only for TemplateItemApk items, and an empty string for null or any
     * other template type.
     */
    public static String getDownloadId2(TemplateBase item) {
        String result = "";
        if(item != null && item instanceof TemplateItemApk) {
            result = ((TemplateItemApk)item).getDownloadId();
        }

        return result;
    }

    /**
     * Returns the item's resource info when the item is a TemplateItemBase carrying an ApkResInfo,
     * otherwise null.
     */
    public static ApkResInfo getApkResInfo(TemplateBase item) {
        ApkResInfo result = null;
        if(item != null && item instanceof TemplateItemBase) {
            BaseResInfo resInfo = ((TemplateItemBase)item).getResInfo();
            if(resInfo != null && resInfo instanceof ApkResInfo) {
                result = (ApkResInfo)resInfo;
            }
        }

        return result;
    }

    /**
     * Updates the button from the item's apk info first, then looks up the live task by the item's
     * download id and refreshes the surrounding views. Returns isDownloading for that task, or
     * false when item or button is null.
     */
    public static boolean bindTemplateButton(Context context, TemplateBase item,
                                             CircularProgressButton progressButton, View downloadParent, View infoParent) {
        boolean result = false;
        if(item != null && progressButton != null) {
            DownloadButtonHelper.updateButtonByApk(progressButton, getApkResInfo(item), 0);
            DownloadTask task = DownloadManager.getInstance().getDownloadById(getDownloadId2(item));

            updateDownloadViews(context, task, downloadParent, infoParent, false);
            result = DownloadButtonHelper.isDownloading(task);
        }

        return result;
    }

    /**
     * Starts from a known task and refreshes the views before the button, the reverse of
     * bindTemplateButton's order. Does nothing and returns false when task or button is null.
     */
    public static boolean bindDownloadButton(Context context, DownloadTask task,
                          CircularProgressButton progressButton, View downloadParent, View infoParent) {
        boolean result = false;
        if(task != null && progressButton != null) {

            updateDownloadViews(context, task, downloadParent, infoParent, false);
            DownloadButtonHelper.updateButtonByTask(progressButton, task, 0);
            result = DownloadButtonHelper.isDownloading(task);
        }

        return result;
    }

    /**
     * Child views are searched under infoParent when present, else under downloadParent, so one
     * ViewHolder serves both layouts. isSmoothly chooses between an animated and a direct progress
     * update.
     */
    private static void updateDownloadViews(Context context, DownloadTask task, View downloadParent, View infoParent, boolean isSmoothly) {
        boolean isDownloading = DownloadButtonHelper.isDownloading(task);

        View needParseRootView = null;
        if(infoParent != null) {
            needParseRootView = infoParent;
        } else {
            needParseRootView = downloadParent;
        }

        ViewHolder viewHolder = ViewHolder.getHolder(needParseRootView);
        if(viewHolder != null) {
            DownloadProgressBar downloadProgressBar = (DownloadProgressBar) viewHolder.findView(R.id.download_progress);
            if (isDownloading) {

                if (downloadParent != null) {
                    downloadParent.setVisibility(View.VISIBLE);
                    if (downloadProgressBar != null) {
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        downloadProgressBar.setStatus(task.status == 192);
                        int aimProgress = DownloadButtonHelper.getProgress(task);
                        if (isSmoothly) {
                            downloadProgressBar.setProgressBySmoothly(aimProgress);
                        } else {
                            downloadProgressBar.setProgressDirectly(aimProgress);
                        }
                        DownloadButtonHelper.updateProgressBar(context, task, downloadProgressBar);
                    }

                    View downloadInfoLeft = viewHolder.findView(R.id.download_left_size_text);
                    View downloadInfoRight = viewHolder.findView(R.id.download_right_speed_text);
                    // Size and speed are written only when both views exist and are TextViews; a
                    // layout missing either one skips the update.
                    if (null != downloadInfoLeft && null != downloadInfoRight && downloadInfoLeft instanceof TextView && downloadInfoRight instanceof TextView) {
                        TextView downloadLeftInfoView = (TextView) downloadInfoLeft;
                        TextView downloadRightInfoView = (TextView) downloadInfoRight;
                        DownloadButtonHelper.updateSizeAndSpeed(context, downloadLeftInfoView, downloadRightInfoView, task);
                    }
                }

                if (infoParent != null) {
                    // Unlike the size and speed pair, these are cast without an instanceof check,
                    // so these ids must resolve to TextViews or be absent.
                    TextView downloadLeftAction = (TextView) viewHolder.findView(R.id.download_left_tips_text);
                    TextView downloadRightAction = (TextView) viewHolder.findView(R.id.download_right_action_text);
                    // The same common_list_desc view is passed as mainText here and then hidden
                    // below as desc3.
                    TextView mainText = (TextView) viewHolder.findView(R.id.common_list_desc);
                    View downloadInfoAfterAction = viewHolder.findView(R.id.common_content_yellow_bar);
                    DownloadButtonHelper.updateActionTexts(context, task, mainText, downloadLeftAction, downloadRightAction, downloadInfoAfterAction);
                }

                View desc1 = viewHolder.findView(R.id.body_2_tv_desc_1);
                View desc2 = viewHolder.findView(R.id.common_list_tv_desc_3);
                View desc3 = viewHolder.findView(R.id.common_list_desc);
                if(desc1 != null) {
                    // INVISIBLE rather than GONE keeps the description views' layout space while
                    // the download rows are shown.
                    desc1.setVisibility(View.INVISIBLE);
                }
                if(desc2 != null) {
                    desc2.setVisibility(View.INVISIBLE);
                }
                if(desc3 != null) {
                    desc3.setVisibility(View.INVISIBLE);
                }

            } else {
                // The progress bar's status flag is cleared, but its own visibility is left as it
                // is.
                if (downloadParent != null) {
                    downloadParent.setVisibility(View.INVISIBLE);
                }
                if (downloadProgressBar != null) {
                    downloadProgressBar.setStatus(false);
                }

                View desc1 = viewHolder.findView(R.id.body_2_tv_desc_1);
                View desc2 = viewHolder.findView(R.id.common_list_tv_desc_3);
                View desc3 = viewHolder.findView(R.id.common_list_desc);
                if(desc1 != null) {
                    desc1.setVisibility(View.VISIBLE);
                }
                if(desc2 != null) {
                    desc2.setVisibility(View.VISIBLE);
                }
                if(desc3 != null) {
                    desc3.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
