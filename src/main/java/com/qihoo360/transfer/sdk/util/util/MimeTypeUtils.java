/*
 * Maps lower-case file extensions to MimeType records, each holding a MIME string, an icon
 * resource id and a Category, and resolves an extension to its Category. The table is filled once
 * in a static initializer. getCategory lower-cases its argument, looks it up and falls back to
 * UNKNOWN. MimeType.getTitle separately turns a Category into a localized string from a Context.
 * Only APK, AUDIO, DOCUMENT, IMAGE and VIDEO appear in the table, so getCategory never returns
 * CONTACT, SMS, CALLLOG or OTHER.
 */
package com.qihoo360.transfer.sdk.util.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import beltaza.CacheMap;

/**
 * MimeType 的处理
 */

public class MimeTypeUtils {

    /**
     * Record for one table entry; all four fields are final and set only by the constructor.
     */
    public static class MimeType {
        /**
         * CONTACT, SMS and CALLLOG are handled by getTitle but used by no table entry. getCategory
         * returns UNKNOWN for empty or unmapped extensions.
         */
        public enum Category {
            CONTACT, SMS, CALLLOG, DOCUMENT, IMAGE, AUDIO, VIDEO, APK, OTHER, UNKNOWN
        }

        private final String extension;
        private final String mimeType;
        /**
         * Drawable resource id, or -1 where the entry has no icon; only the two APK entries set
         * one.
         */
        private final int iconResId;
        /**
         * Decides what getCategory returns. It is set apart from the MIME string, so the two can
         * disagree.
         */
        private final Category category;

        public MimeType(String extension, String mimeType, int iconResId, Category category) {
            this.extension = extension;
            this.mimeType = mimeType;
            this.iconResId = iconResId;
            this.category = category;
        }

        /**
         * @return the category
         */
        public Category getCategory() {
            // Read by getCategory after a table hit.
            return category;
        }

        /**
         * Returns the localized title for a category. It returns an empty string for null, and
         * also for UNKNOWN, because no branch below matches UNKNOWN.
         */
        public static String getTitle(Context context, Category category) {
            String title = "";
            // Checked first so the equals calls below are never made on null.
            if (category == null) {
                return title;
            }

            // Each check is a separate if rather than else-if. An enum value equals only itself,
            // so at most one branch assigns title.
            if (category.equals(Category.CONTACT)) {
                title = context.getString(R.string.title_contact);
            }
            if (category.equals(Category.SMS)) {
                title = context.getString(R.string.title_sms);
            }
            if (category.equals(Category.CALLLOG)) {
                title = context.getString(R.string.title_calllog);
            }

            if (category.equals(Category.IMAGE)) {
                title = context.getString(R.string.title_image);
            }

            if (category.equals(Category.AUDIO)) {
                title = context.getString(R.string.title_music);
            }

            if (category.equals(Category.VIDEO)) {
                title = context.getString(R.string.title_video);
            }

            if (category.equals(Category.APK)) {
                title = context.getString(R.string.title_app);
            }
            // DOCUMENT maps to the title_ebook string.
            if (category.equals(Category.DOCUMENT)) {
                title = context.getString(R.string.title_ebook);
            }

            // OTHER maps to the title_setting string.
            if (category.equals(Category.OTHER)) {
                title = context.getString(R.string.title_setting);
            }
            return title;
        }
    }

    /**
     * Keyed by lower-case extension without the leading dot. Every key written below is
     * lower-case, which getCategory relies on when it lower-cases its input.
     */
    private static CacheMap<String, MimeType> mimeTypes = new CacheMap<String, MimeType>();
    static {
        // APK group: only the entries here carry a real icon resource; every other entry passes
        // -1.
        mimeTypes.put("apk", new MimeType("apk", "application/vnd.android.package-archive",
                R.drawable.explorer_default_fileicon, Category.APK));
        // zpk shares the Android package MIME type and the APK category.
        mimeTypes.put("zpk", new MimeType("zpk", "application/vnd.android.package-archive",
                R.drawable.explorer_default_fileicon, Category.APK));
        // Audio group: each of these resolves to AUDIO through getCategory.
        mimeTypes.put("aif", new MimeType("aif", "audio/x-aiff", -1, Category.AUDIO));
        mimeTypes.put("aifc", new MimeType("aifc", "audio/x-aiff", -1, Category.AUDIO));
        mimeTypes.put("aiff", new MimeType("aiff", "audio/x-aiff", -1, Category.AUDIO));
        mimeTypes.put("gsm", new MimeType("gsm", "audio/x-gsm", -1, Category.AUDIO));
        mimeTypes.put("kar", new MimeType("kar", "audio/midi", -1, Category.AUDIO));
        mimeTypes.put("m3u", new MimeType("m3u", "audio/mpegurl", -1, Category.AUDIO));
        mimeTypes.put("m4a", new MimeType("m4a", "audio/mpeg", -1, Category.AUDIO));
        mimeTypes.put("mp2", new MimeType("mp2", "audio/mpeg", -1, Category.AUDIO));
        mimeTypes.put("mp3", new MimeType("mp3", "audio/mpeg", -1, Category.AUDIO));
        mimeTypes.put("mid", new MimeType("mid", "audio/midi", -1, Category.AUDIO));
        mimeTypes.put("midi", new MimeType("midi", "audio/midi", -1, Category.AUDIO));
        mimeTypes.put("mpega", new MimeType("mpega", "audio/mpeg", -1, Category.AUDIO));
        mimeTypes.put("mpga", new MimeType("mpga", "audio/mpeg", -1, Category.AUDIO));
        // The category comes from the fourth argument, not from the MIME prefix, so ogg reports
        // AUDIO despite its application/ogg type.
        mimeTypes.put("ogg", new MimeType("ogg", "application/ogg", -1, Category.AUDIO));
        mimeTypes.put("pls", new MimeType("pls", "audio/x-scpls", -1, Category.AUDIO));
        mimeTypes.put("ra", new MimeType("ra", "audio/x-realaudio", -1, Category.AUDIO));
        mimeTypes.put("ram", new MimeType("ram", "audio/x-pn-realaudio", -1, Category.AUDIO));
        mimeTypes.put("sd2", new MimeType("sd2", "audio/x-sd2", -1, Category.AUDIO));
        mimeTypes.put("sid", new MimeType("sid", "audio/prs.sid", -1, Category.AUDIO));
        mimeTypes.put("snd", new MimeType("snd", "audio/basic", -1, Category.AUDIO));
        mimeTypes.put("wav", new MimeType("wav", "audio/x-wav", -1, Category.AUDIO));
        mimeTypes.put("ape", new MimeType("ape", "audio/x-ape", -1, Category.AUDIO));
        mimeTypes.put("amr", new MimeType("amr", "audio/x-amr", -1, Category.AUDIO));
        mimeTypes.put("wax", new MimeType("wax", "audio/x-ms-wax", -1, Category.AUDIO));
        mimeTypes.put("wma", new MimeType("wma", "audio/x-ms-wma", -1, Category.AUDIO));
        mimeTypes.put("aac", new MimeType("aac", "audio/x-aac", -1, Category.AUDIO));
        mimeTypes.put("awb", new MimeType("awb", "audio/amr-wb", -1, Category.AUDIO));
        mimeTypes.put("imy", new MimeType("imy", "audio/imelody", -1, Category.AUDIO));
        // m3u8 shares audio/mpegurl with m3u.
        mimeTypes.put("m3u8", new MimeType("m3u8", "audio/mpegurl", -1, Category.AUDIO));
        mimeTypes.put("mka", new MimeType("mka", "audio/x-matroska", -1, Category.AUDIO));
        mimeTypes.put("mxmf", new MimeType("mxmf", "audio/midi", -1, Category.AUDIO));
        mimeTypes.put("ota", new MimeType("ota", "audio/midi", -1, Category.AUDIO));
        mimeTypes.put("qcp", new MimeType("qcp", "audio/qcp", -1, Category.AUDIO));
        mimeTypes.put("rtttl", new MimeType("rtttl", "audio/midi", -1, Category.AUDIO));
        mimeTypes.put("xmf", new MimeType("xmf", "audio/midi", -1, Category.AUDIO));
        // flac is likewise AUDIO with an application/ MIME type.
        mimeTypes.put("flac", new MimeType("flac", "application/x-flac", -1, Category.AUDIO));
        // Document group, covering office formats, plain text and e-books.
        mimeTypes.put("doc", new MimeType("doc", "application/msword", -1, Category.DOCUMENT));
        mimeTypes.put(
                "docx",
                new MimeType("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", -1,
                        Category.DOCUMENT));
        mimeTypes.put("pdf", new MimeType("pdf", "application/pdf", -1, Category.DOCUMENT));
        mimeTypes.put("ppt", new MimeType("ppt", "application/vnd.ms-powerpoint", -1, Category.DOCUMENT));
        mimeTypes.put(
                "pptx",
                new MimeType("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", -1,
                        Category.DOCUMENT));
        mimeTypes.put("txt", new MimeType("txt", "text/plain", -1, Category.DOCUMENT));
        mimeTypes.put("umd", new MimeType("umd", "text/umd", -1, Category.DOCUMENT));
        mimeTypes.put("xls", new MimeType("xls", "application/vnd.ms-excel", -1, Category.DOCUMENT));
        mimeTypes.put("xlsx", new MimeType("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                -1, Category.DOCUMENT));
        mimeTypes.put("epub", new MimeType("epub", "application/*", -1, Category.DOCUMENT));
        // The archives jar and zip are filed under DOCUMENT, not OTHER.
        mimeTypes.put("jar", new MimeType("jar", "application/java-archive", -1, Category.DOCUMENT));
        mimeTypes.put("zip", new MimeType("zip", "application/zip", -1, Category.DOCUMENT));
        // Image group: each of these resolves to IMAGE.
        mimeTypes.put("art", new MimeType("art", "image/x-jg", -1, Category.IMAGE));
        mimeTypes.put("bmp", new MimeType("bmp", "image/bmp", -1, Category.IMAGE));
        mimeTypes.put("cdr", new MimeType("cdr", "image/x-coreldraw", -1, Category.IMAGE));
        mimeTypes.put("cdt", new MimeType("cdt", "image/x-coreldrawtemplate", -1, Category.IMAGE));
        // cur and ico share the image/ico type.
        mimeTypes.put("cur", new MimeType("cur", "image/ico", -1, Category.IMAGE));
        mimeTypes.put("djv", new MimeType("djv", "image/vnd.djvu", -1, Category.IMAGE));
        mimeTypes.put("djvu", new MimeType("djvu", "image/vnd.djvu", -1, Category.IMAGE));
        mimeTypes.put("gif", new MimeType("gif", "image/gif", -1, Category.IMAGE));
        mimeTypes.put("ico", new MimeType("ico", "image/ico", -1, Category.IMAGE));
        mimeTypes.put("ief", new MimeType("ief", "image/ief", -1, Category.IMAGE));
        mimeTypes.put("jng", new MimeType("jng", "image/x-jng", -1, Category.IMAGE));
        mimeTypes.put("jpe", new MimeType("jpe", "image/jpeg", -1, Category.IMAGE));
        mimeTypes.put("jpeg", new MimeType("jpeg", "image/jpeg", -1, Category.IMAGE));
        // jpe, jpeg and jpg are separate keys with the same type. Lookup is by exact string, so
        // each spelling needs its own entry.
        mimeTypes.put("jpg", new MimeType("jpg", "image/jpeg", -1, Category.IMAGE));
        mimeTypes.put("mpo", new MimeType("mpo", "image/mpo", -1, Category.IMAGE));
        mimeTypes.put("pat", new MimeType("pat", "image/x-coreldrawpattern", -1, Category.IMAGE));
        mimeTypes.put("pbm", new MimeType("pbm", "image/x-portable-bitmap", -1, Category.IMAGE));
        mimeTypes.put("pcx", new MimeType("pcx", "image/pcx", -1, Category.IMAGE));
        mimeTypes.put("pgm", new MimeType("pgm", "image/x-portable-graymap", -1, Category.IMAGE));
        mimeTypes.put("png", new MimeType("png", "image/png", -1, Category.IMAGE));
        mimeTypes.put("pnm", new MimeType("pnm", "image/x-portable-anymap", -1, Category.IMAGE));
        mimeTypes.put("ppm", new MimeType("ppm", "image/x-portable-pixmap", -1, Category.IMAGE));
        mimeTypes.put("psd", new MimeType("psd", "image/x-photoshop", -1, Category.IMAGE));
        mimeTypes.put("ras", new MimeType("ras", "image/x-cmu-raster", -1, Category.IMAGE));
        mimeTypes.put("rgb", new MimeType("rgb", "image/x-rgb", -1, Category.IMAGE));
        mimeTypes.put("svg", new MimeType("svg", "image/svg+xml", -1, Category.IMAGE));
        mimeTypes.put("svgz", new MimeType("svgz", "image/svg+xml", -1, Category.IMAGE));
        mimeTypes.put("tif", new MimeType("tif", "image/tiff", -1, Category.IMAGE));
        mimeTypes.put("tiff", new MimeType("tiff", "image/tiff", -1, Category.IMAGE));
        mimeTypes.put("xbm", new MimeType("xbm", "image/x-xbitmap", -1, Category.IMAGE));
        mimeTypes.put("wbmp", new MimeType("wbmp", "image/vnd.wap.wbmp", -1, Category.IMAGE));
        mimeTypes.put("xpm", new MimeType("xpm", "image/x-xpixmap", -1, Category.IMAGE));
        mimeTypes.put("xwd", new MimeType("xwd", "image/x-xwindowdump", -1, Category.IMAGE));
        mimeTypes.put("webp", new MimeType("webp", "image/webp", -1, Category.IMAGE));
        // Video group: each of these resolves to VIDEO.
        mimeTypes.put("3g2", new MimeType("3g2", "video/3gpp", -1, Category.VIDEO));
        mimeTypes.put("3gp", new MimeType("3gp", "video/3gpp", -1, Category.VIDEO));
        mimeTypes.put("3gpp2", new MimeType("3gpp2", "video/3gpp2", -1, Category.VIDEO));
        // 3gp2 and 3gpp2 are distinct keys with different MIME strings.
        mimeTypes.put("3gp2", new MimeType("3gp2", "video/3gp2", -1, Category.VIDEO));
        mimeTypes.put("vob", new MimeType("vob", "video/mpeg", -1, Category.VIDEO));
        mimeTypes.put("avi", new MimeType("avi", "video/x-msvideo", -1, Category.VIDEO));
        mimeTypes.put("flv", new MimeType("flv", "video/x-flv", -1, Category.VIDEO));
        mimeTypes.put("m4v", new MimeType("m4v", "video/m4v", -1, Category.VIDEO));
        mimeTypes.put("mkv", new MimeType("mkv", "video/x-matroska", -1, Category.VIDEO));
        mimeTypes.put("mov", new MimeType("mov", "video/quicktime", -1, Category.VIDEO));
        mimeTypes.put("mp4", new MimeType("mp4", "video/mp4", -1, Category.VIDEO));
        mimeTypes.put("mpe", new MimeType("mpe", "video/mpeg", -1, Category.VIDEO));
        mimeTypes.put("mpeg", new MimeType("mpeg", "video/mpeg", -1, Category.VIDEO));
        mimeTypes.put("mpg", new MimeType("mpg", "video/mpeg", -1, Category.VIDEO));
        mimeTypes.put("mxu", new MimeType("mxu", "video/vnd.mpegurl", -1, Category.VIDEO));
        mimeTypes.put("qt", new MimeType("qt", "video/quicktime", -1, Category.VIDEO));
        // rm carries an audio/ MIME string but the VIDEO category, so getCategory returns VIDEO
        // for it.
        mimeTypes.put("rm", new MimeType("rm", "audio/x-pn-realaudio", -1, Category.VIDEO));
        mimeTypes.put("rmvb", new MimeType("rmvb", "video/rmvb", -1, Category.VIDEO));
        mimeTypes.put("webm", new MimeType("webm", "video/webm", -1, Category.VIDEO));
        // Lookups go by the map key, not by the extension field inside the record, so
        // getCategory("ts") returns VIDEO.
        mimeTypes.put("ts", new MimeType("webm", "video/mp4", -1, Category.VIDEO));
        mimeTypes.put("wmv", new MimeType("wmv", "video/x-ms-wmv", -1, Category.VIDEO));
        mimeTypes.put("f4v", new MimeType("f4v", "video/x-flv", -1, Category.VIDEO));

        // 需要添加的mimetype
        mimeTypes.put("3gpp", new MimeType("3gpp", "audio/3gpp", -1, Category.AUDIO));
        // asf maps to AUDIO with the audio/x-wav type.
        mimeTypes.put("asf", new MimeType("asf", "audio/x-wav", -1, Category.AUDIO));
    }

    /**
     * 根据扩展名获取文件分类，例如根据jpg获取IMAGE
     * 
     * @param fileExtension 扩展名
     * @return 文件分类，未知扩展名返回UNKNOWN
     */
    public static MimeType.Category getCategory(String fileExtension) {
        // TextUtils.isEmpty treats both null and zero-length input as empty, so neither reaches
        // the lookup.
        if (TextUtils.isEmpty(fileExtension)) {
            return MimeType.Category.UNKNOWN;
        } else {
            // The extension must be given without the dot: "JPG" lower-cases to "jpg" and yields
            // IMAGE, while ".jpg" matches no key.
            MimeType mt = mimeTypes.get(fileExtension.toLowerCase());
            // A miss yields UNKNOWN, never OTHER.
            return mt != null ? mt.getCategory() : MimeType.Category.UNKNOWN;
        }
    }

}
