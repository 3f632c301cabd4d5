/*
 * Collects images from the media store and groups them into albums with a pre-selection.
 * queryImages returns a flat, deduplicated list. queryAlbums runs one grouped query with one row
 * per bucket and loads each bucket's images with queryAlbumImages, which marks them selected by
 * album kind or size. It then merges buckets that share a folder path and pools two-character
 * buckets under pictureDir into one synthetic album. loadAlbums can load naming rules first,
 * because queryAlbums renames buckets from the static rules list, and afterwards reorders the
 * result with sortAlbums. The rule lists and checkedCount are shared static state that these calls
 * change in place.
 */
package beltaza;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.view.EraseListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageScanner
{


    /**
     * Naming rules from CommonUtils.loadPicList; null until loadRules runs, and while null
     * queryAlbums skips renaming.
     */
    public static List<TextItem> rules = null;
    /**
     * Selected rules; collectVisibleRules fills this list and nothing here clears it, so each
     * loadRules call appends again.
     */
    public static List<TextItem> activeRules = new ArrayList<TextItem>();
    /**
     * Starts with the same entries as activeRules; removeDuplicateRules may drop some, and
     * resolveRulePath searches only this list.
     */
    public static List<TextItem> visibleRules = new ArrayList<TextItem>();
    /**
     * Folder "Picture" under DebugFlags.storageDir; isOtherPictureAlbum only considers image paths
     * that contain it.
     */
    private static final String pictureDir = DebugFlags.storageDir + File.separator + "Picture";
    /**
     * Number of images that queryAlbumImages marked selected; queryAlbums resets it to zero before
     * each run.
     */
    static int checkedCount = 0;
    // 排除在外的文件夹
    private static final String[] excludedDirNames = new String[]{
            "vusericon",
            "wallet",
            "locallog",
            "Game",
            "watchdog",
            "xlog",
            "openapi",
    };

    private static MediaFolder cachedAlbum = null;

    /**
     * Get image list
     */
    public static ArrayList<ImageItem> queryImages(ContentResolver contentResolver, boolean isInExternalStorage) {
        // Rows come newest-modified first. An image is kept only when its recorded size and its
        // on-disk length are both positive, its path is not yet in the list, and
        // FileUtils.isExternalFile accepts it. A null cursor gives an empty list.
        ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, "date_modified desc");

        if (cursor == null) {
            return imageList;
        }

        while (cursor.moveToNext()) {
            ImageItem item = ImageItem.fromCursor(cursor, contentResolver, isInExternalStorage);

            if (item.size > 0) {
                if (new File(item.path).length() > 0 && !containsImage(imageList, item)) {
                    if (FileUtils.isExternalFile(new File(item.getPath()))) {
                        imageList.add(item);
                        AudioStats.increment(EraseListView.EraseItemCategory.Image);
                    }

                }
            }
        }
        cursor.close();

        return imageList;
    }

    private static boolean containsImage(ArrayList<ImageItem> imageList,
            ImageItem item) {
        // Paths match when both are the same reference, including both null, or are equal with
        // case, so unlike document dedup "A.jpg" and "a.jpg" are kept apart.
        for (ImageItem imageItem : imageList) {
            if (item.path == imageItem.path) {
                return true;
            } else if (item.path != null && item.path.equals(imageItem.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Load thumbnail
     */
    public static Bitmap loadThumbnail(ContentResolver contentResolver, long thumbId, int width,
            int height) {
        // The MINI_KIND thumbnail is cropped and scaled to width by height; OPTIONS_RECYCLE_INPUT
        // recycles the intermediate bitmap, so only the returned one may be used.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, thumbId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static int deleteImage(ContentResolver contentResolver, long imageId) {
        Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageId);

        // The path is read before the row is deleted, because the lookup needs the row to still
        // exist.
        String path = getImagePath(contentResolver, imageId);

        // The return value is the provider's deleted-row count; whether the file itself was
        // deleted is not reported.
        int nres = contentResolver.delete(imageUri, null, null);

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            file.delete();
        }

        return nres;
    }

    /**
     * For each image that queryImages lists, removes the media row and the file through
     * deleteImage, then broadcasts a scan request for the same path.
     */
    public static void rescanImages(Context context) {
        ArrayList<ImageItem> images = queryImages(context.getContentResolver(), false);
        for (int i = 0; i < images.size(); i++) {
            ImageScanner.deleteImage(context.getContentResolver(), images.get(i).id);
            Intent scanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = AndroidUtilsCompat
                    .getUriForFile(context, new File(images.get(i).path), scanIntent);

            scanIntent.setData(contentUri);
            context.sendBroadcast(scanIntent);
        }
    }

    /**
     * Returns null when the cursor is null or no row has that id.
     */
    public static String getImagePath(ContentResolver contentResolver, long imageId) {
        String path = null;
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    public static void loadRules() {

        rules = CommonUtils.loadPicList();
        // Rules are collected only when the loaded list is non-empty.
        if (rules != null && rules.size() > 0) {
            collectVisibleRules();
        }
    }

    public static void collectVisibleRules() {

        // Each selected rule goes into both lists; entries from an earlier call stay, so repeated
        // calls duplicate them.
        for (TextItem rule : rules) {
            if (rule.selected) {
                activeRules.add(rule);
                visibleRules.add(rule);
            }
        }
        if (activeRules != null && activeRules.size() > 0) {
            removeDuplicateRules();
        }

    }

    private static void removeDuplicateRules() {

        TextItem rule1;
        TextItem rule2;
        // Removal targets visibleRules while the outer loop walks activeRules and the inner
        // iterator has finished, so neither iterator is invalidated.
        for (Iterator<TextItem> it1 = activeRules.iterator(); it1.hasNext(); ) {
            rule1 = it1.next();
            rule2 = null;
            boolean flag = false;
            for (Iterator<TextItem> it2 = visibleRules.iterator(); it2.hasNext(); ) {
                rule2 = it2.next();
                if (rule1.text.equals(rule2.text) &&
                        !rule1.label.equalsIgnoreCase(rule2.label)) {
                    flag = true;
                }
            }

            if (!flag && rule2 != null) {
                visibleRules.remove(rule2);
            }
        }
    }

    /**
     * Finds the first visible rule whose label equals the parent name ignoring case, then the
     * first visible rule with the same text, and joins that rule's label with the file name. E.g.
     * rules [(label "b", text "t"), (label "a", text "t")] and parent "a" give "b/x.jpg". With no
     * match, or no visible rules, it returns an empty string.
     */
    public static String resolveRulePath(String filePath) {
        String path = "";

        if ((visibleRules == null || visibleRules.size() <= 0)) {
            return path;
        }
        String fileName = FileUtils2.getFileName(filePath);
        String parentName = FileUtils2.getParentPath(filePath);

        for (Iterator<TextItem> it1 = visibleRules.iterator(); it1.hasNext(); ) {
            TextItem rule = it1.next();

            if (rule.label.equalsIgnoreCase(parentName)) {
                for (Iterator<TextItem> it2 = visibleRules.iterator(); it2.hasNext(); ) {
                    TextItem rule2 = it2.next();

                    if (rule.text.equals(rule2.text)) {
                        return rule2.label + File.separator + fileName;
                    }

                }
            } else {
                continue;
            }
        }
        return path;
    }

    public static ArrayList<MediaFolder> queryAlbums(Context context) {

        // Reset here so the count covers only this run's selections.
        checkedCount = 0;

        ArrayList<MediaFolder> albums = new ArrayList<MediaFolder>();

        // _count is the number of images per bucket; DATA holds a path from the group, which is
        // used below for rule matching and the pictureDir test.
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                "count(" + MediaStore.Images.Media.BUCKET_ID + ") as _count"};
        // the closing ")" turns the rest of the selection into a GROUP BY clause
        String selection = MediaStore.Images.Media.DATA + " is not null" + " and _size > 0"
                + " )" + " group by (" + MediaStore.Images.Media.BUCKET_ID;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, null);

        if (cursor != null) {
            try {
                int nOtherCount;
                List<ImageItem> otherChildren = null;
                // Synthetic album pooling every bucket that isOtherPictureAlbum accepts; it has id
                // 0 and position 2 and is appended after all real buckets.
                MediaFolder otherPictrureFile = new MediaFolder();
                otherPictrureFile.setId(0);
                otherPictrureFile.setPosition(2);
                otherPictrureFile.setPath(AppContext.getInstance().getApplicationContext().getString(R.string.other_pic));
                otherPictrureFile.setChildCount(0);
                otherPictrureFile.setSelected(false);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                int bucketDisplayNameIndex = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int countIndex = cursor.getColumnIndex("_count");
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    MediaFolder file = new MediaFolder();

                    file.setId(cursor.getLong(bucketIdIndex));
                    file.setPath(cursor.getString(bucketDisplayNameIndex));

                    // The first rule whose label occurs in the sample path decides the name.
                    // hidden takes the rule's selected flag, and the name becomes the rule text,
                    // followed by "|" and the folder path only when not hidden.
                    if ((rules != null) && (rules.size() > 0)) {

                        for (Iterator<TextItem> iterator = rules.iterator(); iterator.hasNext(); ) {
                            TextItem rule = iterator.next();
                            if (path.contains(rule.label)) {
                                file.hidden = rule.selected;
                                String filepath = "|" + file.getFolderPath();
                                String albumName = rule.text + (file.hidden ? "" : filepath);
                                file.setPath(albumName);
                                // update current album name

                                break;
                            }
                        }


                    }

                    file.setChildCount(cursor.getInt(countIndex));
                    file.setSelected(false);

                    List<ImageItem> children;
                    // Pooled buckets add all their images pre-selected and are never added as
                    // albums of their own.
                    if (isOtherPictureAlbum(file, path)) {
                        if (otherChildren == null) {
                            otherChildren = queryAlbumImages(context, file, true);

                        } else {
                            otherChildren.addAll(queryAlbumImages(context, file, true));

                        }
                        continue;

                    } else {
                        // markAppAlbum gives known app albums position 0; every image in them is
                        // pre-selected, and depth is set to the image count.
                        if (markAppAlbum(file)) {
                            children = queryAlbumImages(context, file, true);
                            if (children.size() > 0) {
                                file.depth = children.size();
                                file.setSelected(true);

                            }
                        } else {
                            // Other buckets use the size rule of queryAlbumImages; any unselected
                            // image moves the album to position 1.
                            children = queryAlbumImages(context, file, false);
                            for (ImageItem item : children) {
                                boolean isSelected = item.selected;
                                if (!isSelected) {
                                    file.setPosition(1);
                                }
                            }
                        }

                        // Buckets with the same folder path (ignoring case), except one named like
                        // the synthetic album, are merged: the earlier album's images are appended
                        // to this one and the earlier album is removed. The break right after
                        // remove stops the loop before it touches the changed list.
                        if (albums != null && albums.size() > 0) {
                            String folderPath = file.getFolderPath();
                            for (MediaFolder album : albums) {
                                if ((folderPath != null) && (album != null)) {
                                    if ((album.getFolderPath() != null) && (folderPath.length() > 0)
                                            && (album.getFolderPath().length() > 0)
                                            && (!album.getFolderPath().equals(
                                            AppContext.getInstance().getApplicationContext().getString(R.string.other_pic)))
                                            && (folderPath.equalsIgnoreCase(album.getFolderPath()))) {

                                        for (SelectableItem item : album.getChildren()) {
                                            children.add((ImageItem) item);
                                        }

                                        albums.remove(album);
                                        break;
                                    }
                                }

                            }
                        }
                    }
                    // An album is added only with at least one image on disk and a positive
                    // grouped count; childCount keeps the grouped count, not the number of kept
                    // images.
                    if (children != null && children.size() > 0) {
                        file.setChildren(children);

                        if (file.childCount > 0) {
                            albums.add(file);
                        }
                    }
                }

                // The synthetic album's count becomes the pooled image total, and the album is
                // pre-selected when that total is positive.
                if (otherChildren != null && otherChildren.size() > 0) {
                    otherPictrureFile.setChildren(otherChildren);
                    otherPictrureFile.setChildCount(otherChildren.size());

                    nOtherCount = otherChildren.size();

                    if (nOtherCount > 0) {
                        otherPictrureFile.depth = nOtherCount;
                        otherPictrureFile.setSelected(true);
                    }

                    if (otherPictrureFile.childCount > 0) {
                        albums.add(otherPictrureFile);
                    }
                }
            } catch (Exception e) {
                // A failure ends the loop, and the albums built so far are still returned; a
                // failure inside the loop also means the synthetic album is never added.
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return albums;
    }

    /**
     * True only for images under pictureDir whose parent folder name is the localized
     * other-pictures string or exactly two ASCII letters or digits, so "a7" matches while "abc"
     * and "é1" do not. A null folder or folder path gives false.
     */
    public static boolean isOtherPictureAlbum(MediaFolder file, String imagePath) {

        Pattern pt = null;
        Matcher mt = null;
        if (file == null || file.path == null) {
            return false;
        }
        boolean bret = false;
        if (imagePath != null && imagePath.contains(pictureDir)) {

            String bucketName = FileUtils2.getParentDirName(imagePath);
            if (bucketName.equals(AppContext.getInstance().getApplicationContext().getString(R.string.other_pic))) {
                return true;
            }
            String regex = "^[a-zA-Z0-9]{2}$";
            pt = Pattern.compile(regex);
            mt = pt.matcher(bucketName);

            bret = mt.find();
        }

        return bret;
    }

    public static boolean markAppAlbum(MediaFolder file) {
        boolean bret = false;
        if (file == null || file.path == null) {
            return false;
        }

        // Compares the bucket name, ignoring case, with two fixed name lists; a match sets
        // position 0 and returns true. One name checked between the lists returns false and leaves
        // position unchanged, and queryAlbumImages later keeps that bucket's images unselected.
        if (file.path.equalsIgnoreCase("Collected images")
                || file.path.equalsIgnoreCase("ScreenShots")
                || file.path.equalsIgnoreCase("QQ_Images")
                ) {
            bret = true;
        } else if (file.path.equalsIgnoreCase("WhatsApp Images")) {
            return bret;
        } else if (file.path.equalsIgnoreCase("weibo")
                || file.path.equalsIgnoreCase("WeiXin")
                || file.path.equalsIgnoreCase("NetDisk")
                || file.path.equalsIgnoreCase("Download")
                || file.path.equalsIgnoreCase("bluetooth")
                || file.path.equalsIgnoreCase("wallpaper")
                || file.path.equalsIgnoreCase("Camera")
                ) {
            bret = true;
        }
        if (bret) {
            file.setPosition(0);
        }

        return bret;
    }

    public static ArrayList<ImageItem> queryAlbumImages(Context context, MediaFolder file,
            boolean checked) {

        Cursor cursor = null;
        // Selects one bucket's images, newest added first; the bucket id is passed as a bound
        // argument.
        String selection = MediaStore.Images.Media.DATA + " is not null" + " and _size > 0"
                + " and " + MediaStore.Images.Media.BUCKET_ID + "=?";
        String sortOrder = MediaStore.Images.Media.DATE_ADDED;
        long id = file.id;
        ArrayList<ImageItem> children = new ArrayList<ImageItem>();

        String[] IMAGE_PROJECTION = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.ORIENTATION};
        try {
            // A null cursor throws at the first getColumnIndex; the catch swallows it, and the
            // result is an empty list.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION, selection, new String[]{id + ""},
                    sortOrder + " " + "desc");

            int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int titleIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int bucketDisplayNameIndex = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
            int dateModifiedIndex = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            int orientationIndex = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

            while (cursor.moveToNext()) {
                long mediaId = cursor.getLong(idIndex);
                String path = cursor.getString(dataIndex);
                String title = cursor.getString(titleIndex);
                String name = cursor.getString(nameIndex);
                String mimeType = cursor.getString(mimeTypeIndex);
                long bucketId = cursor.getLong(bucketIdIndex);
                cursor.getString(bucketDisplayNameIndex);
                long size = cursor.getLong(sizeIndex);
                long dateAdded = cursor.getLong(dateAddedIndex);
                long dateModified = cursor.getLong(dateModifiedIndex);
                int orientation = cursor.getInt(orientationIndex);

                ImageItem image = new ImageItem();
                image.id = mediaId;
                image.title = title;
                image.name = name;
                image.path = path;
                image.mimeType = mimeType;
                image.bucketId = bucketId;
                image.size = size;
                image.dateAdded = dateAdded;
                image.dateModified = dateModified;
                image.orientation = orientation;
                // Order of checks: checked selects every image; otherwise the separately handled
                // bucket name clears the image and resets the album's depth and selection;
                // otherwise an image over 51200 bytes is selected and adds one to depth, so a
                // 60000-byte image counts and a 40000-byte one does not.
                if (checked) {
                    image.selected = true;
                    checkedCount++;

                } else if (file.path.equalsIgnoreCase("WhatsApp Images")) {
                    image.selected = false;
                    file.depth = 0;
                    file.setSelected(false);
                } else if (image.size > 1024 * 50) {
                    image.selected = true;
                    file.depth++;
                    file.setSelected(true);
                    checkedCount++;

                } else {
                    image.selected = false;
                }
                // Counters and album state are updated before this check, so images whose file is
                // missing or has no recorded size still count in checkedCount and depth but are
                // not returned.
                if (!TextUtils.isEmpty(path) && size > 0 && new File(image.path).exists()) {
                    children.add(image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return children;
    }

    public static ArrayList<MediaFolder> loadAlbums(Context context) {
        // Rules load only when CommonUtils' device check passes; otherwise rules keeps its earlier
        // value, which is null on first use.
        if (CommonUtils.isQikuDevice()) {
            loadRules();

        }
        ArrayList<MediaFolder> _albums = queryAlbums(context);
        sortAlbums(_albums);

        return _albums;
    }

    /**
     * Reorders in place. For each of eight fixed bucket names, in the order written, every album
     * whose path equals that name case-sensitively is swapped into the next front slot, and the
     * displaced album takes its old index. The two spellings of the screenshots name are separate
     * passes.
     */
    private static void sortAlbums(ArrayList<MediaFolder> albums) {
        MediaFolder lastFolder = null;
        MediaFolder currentFolder = null;

        int currentPos = 0;

        int size = albums.size();

        for (int i = 0; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.path.equals("Camera")) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }

        for (int i = 0; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.path.equals("WeiXin")) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }

        for (int i = 0; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.path.equals("QQ_Images")) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }

        for (int i = 0; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.path.equals("weibo")) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }

        for (int i = 0; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.path.equals("bluetooth")) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }

        for (int i = 0; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.path.equals("ScreenShots")) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }

        for (int i = 0; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.path.equals("Download")) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }

        for (int i = 0; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.path.equals("Screenshots")) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }

        // The final pass swaps the remaining selected albums forward into the slots after the
        // named ones. It starts one slot before currentPos, but the currentPos <= i check leaves
        // that slot in place. E.g. with currentPos 2, a selected album at index 4 swaps with index
        // 2, and currentPos becomes 3.
        int offset = currentPos - 1;
        int start = offset > 0 ? offset : 0;
        for (int i = start; i < size; ++i) {
            currentFolder = albums.get(i);
            if (currentFolder.isSelected() && currentPos <= i) {
                lastFolder = albums.get(currentPos);
                albums.set(currentPos, currentFolder);
                albums.set(i, lastFolder);
                ++currentPos;
            }
        }
    }

}
