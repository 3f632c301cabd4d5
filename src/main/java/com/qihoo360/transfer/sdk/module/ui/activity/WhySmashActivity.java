package com.qihoo360.transfer.sdk.module.ui.activity;

import android.os.Bundle;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.view.XUINavigationBar;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;

/**
 * 粉碎说明：为什么要粉碎，而不只是删除
 */
public class WhySmashActivity extends LoaderFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_why_smash);

        XUINavigationBar navigationBar = (XUINavigationBar) findViewById(R.id.xuinb);
        navigationBar.setTitle(getString(R.string.why_smash_title));
        navigationBar.setLeftRightVisible(true, false);
        navigationBar.setLeftBtnBackgroundResource(R.drawable.nav_back_icon);
        navigationBar.setListener(new XUINavigationBar.NavigationBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }
}
