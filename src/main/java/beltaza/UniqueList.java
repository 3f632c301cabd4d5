/*
 * Base list of listeners that skips duplicates by equals; subclasses read items directly to notify
 * them.
 */
package beltaza;

import java.util.ArrayList;
import java.util.List;

public abstract class UniqueList<T> {

    protected List<T> items = new ArrayList<T>();

    public void addUnique(T obj) {
        if(!items.contains(obj)) {
            items.add(obj);
        }
    }

    public void clear() {
        items.clear();
    }

}
