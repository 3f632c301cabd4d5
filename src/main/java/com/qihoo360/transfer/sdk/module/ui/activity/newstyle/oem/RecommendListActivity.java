/*
 * Hosts a full-screen list under a top bar titled for essential apps, filled by a
 * RecommendFragment that onCreate adds with the source key RecommendFirmSDK4. initViews must run
 * before onDestroy because it creates the main-thread handler that onDestroy clears, and it also
 * sets up the navigation bar before the fragment is attached.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem.recommend.RecommendFragment;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationBar;

import beltaza.RecommendLoader;

/**
 * 装机必备列表
 */
public class RecommendListActivity extends LoaderFragmentActivity {

    private Handler handler;
    private TopNavigationBar navigationBar;
    private RecommendFragment recommendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_recommend_list);

        initViews();
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending handler messages, then has RecommendLoader remove any callback filed under
        // this activity's hashCode, so no later loader result targets a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        RecommendLoader.removeCallback(hashCode());
        super.onDestroy();
    }

    private void initViews() {
        handler = new Handler(Looper.getMainLooper());
        navigationBar = (TopNavigationBar)findViewById(R.id.xuinb_receive_soft);
        navigationBar.getTitleView().setText("装机必备");
    }

    private void initFragment() {
        recommendFragment = new RecommendFragment();
        recommendFragment.setUrl("RecommendFirmSDK4");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.common_content_layout, recommendFragment)
                .commit();
    }
}
