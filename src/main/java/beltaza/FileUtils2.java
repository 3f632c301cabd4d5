/*
 * Parses file names, extensions and parent directories out of path strings, formats byte counts
 * for display, copies streams with an optional byte limit, empties directories while keeping
 * certain files, reads and writes whole text files, and renders drawables into bitmaps. Each
 * method is static and none shares state. formatFileSize relies on decimalPattern and
 * roundToOneDecimal, and the extension and base-name helpers first reduce a path to its last
 * segment with getFileName. Text is written in DebugFlags.CHARSET and read in a given encoding or
 * the platform default.
 */
package beltaza;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FileUtils2 {

    /**
     * 将drawable转为bmp对象
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        // Non-opaque drawables get ARGB_8888 to keep alpha, and opaque ones get RGB_565 at two
        // bytes per pixel. The intrinsic width and height must be positive, since createBitmap
        // rejects sizes of zero or less.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bmp;
    }


    /**
     * Returns null for null or empty input and "" when there is no dot; otherwise returns the text
     * after the last dot, lower-cased: "Photo.JPG" gives "jpg" and ".bashrc" gives "bashrc".
     */
    public static String getLowerCaseExtension(final String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }

        final int index = filename.lastIndexOf('.');
        if (index >= 0) {
            return filename.substring(index + 1).toLowerCase();
        }
        return "";
    }

    public static void writeStringToFile(String json, File file) {
        if (file == null) {
            return;
        }

        // The old file is removed first, so a failed write never leaves old content behind; an
        // empty json still leaves a new empty file.
        if (file.exists()) {
            file.delete();
        }
        if (DebugFlags.DEBUG) {
            TransferLog.logWarn("MGR", "writeJsonToFile json =" + json);
        }

        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file, false));
            if (!TextUtils.isEmpty(json)) {
                out.write(json.toString().getBytes(DebugFlags.CHARSET));
                out.flush();
            }
        } catch (Throwable e) {
            // Any failure deletes the partial file, so readers see either the complete text or no
            // file.
            TransferLog.logException("writeJsonToFile", "[writeJsonToFile] Exception >>>", e);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A negative size copies to end of stream; otherwise at most size bytes are written. dst is
     * flushed, and neither stream is closed, so the caller keeps ownership. The copy ends quietly
     * if the source runs out before size.
     */
    public static void copyStream(final InputStream src, final OutputStream dst, long size) throws IOException {
        if (size < 0) {
            int count;
            final byte[] bs = new byte[8192];
            while ((count = src.read(bs)) != -1) {
                dst.write(bs, 0, count);
            }
        } else {
            int count;
            final byte[] bs = new byte[8192];
            // Each read asks for up to 8192 bytes. Example: with size 10000, the first read writes
            // 8192 and leaves 1808; if the next read returns 8192, only 1808 are written and the
            // loop stops, with the rest already taken from src. A size of 0 reads 0 bytes and
            // stops.
            int needRead = (int) Math.min(size, bs.length);
            while ((count = src.read(bs, 0, needRead)) != -1) {
                if (size <= count) {
                    dst.write(bs, 0, (int) size);
                    break;
                } else {
                    dst.write(bs, 0, count);
                }
                size -= count;
            }
        }
        dst.flush();
    }

    /**
     * Works recursively, and dir itself is kept. listFiles returns null when dir is not a readable
     * directory, and then nothing happens.
     */
    public static void clearDirectory(File dir) {
        // Delete the folder's contents, keeping the contact export and package files.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // A directory named histroyListTemp falls to the second branch: it is not entered,
                // and File.delete removes it only if it is already empty. Other directories are
                // emptied first, then deleted, which fails while kept files remain inside.
                if (file.isDirectory() && !file.getName().equals("histroyListTemp")) {
                    clearDirectory(file);
                    if (file.exists()) {
                        file.delete();
                    }
                } else if (!file.getName().equals("contactexport")
                        && !file.getName().endsWith(".apk")
                        && !file.getName().endsWith(".zpk")) {
                    file.delete();
                }
            }
        }
    }

    public static String formatFileSize(long size) {
        return formatFileSize(size, 2);
    }

    /**
     * Uses 1024-based units. The value is rounded to one decimal and then padded to decimals
     * places: 1536 gives "1.50KB" and 1600 (1.5625) gives "1.60KB". Negative sizes give zero, as
     * "0.00B" with two decimals.
     */
    public static String formatFileSize(long size, int decimals) {
        if (size < 0) {
            String fileSizeDisplayValue = "0.";
            for (int i = 0; i < decimals; i++) {
                fileSizeDisplayValue += "0";
            }
            fileSizeDisplayValue += "B";
            return fileSizeDisplayValue;
        }

        String formatPattern = decimalPattern(decimals);
        DecimalFormat decimalFormat = new DecimalFormat(formatPattern);
        if (size < 1024) {
            return decimalFormat.format(roundToOneDecimal((double) size)) + "B";
        }
        if (size < 1048576) {
            return decimalFormat.format(roundToOneDecimal((double) size / 1024)) + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            return decimalFormat.format(roundToOneDecimal((double) size / 1048576)) + "MB";
        }
        return decimalFormat.format(roundToOneDecimal((double) size / (1024 * 1024 * 1024))) + "GB";

    }

    /**
     * Two decimals give "##0.00"; zero or fewer give "##0", with no fraction.
     */
    private static String decimalPattern(final int decimals) {
        String pattern;
        if (decimals <= 0) {
            pattern = "##0";
        } else {
            pattern = "##0.";
            for (int i = 0; i < decimals; i++) {
                pattern += "0";
            }
        }
        return pattern;
    }

    /**
     * Rounds half up on the exact binary value of the double, so 2.25 becomes 2.3. The result
     * passes through floatValue and so carries float precision.
     */
    public static double roundToOneDecimal(double doubleValue) {
        BigDecimal value = new BigDecimal(doubleValue);
        value = value.setScale(1, RoundingMode.HALF_UP);
        return value.floatValue();
    }

    /**
     * fullFileName must not be null. Because the dot must come after the first character,
     * ".nomedia" and "README" both give null; "a/b.tar.gz" gives "gz", with case kept.
     */
    public static String getFileExtension(String fullFileName) {
        if (fullFileName.indexOf(File.separator) >= 0) {
            fullFileName = getFileName(fullFileName);
        }
        int dotPos = fullFileName.lastIndexOf(".");
        String extension;
        if (dotPos > 0) {
            extension = fullFileName.substring(dotPos + 1);
        } else {
            extension = null;
        }
        return extension;
    }

    /**
     * Same rules as getFileExtension, but keeps the part before the last dot: "/x/y.tar.gz" gives
     * "y.tar" and ".nomedia" gives null.
     */
    public static String getFileNameWithoutExtension(String fullFileName) {
        if (fullFileName.indexOf(File.separator) >= 0) {
            fullFileName = getFileName(fullFileName);
        }
        int dotPos = fullFileName.lastIndexOf(".");
        String extension;
        if (dotPos > 0) {
            extension = fullFileName.substring(0, dotPos);
        } else {
            extension = null;
        }
        return extension;
    }

    public static String getParentPath(String fullFileName) {
        String parent = "";
        if (fullFileName != null) {
            if (fullFileName.length() > 0) {
                // Dropping the last character first means a trailing separator is ignored: "/a/b/"
                // gives "/a" and "/a/b/c.txt" gives "/a/b". With no separator before the last
                // character, substring(0, -1) throws.
                String temp = fullFileName.substring(0, fullFileName.length() - 1);
                parent = temp.substring(0, temp.lastIndexOf(File.separator));
            }
        }
        return parent;
    }

    public static String getParentPathWithSeparator(String fullFileName) {
        String parent = "";
        if (fullFileName != null) {
            if (fullFileName.length() > 0) {
                String temp = fullFileName.substring(0, fullFileName.length() - 1);
                // Keeps the separator: "/a/b/c.txt" gives "/a/b/". With no separator, the index
                // becomes 0 and the result is "".
                parent = temp.substring(0, temp.lastIndexOf(File.separator) + 1);
            }
        }
        return parent;
    }

    public static String getParentDirName(String fullFileName) {
        String parentDir = "";
        try {
            // "/a/b/c.txt" gives "b". With no separator, lastIndexOf gives -1 and substring throws
            // StringIndexOutOfBoundsException.
            parentDir = fullFileName.substring(0, fullFileName.lastIndexOf(File.separator));
            parentDir = parentDir.substring(parentDir.lastIndexOf(File.separator) + 1, parentDir.length());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return parentDir;
    }

    public static String getFileName(String pathandname) {
        String filename = "";
        try {
            if (pathandname == null) {
                filename = "";
            } else {
                // With no separator, -1 + 1 = 0 and the whole string is returned; a trailing
                // separator gives "".
                filename = pathandname.substring(pathandname.lastIndexOf(File.separator) + 1, pathandname.length());// 获取文件名
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return filename;
    }

    public static String getApkNameFromPath(String filePath) {
        if (filePath == null) {
            return "";
        }
        String filename = "";
        try {
            // Names the result after the file's parent directory: "/data/app/pkg-1/base.apk" gives
            // "pkg-1.apk".
            filename = filePath.substring(0, filePath.lastIndexOf(File.separator));
            filename = filename.substring(filename.lastIndexOf(File.separator) + 1, filename.length()) + ".apk";// 获取文件名
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Returns the text after the last dot, but leaves the input unchanged when it is null, empty,
     * has no dot, or ends with a dot: "a.b.txt" gives "txt" and "notes." stays "notes.".
     */
    public static String stripToExtension(String fileName) {
        if (fileName != null) {
            if (fileName.length() > 0) {
                int index = fileName.lastIndexOf('.');
                if (index > -1 && index < fileName.length() - 1) {
                    fileName = fileName.substring(index + 1);
                }
            }
        }
        return fileName;
    }

    public static String readFileToString(File file) {
        return readFileToString(file, null);
    }

    /**
     * Returns null when the file is missing or reading fails. A null encoding uses the platform
     * default charset. The file is read in 8192-char chunks.
     */
    public static String readFileToString(final File file, final String encoding) {
        String fileToString = null;

        if (file.exists()) {
            final StringWriter writer = new StringWriter();
            final char[] buffer = new char[8192];

            InputStreamReader inputBuffer = null;
            BufferedReader charBuffer = null;
            BufferedWriter output = null;
            try {
                inputBuffer = encoding == null ? new InputStreamReader(new FileInputStream(file)) : new InputStreamReader(new FileInputStream(file), encoding);

                charBuffer = new BufferedReader(inputBuffer);
                output = new BufferedWriter(writer);
                int n = 0;
                while (-1 != (n = charBuffer.read(buffer, 0, 8192))) {
                    output.write(buffer, 0, n);
                }
                // The BufferedWriter holds characters until it is flushed, so without this the
                // StringWriter could miss the tail of the file.
                output.flush();

                fileToString = writer.toString();

            } catch (final FileNotFoundException e) {

                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (charBuffer != null) {
                        charBuffer.close();
                    }
                    if (inputBuffer != null) {
                        inputBuffer.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }

                } catch (final IOException e) {

                    e.printStackTrace();
                }
            }

        }

        if (DebugFlags.DEBUG) {
        }
        return fileToString;
    }
}
