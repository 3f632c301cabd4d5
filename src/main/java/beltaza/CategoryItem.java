/*
 * One category row of the transfer list, whose fields TransferItemUtils copies from a
 * TransferFileInfo's category, count, size and offset.
 */
package beltaza;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

public class CategoryItem extends ModulationItem {
    public MimeTypeUtils.MimeType.Category category;
    public long folderName;
    public String path;
    public long itemName;
    public int count;
    public boolean checked;
}
