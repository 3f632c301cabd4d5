/*
 * Returns the absolute path of the primary external storage directory as a string.
 */
package beltaza;

import android.os.Environment;

public class ExternalStorageUtil {

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

}
