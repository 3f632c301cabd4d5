package beltaza;

import com.google.zxing.Result;

/**
 * A decoded barcode: its text.
 */
public class DecodeResult {
    private final Result result;

    public DecodeResult(Result result) {
        this.result = result;
    }

    public String getText() {
        return result.getText();
    }
}
