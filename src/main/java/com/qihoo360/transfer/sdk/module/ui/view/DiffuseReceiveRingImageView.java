/*
 * Image view that, when constructed, asks the view by reflection to render with a software layer
 * instead of a hardware one.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DiffuseReceiveRingImageView extends ImageView {

	public DiffuseReceiveRingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		try {
			// Any failure of the reflective call is ignored, leaving the default layer type.
			View.class.getDeclaredMethod("setLayerType", int.class, Paint.class).invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}
	}

}
