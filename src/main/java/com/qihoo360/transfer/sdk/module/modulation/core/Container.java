/*
 * A vertical LinearLayout base for views driven by a ModulationItem. Subclasses must supply
 * bindModel and refreshModel, and a ContainerResolver can be attached and read back through the
 * setter and getter.
 */
package com.qihoo360.transfer.sdk.module.modulation.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import beltaza.ContainerResolver;
import beltaza.ModulationItem;

public abstract class Container extends LinearLayout {

    private ContainerResolver containerDefine;

	public Container(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public Container(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs after the super call, so vertical overrides any orientation given by the XML
		// attributes. Each constructor does the same.
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public Container(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public abstract void bindModel(ModulationItem model);
	
	public abstract void refreshModel(ModulationItem model);

    public void setContainerDefine(ContainerResolver cd){
        this.containerDefine=cd;
    }

    public ContainerResolver getContainerDefine(){
        return this.containerDefine;
    }
}
