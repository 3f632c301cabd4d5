/*
 * Container view for the header row of the permission list. bindModel inflates the fixed header
 * layout into this view, and refreshModel does nothing, so the header's content never depends on
 * the ModulationItem it is given.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission.container;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.modulation.core.Container;

import beltaza.ModulationItem;

/**
 * 权限页面头视图容器
 *
 */
public class ContainerPermissionHeader extends Container {

    //-----------------------------------------------------------------------------------
    // 构造
    //-----------------------------------------------------------------------------------

    public ContainerPermissionHeader(Context context) {
        super(context);
    }

    public ContainerPermissionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerPermissionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //-----------------------------------------------------------------------------------

    @Override
    public void bindModel(ModulationItem item) {
        // The item is ignored, and the layout is attached directly to this container as its child.
        inflate(getContext(), R.layout.activity_permission_header, this);
    }

    @Override
    public void refreshModel(ModulationItem item) {

    }
}
