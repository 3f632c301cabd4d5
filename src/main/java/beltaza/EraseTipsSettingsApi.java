/*
 * Contract for the erase-tip counter and the last-erase timestamp, obtained through
 * ComponentFactory.
 */
package beltaza;

public interface EraseTipsSettingsApi extends Marker4 {

    boolean isEraseTipNeeded();
    void markEraseTipShown(boolean bMark);
    boolean isEraseRecent();
    void recordEraseTime(boolean bRecord);
}
