/*
 * Gives each registered ModulationItem class a sequential view-type id and a Container class. It
 * builds containers by reflection through a constructor that takes a Context.
 */
package beltaza;

import android.content.Context;

import com.qihoo360.transfer.sdk.module.modulation.core.Container;

import java.util.HashMap;
import java.util.Map;

public class ContainerRegistry implements ContainerResolver {

	/** 注册的Item索引 */
	private int nextTypeId = 0;
	
	/** 模型与组件的映射关系 */
	private final Map<Class, Class> containerClasses = new HashMap<Class, Class>();
	/** 模型与对应的组件ID的映射 */
	private final Map<Class, Integer> typeIds = new HashMap<Class, Integer>();
	/** 组件ID与组件类型的映射 */
	private final Map<Integer, Class> classesByTypeId = new HashMap<Integer, Class>();
	
	public ContainerRegistry(){
	}
	
	/**
	 * Null arguments and classes already registered are ignored, so ids run 0, 1, 2 in
	 * registration order with no gaps.
	 */
	public void registerContainer(Class<? extends ModulationItem> itemClass, Class<? extends Container> containerClass) {
		if(itemClass == null || containerClass == null){
			return;
		}
		if(containerClasses.containsKey(itemClass)){
			return;
		}
		containerClasses.put(itemClass, containerClass);
		typeIds.put(itemClass, nextTypeId);
		classesByTypeId.put(nextTypeId, containerClass);
		nextTypeId++;
	}
	
	@Override
	public int getItemType(ModulationItem item) {
		if(item == null){
			// A null or unregistered item gets 0, the same id as the first registered class.
			return 0;
		}
		Integer typeId = typeIds.get(item.getClass());
		if(typeId != null){
			return typeId;
		}
		return 0;
	}

	@Override
	public int getTypeCount() {
		return typeIds.size();
	}

	@Override
	public Container createContainer(Context context, Class<? extends ModulationItem> itemClass) {
		Container container = null;
		try {
			Class<? extends Container> containerClass = containerClasses.get(itemClass);
			// Needs a public constructor taking a Context; any failure, including an unregistered
			// class, is printed and null is returned.
			container = containerClass.getConstructor(Context.class).newInstance(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return container;
	}

}
