/*
 * Records a button's enabled flag and progress so they can be compared with its later state.
 */
package beltaza;

import com.qihoo.modulation.download.view.button.CircularProgressButton;

public class ButtonStateSnapshot {

	private boolean enabled;
	private int progress;

	public ButtonStateSnapshot(CircularProgressButton button) {
		enabled = button.isEnabled();
		progress = button.getProgress();
	}

	public void captureProgress(CircularProgressButton button){
		progress = button.getProgress();
	}
	public boolean getEnabled() {
		return enabled;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * A progress difference is handled first; the enabled flag is compared only when progress
	 * matches.
	 */
	public void restoreState(CircularProgressButton button) {
		if (button.getProgress() != this.getProgress())
		{
			button.setProgressImmediate(button.getProgress(),button.getRunningProgressStatus());
		}
		else if (button.isEnabled()!= this.getEnabled())
		{
			button.setEnabled(button.isEnabled());
		}
	}
}
