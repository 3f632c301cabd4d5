package beltaza;

/**
 * A point of a possible barcode found in a preview frame, in the frame's coordinates.
 */
public class ResultPoint extends com.google.zxing.ResultPoint {

    public ResultPoint(float x, float y) {
        super(x, y);
    }
}
