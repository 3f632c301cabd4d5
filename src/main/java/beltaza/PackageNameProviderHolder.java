/*
 * Returns the string list supplied by the assigned ItemListProvider.
 */
package beltaza;

import java.util.ArrayList;

public class PackageNameProviderHolder {

    public static ItemListProvider impl;


    public static ArrayList<String> getPackageNames() {

        return impl.getItems();

    }
}
