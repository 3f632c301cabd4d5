/*
 * Copies bundled assets into the app's files directory, runs a command through su and returns its
 * output, and checks for an su binary on disk.
 */
package beltaza;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ShellUtil {

	public static boolean rootChecked = false;
	public static String noSuPermissionText = "no_su_Permission";

	public static void copyAssetToFile(Context ctx, String filename) {
		File of = new File(ctx.getFilesDir() + "/" + filename);
		// The copy happens only when the target is absent, so an existing file, even a partial
		// one, is never overwritten.
		if (!of.exists()) {
			InputStream is = null;
			OutputStream os = null;
			try {
				is = ctx.getAssets().open(filename);
				os = new FileOutputStream(of);

				FileUtils2.copyStream(is, os, -1L);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On success this returns all stdout lines, each ending in a newline. Any exception, including
	 * a failed su launch, returns noSuPermissionText instead, so callers compare against that
	 * field to detect failure.
	 */
	public static String runSuCommand(String command) {
		DataOutputStream os = null;
		DataInputStream is = null;
		Process process = null;
		StringBuffer buffer = new StringBuffer("");
		try {
			// 请求root权限
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.flush();
			// Sending exit makes the root shell close its output, which lets the read loop below
			// reach end of stream instead of blocking.
			os.writeBytes("exit\n");
			os.flush();
			is = new DataInputStream(process.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String output = "";
			while ((output = reader.readLine()) != null) {
				buffer.append(output + "\n");
			}
			// Waits only after stdout is drained, so a shell with large output cannot stall on a
			// full pipe.
			process.waitFor();
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			TransferLog.logInfo("doCommandTD", e.getLocalizedMessage());
			return noSuPermissionText;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Rooted means an su binary is in one of the usual places.
	 */
	public static boolean isRooted() {
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static String checkSu(String command) {

		return null;

	}

}
