/*
 * Supplies a list of strings to callers through getItems.
 */
package beltaza;

import java.util.ArrayList;

public interface ItemListProvider { 
    ArrayList<String> getItems();
}
