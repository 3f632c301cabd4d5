/*
 * Asks the given Activity to recreate its options menu.
 */
package beltaza;

import android.app.Activity;

public class MenuUtils {
	public static void refreshMenu(Activity context){
		context.invalidateOptionsMenu();
	}
}
