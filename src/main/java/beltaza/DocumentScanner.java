/*
 * Finds document files on shared external storage through the media provider's files table.
 * queryDocuments gets its filter from buildSelection, which combines documentExtensions with the
 * two storage roots, and turns each result row into a DocumentItem. It drops repeats by
 * case-insensitive path through containsDocument and keeps only files that FileUtils accepts and
 * whose path has no "log" in it. Each kept document bumps the Document counter in AudioStats.
 */
package beltaza;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.qihoo360.transfer.sdk.module.ui.view.EraseListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class DocumentScanner {

    /**
     * Second storage root, read once at class load; buildSelection adds its Android/data exclusion
     * only when this is not null.
     */
    private static final String appDataDir = AppPaths.getSecondaryStoragePath();

    private static final String externalDir = Environment.getExternalStorageDirectory().toString();

    /**
     * 文档文件类型
     */
    public static HashSet<String> documentMimeTypes = new HashSet<String>() {
        {
            add("text/plain");
            add("text/plain");
            add("application/msword");
            add("application/pdf");
            add("application/vnd.ms-excel");
            add("application/vnd.ms-powerpoint");
            add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");

            // excel xlsx xls
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            add("application/vnd.ms-excel");

        }
    };


    /**
     * 文档后缀名
     */
    public static HashSet<String> documentExtensions = new HashSet<String>() {
        {
            // Extensions that buildSelection turns into path-suffix tests; the set's iteration
            // order decides the order of the OR terms.
            add("doc");
            add("xls");
            add("docx");
            add("xlsx");
            add("ppt");
            add("pptx");
            add("pdf");
            add("txt");
        }
    };

    /**
     * Get document list
     */
    public static ArrayList<DocumentItem> queryDocuments(ContentResolver contentResolver) {
        ArrayList<DocumentItem> documentList = new ArrayList<DocumentItem>();
        // This table covers every media type, so documents are picked out by path suffix, not by
        // media type.
        Uri contentUri = Uri.parse("content://media/external/file");

        // Without mounted external storage an empty list is returned at once.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return documentList;
        }

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(contentUri, null, buildSelection(), null, null);

            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    DocumentItem item = DocumentItem.fromCursor(cursor);

                    // Rows whose path is already kept (ignoring case) are skipped, and the others
                    // stay only if FileUtils.isValidFile accepts them and the lowercased path has
                    // no "log", so "/sdcard/Catalog.pdf" is dropped just like "/sdcard/log/a.txt".
                    if (containsDocument(documentList, item)) {
                        continue;
                    } else if (FileUtils.isValidFile(new File(item.getPath()))
                            && (!item.getPath().toLowerCase().contains("log"))) {
                        documentList.add(item);

                        AudioStats.increment(EraseListView.EraseItemCategory.Document);
                    }
                }

                cursor.close();
            }

        } catch (Exception e) {
            // A failure while reading rows is logged, and the items gathered so far are still
            // returned.
            TransferLog.logInfo("Document", " " + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return documentList;
    }

    /**
     * A null path on either side never matches, so items with null paths never count as
     * duplicates.
     */
    private static boolean containsDocument(ArrayList<DocumentItem> documentList,
                                            DocumentItem item) {
        for (DocumentItem documentItem : documentList) {
            String path1 = item.getPath();
            String path2 = documentItem.getPath();
            if (path1 != null && path2 != null && path1.equalsIgnoreCase(path2)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds the WHERE clause, e.g. "( (_data like '%.pdf') OR (_data like '%.txt') )" for two
     * extensions, then AND terms that drop hidden paths, both Android/data trees and empty files;
     * SQLite LIKE ignores ASCII case, so ".PDF" matches too.
     */
    private static String buildSelection() {
        StringBuilder sb = new StringBuilder();
        Iterator<String> i = documentExtensions.iterator();
        sb.append("( ");
        while (i.hasNext()) {
            sb.append("(_data like '%." + i.next() + "')");
            sb.append(" OR ");
        }

        // delete last " OR "
        int sbLength = sb.length();
        // Trims the trailing separator; with an empty extension set the start index would be
        // negative and this call would throw.
        sb.delete(sbLength - " OR ".length(), sbLength);

        // Any path with a segment that starts with a dot, e.g. "/sdcard/.cache/a.pdf", is
        // excluded.
        sb.append(" ) and (_data NOT LIKE '%/.%' )");    // 过滤隐藏文件
        sb.append(" and (_data NOT LIKE '" + externalDir + "/Android/data/%' )");
        if (appDataDir != null) {
            sb.append(" and (_data NOT LIKE '" + appDataDir + "/Android/data/%' )");
        }
        sb.append(" and (_size > 0 )");
        return sb.toString();
    }
}
