/*
 * Container with no layout of its own: it inflates nothing, and each hook only writes an
 * error-level log under the tag ContainerBase. updateViewInner also keeps the template so that
 * getTemplate can return it.
 */
package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.view.ContainerBase;

import beltaza.TemplateAdapter;

public class EmptyContainer extends ContainerBase {

    private TemplateBase mTemplate;

    public EmptyContainer(Context context, TemplateAdapter templateAdapter) {
        super(context, templateAdapter);
    }

    public EmptyContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateViewInner() {
        Log.e("ContainerBase", "EmptyContainer initViewInner");
    }

    @Override
    protected void initViewInner(TemplateBase template) {
        Log.e("ContainerBase", "EmptyContainer initViewInner");
    }

    @Override
    protected void updateViewInner(TemplateBase data) {
        // Stored even when null, so getTemplate returns whatever the last update passed.
        mTemplate = data;

        // Logs the templateid and containerid when a template exists, and says it is null
        // otherwise.
        if(mTemplate != null) {
            Log.e("ContainerBase", "EmptyContainer initViewInner templateid:"+ mTemplate.templateid + " containerid:"+mTemplate.containerid);
        }else{
            Log.e("ContainerBase", "EmptyContainer initViewInner mTemplate = null");
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplate;
    }
}
