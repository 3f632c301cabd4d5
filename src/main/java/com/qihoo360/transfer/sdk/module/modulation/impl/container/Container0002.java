/*
 * A Container whose bindModel and refreshModel both just store the given model as a
 * DefaultModulationItem. Nothing here reads the model or adds child views.
 */
package com.qihoo360.transfer.sdk.module.modulation.impl.container;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.transfer.sdk.module.modulation.core.Container;

import beltaza.DefaultModulationItem;
import beltaza.ModulationItem;

public class Container0002 extends Container {

	private DefaultModulationItem model;
	
	public Container0002(Context context) {
		super(context);
	}

	public Container0002(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Container0002(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void bindModel(ModulationItem model) {
		// Any ModulationItem that is not a DefaultModulationItem fails this cast with
		// ClassCastException. Null passes through and is stored.
		this.model = (DefaultModulationItem) model;
	}

	@Override
	public void refreshModel(ModulationItem model) {
		this.model = (DefaultModulationItem) model;
	}

}
