/*
 * Sends one page-view record for an item that carries a getDJItem entry, skipping templates loaded
 * from cache. The item's position is written into that entry, the entry is serialized into a
 * one-element list, and the list is passed with the current time to
 * SettingsStoreHolder.loadBundle.
 */
package beltaza;

import android.os.Bundle;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemBase;

import java.util.ArrayList;

/**
 * 给dj上报pv的任务
 */
public class DjReportTask extends ReportTask {

    public DjReportTask(TemplateBase base) {
        super(base);
    }

    @Override
    public void run() {
        if (base != null && !base.from_cache && base instanceof TemplateItemBase) {
            TemplateItemBase item = (TemplateItemBase) base;
            if (item.getDJItem() != null) {
                if (DebugLog.isDebug()) {
                    DebugLog.log("NETWORK_REPORT", "reportDjPv containerid:" + base.containerid +
                            " unique_id:" + base.unique_id);
                }
                // Turns the 1-based layout position into 0-based: a y of 4 becomes posY "3",
                // stored as a string, while posX stays numeric.
                item.getDJItem().posX = item.local_dd_info_x - 1;
                item.getDJItem().posY = "" + (item.local_dd_info_y - 1);
                ArrayList<String> djList = new ArrayList<String>();
                djList.add(item.getDJItem().serialize());
                Bundle arg = new Bundle();
                arg.putStringArrayList("KEY_DJ_ITEMS_STRING", djList);
                arg.putLong("KEY_DJ_ST", System.currentTimeMillis());
                SettingsStoreHolder.loadBundle(arg);
            }
        }
    }
}
