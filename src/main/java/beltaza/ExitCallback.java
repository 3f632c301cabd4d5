/*
 * Told on every server or client exit report, successful or not.
 */
package beltaza;

public interface ExitCallback {

	public void onExitDone();
	
}
