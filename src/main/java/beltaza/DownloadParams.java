/*
 * Collects optional download and install settings and writes only the ones that were set into a
 * Bundle. Int fields use -10 as the unset marker, strings count as unset when null or empty, and
 * the two boolean flags are written only when true. recordPageInfo fills installStat with a JSON
 * string of page context, so it must run before toBundle for that stat to be included.
 */
package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadParams {
    public String downloadStat;
    public String installStat;
    public String templateStat;
    public String preTemplateStat;
    /**
     * -10 marks an int field as unset, and toBundle skips any field still holding it, so -10
     * itself can never be sent.
     */
    public int isHistoryVersion = -10;
    public int checkAfterDown = -10;
    public int onlySilentInstall = -10;
    public int isUpdate = -10;
    public int priority = -10;
    public boolean reDownload = false;
    public boolean supportDiffUpdate = false;
    public int autoDownload = -10;

    /**
     * Example: with only priority = 3 and reDownload = true set, the bundle holds key_priority = 3
     * and key_re_download = true and nothing else.
     */
    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(downloadStat)){
            bundle.putString("key_download_stat", downloadStat);
        }
        if(!TextUtils.isEmpty(installStat)){
            bundle.putString("key_install_stat", installStat);
        }
        if(!TextUtils.isEmpty(templateStat)){
            bundle.putString("templateStat", templateStat);
        }
        if(!TextUtils.isEmpty(preTemplateStat)){
            bundle.putString("preTemplateStat", preTemplateStat);
        }
        if(isHistoryVersion != -10){
            bundle.putInt("key_is_history_version", isHistoryVersion);
        }
        if(checkAfterDown != -10){
            bundle.putInt("key_check_after_down", checkAfterDown);
        }
        if(onlySilentInstall != -10){
            bundle.putInt("key_only_silent_install", onlySilentInstall);
        }
        if(isUpdate != -10){
            bundle.putInt("key_is_update", isUpdate);
        }
        if(priority != -10){
            bundle.putInt("key_priority", priority);
        }
        // A false flag is omitted rather than written as false, so the receiver sees the key as
        // absent.
        if(reDownload){
            bundle.putBoolean("key_re_download", true);
        }
        if(supportDiffUpdate){
            bundle.putBoolean("key_support_diff_update", true);
        }
        if(autoDownload != -10){
            bundle.putInt("KEY_IS_AUTO_DOWNLOAD", autoDownload);
        }
        return bundle;
    }

    /**
     * On JSONException the error is printed and installStat keeps its previous value.
     */
    public void recordPageInfo(String curPage, String prePage, int pos, String refer, String label){
        JSONObject stat = new JSONObject();
        try {
            stat.put("curPage", curPage);
            stat.put("prePage", prePage);
            stat.put("pos", pos);
            stat.put("refer", refer);
            stat.put("label", label);
            installStat = stat.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTemplateStat(String ts){
        templateStat = ts;
    }
}
