/*
 * Contract an adapter uses to map items to view types and to build the container view for each
 * item class.
 */
package beltaza;

import android.content.Context;

import com.qihoo360.transfer.sdk.module.modulation.core.Container;

public interface ContainerResolver {

	/**
	 * 业务模型最大数目
	 */
	int getTypeCount();
	
	/**
	 * 业务模型, 决定组件的类型
	 */
	int getItemType(ModulationItem item);
	
	Container createContainer(Context context, Class<? extends ModulationItem> itemClass);
}
