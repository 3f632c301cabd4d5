/*
 * Records a DJItem in the settings store. saveOrUpdate writes a new record, stamped with the
 * current time, only when DJItem.hasRecord reports none. Otherwise it just sets the item's from
 * and startTime in memory. sendDjItem serializes the item on a new background thread and saves it
 * with the start, create and update times and the source as one Bundle.
 */
package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.product.DJItem;

public class DjItemReporter {
    private static final String TAG = DjItemReporter.class.getSimpleName();

    public static void saveOrUpdate(DJItem item, long startTime, int from) {
        // For an existing record nothing is written here; only the item's fields change.
        if (!DJItem.hasRecord(item)) {
            // init record
            saveWithCurrentTime(item, startTime, from);
        }
        else {
            // update
            item.from = from;
            item.startTime = startTime;
        }
    }

    private static void saveWithCurrentTime(DJItem item, long startTime, int from) {
        // Reads the clock twice, so the create and update times can differ by a millisecond.
        sendDjItem(item, startTime, System.currentTimeMillis(), System.currentTimeMillis(), from);
    }

    public static void sendDjItem(final DJItem item,
                                  final long startTime,
                                  final long createTime,
                                  final long updateTime,
                                  final int from) {
        if (item == null) {
            return;
        }
        Thread thread = new PriorityThreadFactory(TAG).newThread(new Runnable() {
            @Override
            public void run() {
                // Serialization runs on the worker thread, after the caller has returned; an empty
                // result saves nothing.
                String djItemStr = item.serialize();
                if (!TextUtils.isEmpty(djItemStr)) {
                    Bundle dataItem = new Bundle();
                    dataItem.putString("KEY_DJ_ITEM_STRING", djItemStr);
                    dataItem.putLong("KEY_DJ_ST", startTime);
                    dataItem.putLong("KEY_DJ_CT", createTime);
                    dataItem.putLong("KEY_DJ_UT", updateTime);
                    dataItem.putInt("KEY_DJ_FROM", from);
                    SettingsStoreHolder.saveBundle(dataItem);
                }
            }
        });
        thread.start();
    }
}
