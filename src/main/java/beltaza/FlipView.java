package beltaza;

/**
 * Holds the events of the sending screen's progress view.
 */
public class FlipView {

	public interface FlipListener {
		void onSpeedChanged(float speed);
	}
}
