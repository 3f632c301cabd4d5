/*
 * One file row of the transfer list, linked through next to its category row and updated as
 * progress arrives.
 */
package beltaza;

public class TransferFileItem extends ModulationItem {
    public long time; // 用作唯一标志
    public String filePath;
    public String receivePath;
    public boolean completed;
    public boolean flag;
    public String uniqueId;
    public String fileName;
    public int progress;
    public long fileSize;
    public int status;
}
