package beltaza;

import android.content.Context;

/**
 * One shared "processing" indicator: a LoadingDialog with a message. Showing a new one closes the
 * one on screen first.
 */
public class ProcessingToast {

	private static ProcessingToast instance;

	private LoadingDialog dialog;

	public static synchronized ProcessingToast getInstance() {
		if (instance == null) {
			instance = new ProcessingToast();
		}
		return instance;
	}

	public void show(Context context, int messageRes, boolean cancelable) {
		hide();
		dialog = new LoadingDialog(context);
		dialog.setMessage(context.getString(messageRes));
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public void hide() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
