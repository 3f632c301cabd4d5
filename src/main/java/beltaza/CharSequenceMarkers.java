/*
 * Defines two singleton marker objects and finds their positions inside a TypedCharSequence; any
 * other CharSequence yields -1.
 */
package beltaza;

public class CharSequenceMarkers {

    public static final Object START_MARKER = new StartMarker();
    public static final Object END_MARKER = new EndMarker();

    /**
     * The private constructors limit each marker class to the single instance held in START_MARKER
     * or END_MARKER.
     */
    final static class StartMarker implements Marker3 {
        private StartMarker() {
        }
    }

    final static class EndMarker implements Marker3 {
        private EndMarker() {
        }
    }

    public static final int getStartMarkerIndex(CharSequence sequence) {
        if (sequence instanceof TypedCharSequence) {
            return ((TypedCharSequence) sequence).indexOf(START_MARKER);
        } else {
            return -1;
        }
    }

    public static final int getEndMarkerIndex(CharSequence sequence) {
        if (sequence instanceof TypedCharSequence) {
            return ((TypedCharSequence) sequence).indexOf(END_MARKER);
        } else {
            return -1;
        }
    }
}
