/*
 * Size and emptiness checks that treat a null collection as empty.
 */
package beltaza;

import java.util.Collection;

/**
 * List 工具类
 */
public class ListUtil {
    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.size() == 0;
    }
}
