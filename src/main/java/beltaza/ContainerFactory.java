/*
 * Maps template container ids to view containers. createContainer looks up a class name for the id
 * and builds the container reflectively through its (Context, TemplateAdapter) constructor. If
 * that fails, it falls back to an EmptyContainer. getViewType and getContainerTypeCount expose the
 * same container-type definitions as adapter view types.
 */
package beltaza;

import android.content.Context;
import android.util.Log;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.modulation.view.ContainerDefine;
import com.qihoo.modulation.view.impl.EmptyContainer;

import java.lang.reflect.Constructor;

public class ContainerFactory {
    public static ContainerBase createContainer(Context context, String containerid, TemplateAdapter adapter) {
        String containerClassName = ContainerDefine.ContainerType.TYPE_2_CLASS_NAME.get(containerid);
        if (DebugLog.isEnabled()) {
            Log.d("ContainerFactory", "containerId:" + containerid);
        }
        ContainerBase container;
        // Any Throwable is reported and replaced by an EmptyContainer, so callers get a usable
        // container. This covers an unknown id (a null class name makes Class.forName throw), a
        // missing class or constructor, and an exception inside the constructor.
        try {
            Class<?> containerClass = Class.forName(containerClassName);
            Constructor<?> containerConstructor = containerClass.getConstructor(Context.class, TemplateAdapter.class);
            container = (ContainerBase) containerConstructor.newInstance(context, adapter);
        } catch (Throwable ex) {
            ErrorReporter.getInstance().handleThrowable(ex);

            if (DebugLog.isEnabled()) {
                Log.e("ContainerFactory", "containerId:" + containerid + " =null");
            }

            container = new EmptyContainer(context, adapter);
        }
        return container;
    }

    public static int getContainerTypeCount() {
        return ContainerDefine.ContainerType.values().length;
    }

    public static int getViewType(TemplateBase item) {
        if (item != null) {
            Integer type = ContainerDefine.ContainerType.TYPE_2_VIEW_TYPE.get(item.containerid);
            if (type != null) {
                return type.intValue();
            }
        }
        // A null item, or an id that is absent from the table, maps to view type 0.
        return 0;
    }
}
