package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.resent;

import android.content.Intent;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendScanWifiActivity;

/**
 * 重新发送 扫码连接界面
 * Scans and joins the new phone as SendScanWifiActivity does; once connected it opens
 * ReSendChooseDataActivity, which picks what the last send left behind, and hands on the
 * "resend" extra that SendFinishActivity sets.
 */
public class ReSendScanWifiActivity extends SendScanWifiActivity {

    @Override
    public void openChooseDataPage(NioUserInfo userInfo) {
        Intent i = new Intent(this, ReSendChooseDataActivity.class);
        i.putExtra("ssid", ssid);
        i.putExtra("preSharedKey", preSharedKey);
        i.putExtra("resend", getIntent().getBooleanExtra("resend", false));
        startActivity(i);
        finish();
    }
}
