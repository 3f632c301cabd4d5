/*
 * Holds small emptiness checks plus gzip helpers: compressFile reads a file into an in-memory gzip
 * byte array, and decompressToFile inflates a gzip stream into a file. Both move data in
 * fixed-size chunks and close their streams in finally blocks, ignoring errors raised while
 * closing.
 */
package beltaza;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip压缩文件，解码。
 */
public class GzipUtils {

    /**
     * 判断字符串是否为空。
     * 如果输入参数为null，则返回true；如果输入参数的长度为0，则返回true；
     * 如果输入参数的字符串为"null"，则返回true；
     *
     * @param input 输入参数的字符串
     * @return 如果输入参数为null，则返回true；如果输入参数的长度为0，则返回true；
     * 如果输入参数的字符串为"null"，则返回true；
     */
    public static boolean isEmpty(final CharSequence input) {
        // The literal text "null" in any letter case, such as "NULL", also counts as empty.
        return input == null || input.length() == 0 || "null".equalsIgnoreCase(input.toString());
    }

    /**
     * 判断List是否为空。
     * 如果List为null或者List为空，则返回true；
     *
     * @param list 输入的List
     * @return 如果List为null或者List为空，则返回true；
     */
    public static boolean isEmpty(final List<?> list) {
        return list == null || list.size() <= 0;
    }

    /**
     * 压缩一个文件。
     *
     * @param sourceFile 源文件。
     * @return 压缩后的数据，出错时为null。
     */
    public static byte[] compressFile(final File sourceFile) {
        byte[] outPutSteam = null;
        BufferedInputStream bin = null;
        GZIPOutputStream gzipOut = null;
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            gzipOut = new GZIPOutputStream(bos);
            // A directory or missing file is not read, so the result is a valid gzip stream of
            // empty content rather than null.
            if (sourceFile.isFile()) {
                bin = new BufferedInputStream(new FileInputStream(sourceFile), 8192);

                final byte[] buffer = new byte[4096];
                int length = 0;
                while (true) {
                    length = bin.read(buffer);
                    if (-1 == length) {
                        break;
                    }
                    gzipOut.write(buffer, 0, length);
                }
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
            // Returning here still runs the finally block, so the streams are closed before null
            // is returned.
            return outPutSteam;
        } finally {
            try {
                if (null != bin) {
                    bin.close();
                }
                if (null != gzipOut) {
                    // Closing the gzip stream writes its trailer into bos; toByteArray runs only
                    // after this, so the returned bytes form a complete gzip member.
                    gzipOut.close();
                }
                bos.close();
            } catch (final Exception e) {

            }
        }

        outPutSteam = bos.toByteArray();
        return outPutSteam;
    }

    /**
     * 把压缩流解压到文件中
     * 
     * @param fileSteam 压缩流
     * @param destFile 解压结果文件
     * @return 解压是否 成功
     */
    public static boolean decompressToFile(final InputStream fileSteam, final File destFile) {

        boolean outPutSteam = false;

        BufferedOutputStream bout = null;
        GZIPInputStream gzipIn = null;
        try {
            // Building GZIPInputStream reads the header at once, so input that is not gzip fails
            // here and the method returns false.
            gzipIn = new GZIPInputStream(new BufferedInputStream(fileSteam, 8192));
            // false opens the destination in overwrite mode, replacing any existing content.
            bout = new BufferedOutputStream(new FileOutputStream(destFile, false), 8192);
            final byte[] buffer = new byte[1024];
            int length = 0;
            while (true) {
                length = gzipIn.read(buffer);
                if (-1 == length) {
                    break;
                }
                bout.write(buffer, 0, length);
            }
            bout.flush();

            outPutSteam = true;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != gzipIn) {
                    // Closing the gzip stream also closes the caller's input stream beneath it.
                    gzipIn.close();
                }
                if (null != bout) {
                    bout.close();
                }
            } catch (final Exception e) {

            }
        }

        return outPutSteam;
    }

}
