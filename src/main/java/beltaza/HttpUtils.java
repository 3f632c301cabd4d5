/*
 * Fetches a URL's response body as one string, either by GET in getText or by a form-encoded POST
 * in postBytes; postEncodedParams turns a parameter string into the POST body. Both readers gunzip
 * the stream when Content-Encoding is gzip, decode it as UTF-8 and join lines with no separator,
 * so line breaks in the body are lost.
 */
package beltaza;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpUtils {
    private static boolean initialized = false;

    /**
     * Errors from openConnection are thrown to the caller, but errors while reading are only
     * printed, so a failed or partial read returns the text gathered so far, possibly "". Only a
     * 5-second connect timeout is set; reads use the connection's default timeout.
     */
    public static String getText(String url) throws Exception {

        StringBuffer buffer = new StringBuffer();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("GET");
        InputStream is = null;
        GZIPInputStream zis = null;
        BufferedReader reader = null;
        try {
            is = connection.getInputStream();

            String cet = connection.getHeaderField("Content-Encoding");
            InputStream keepIs;
            if (cet != null && "gzip".equalsIgnoreCase(cet)) {
                keepIs = zis = new GZIPInputStream(is);
            } else {
                keepIs = is;
            }
            reader = new BufferedReader(new InputStreamReader(keepIs, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (zis != null) {
                zis.close();
            }
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return buffer.toString();
    }

    /**
     * The text goes through Utf8Utils.normalizeUtf8 and is sent as UTF-8 bytes; if that attempt
     * throws, the post is repeated once using the platform default charset.
     */
    public static String postEncodedParams(String url, String params) throws Exception {
        params = Utf8Utils.normalizeUtf8(params);
        String result;
        try {
            result = postBytes(url, params.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            result = postBytes(url, params.getBytes());
        }
        return result;
    }


    /**
     * Headers and body are written only when params is non-null; null params send a POST with no
     * body. The output stream is flushed and closed before getInputStream, which sends the request
     * and waits for the response. As in getText, read errors are printed and the text gathered so
     * far is returned.
     */
    public static String postBytes(String url, byte[] params) throws Exception {
        StringBuffer buffer = new StringBuffer();
        HttpURLConnection connection = null;
        InputStream is = null;
        GZIPInputStream zis = null;
        BufferedReader reader = null;
        OutputStream os = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (params != null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setRequestProperty("Content-Length", String.valueOf(params.length));
                os = connection.getOutputStream();
                os.write(params);
                os.flush();
                os.close();
            }
            is = connection.getInputStream();

            String cet = connection.getHeaderField("Content-Encoding");
            InputStream keepIs;
            if (cet != null && "gzip".equalsIgnoreCase(cet)) {
                keepIs = zis = new GZIPInputStream(is);
            } else {
                keepIs = is;
            }
            reader = new BufferedReader(new InputStreamReader(keepIs, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (zis != null) {
                zis.close();
            }
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return buffer.toString();
    }
}
