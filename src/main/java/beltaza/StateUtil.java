package beltaza;

/**
 * Drawable state helpers.
 */
public class StateUtil {

	/**
	 * True when the drawable state set holds the given state attribute, e.g.
	 * android.R.attr.state_checked. A null set holds nothing.
	 */
	public static boolean hasState(int[] stateSet, int state) {
		if (stateSet == null) {
			return false;
		}
		for (int s : stateSet) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}
}
