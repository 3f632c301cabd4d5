/*
 * Shows a list built from the permission ids that a PermissionChecker reports, or an empty page
 * with a back button when there is nothing to show. launch passes the disconnect-tip flag through
 * the intent. onCreate builds the views and reads that flag, and every onResume registers this
 * activity as the checker's callback and asks it to check again. onPermissionResult turns the ids
 * into ModulationItem models through PermissionItemBuilder. It then hands them to a
 * ModulationAdapter that picks a container view for each model class.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission.container.ContainerPermissionHeader;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission.container.ContainerPermissionItem;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationBar;

import java.util.List;

import beltaza.ContainerRegistry;
import beltaza.DensityUtils;
import beltaza.DrawableUtils;
import beltaza.ModulationAdapter;
import beltaza.ModulationItem;
import beltaza.PermissionChecker;
import beltaza.PermissionHeaderItem;
import beltaza.PermissionItem;
import beltaza.PermissionItemBuilder;

/**
 * 权限页面
 */
public class PermissionActivity extends LoaderFragmentActivity implements PermissionChecker.PermissionCallback {

    /** 界面组件 */
    private TopNavigationBar navigationBar;
    private ListView listView;
    private View emptyLayout;
    private Button pressBackButton;

    /** 适配器 */
    private ModulationAdapter adapter;

    /** 操作 */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PermissionChecker presenter = new PermissionChecker();

    /** 参数 */
    private boolean tipDisconnect;


    //-----------------------------------------------------------------------------------
    // 构造函数、入口
    //-----------------------------------------------------------------------------------

    public PermissionActivity() {

    }

    /**
     * tipDisconnect travels as the "TipDisconnect" boolean extra, which parseIntent reads back and
     * which is later given to PermissionItemBuilder.
     */
    public static void launch(Activity activity, boolean tipDisconnect) {
        Intent intent = new Intent(activity, PermissionActivity.class);

        intent.putExtra("TipDisconnect", tipDisconnect);

        activity.startActivity(intent);
    }

    //-----------------------------------------------------------------------------------
    // 生命周期
    //-----------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ImmersiveView.setImmerseOn(PermissionActivity.this);

        setContentView(R.layout.activity_permission);

        // initViews starts with the list visible and the empty layout hidden until the first
        // result arrives.
        initViews();

        // Reading the flag in onCreate means it is set before onResume starts the first check, so
        // onPermissionResult builds items with the right value.
        parseIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checking here rather than in onCreate runs the check again each time the page returns to
        // the foreground, for example after the system settings page that an item opens, so the
        // list shows the current state.
        loadPermissions();
    }

    @Override
    protected void onDestroy() {
        // Undoes the setCallback made in loadPermissions before the activity is torn down.
        presenter.clearCallback();

        super.onDestroy();
    }


    //-----------------------------------------------------------------------------------
    // PermissionChecker.PermissionCallback接口实现
    //-----------------------------------------------------------------------------------
    @Override
    public void onPermissionResult(int resultCode, List<Integer> permissions) {
        // The list is shown only for a positive result code with at least one id. For example,
        // code 1 with ids [3] shows the list, while code 1 with an empty list, a null list, or
        // code 0 switches to the empty layout.
        if ((resultCode > 0) && (permissions != null) && (permissions.size() > 0)) {
            navigationBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            emptyLayout.setVisibility(View.GONE);

            List<ModulationItem> items = PermissionItemBuilder.buildPermissionItems(permissions, tipDisconnect);
            updateList(items);

        } else {
            navigationBar.setVisibility(View.VISIBLE);

            listView.setVisibility(View.GONE);

            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------
    // 视图
    //-----------------------------------------------------------------------------------

    private void initViews() {
        navigationBar = (TopNavigationBar) findViewById(R.id.top_navigation_bar);
        navigationBar.getTitleView().setText("权限设置");
        listView = (ListView) findViewById(R.id.listview);

        emptyLayout = findViewById(R.id.permission_empty_layout);
        pressBackButton = (Button) findViewById(R.id.permission_none_pressback);
        // Gives the empty page's back button a rounded background, passing the same color for both
        // color arguments and converting the 27 dp corner value to pixels for this screen.
        AndroidUtilsCompat.setBackground(pressBackButton, DrawableUtils.createUniformRoundRect(Color.parseColor("#4bc485"), Color.parseColor("#4bc485"),
                DensityUtils.dpToPx(27.0F)));

        pressBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        navigationBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        emptyLayout.setVisibility(View.GONE);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent, and with no intent at all the field
            // keeps false.
            tipDisconnect = intent.getBooleanExtra("TipDisconnect", false);
        }
    }


    private void updateList(List<ModulationItem> items) {
        // The adapter and its registry are built only on the first result. Later results swap the
        // item list and notify the adapter, so the ListView redraws without a new adapter.
        if (adapter == null) {
            // 容器解析器
            ContainerRegistry registry = new ContainerRegistry();
            // Maps each model class to the container view the adapter creates for it, so a
            // PermissionHeaderItem renders as ContainerPermissionHeader and a PermissionItem as
            // ContainerPermissionItem.
            registry.registerContainer(PermissionHeaderItem.class, ContainerPermissionHeader.class);
            registry.registerContainer(PermissionItem.class, ContainerPermissionItem.class);

            // 适配器定义
            adapter = new ModulationAdapter(PermissionActivity.this);
            adapter.setContainerResolver(registry);
            adapter.setItems(items);

            listView.setAdapter(adapter);

        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    //-----------------------------------------------------------------------------------
    // 加载数据
    //-----------------------------------------------------------------------------------

    private void loadPermissions() {
        // The callback is set again on each resume, and checkPermissions then reports back through
        // onPermissionResult.
        presenter.setCallback(this);

        presenter.checkPermissions();
    }

}
