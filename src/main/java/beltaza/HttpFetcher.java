/*
 * Downloads a URL's body as text on a shared pool of five threads and passes it to a callback.
 * start submits fetch to the static executor. fetch sends a GET that accepts gzip, unwraps gzip
 * when the response says so, joins the body lines, and then calls the callback on the pool thread.
 * Any exception yields a null result, so callers treat null as failure.
 */
package beltaza;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpFetcher {
    /**
     * Shared by all instances, so at most five fetches run at once and the rest wait in the
     * executor's queue.
     */
    protected static ExecutorService executor = Executors.newFixedThreadPool(5);

    protected Future<?> task;
    private final String url;
    private final Callback callback;

    public interface Callback {
        void onResult(long startTime, long endTime, String result);
    }

    public HttpFetcher(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Each call submits another fetch, so calling start twice runs the request twice and reports
     * twice.
     */
    public void start() {
        task = executor.submit(new Runnable() {
            public void run() {
                fetch();
            }
        });
    }

    private void fetch() {
        String result = null;
        long startTime = System.currentTimeMillis();
        InputStream im = null;
        InputStream cis = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            BasicHttpParams params = new BasicHttpParams();
            // The connect timeout is 15000 ms, i.e. 15 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            httpget.setParams(params);
            httpget.addHeader("Accept-Encoding", "gzip,deflate");

            HttpResponse response = httpClient.execute(httpget);
            im = response.getEntity().getContent();
            // Checks every Content-Encoding header case-insensitively and stops at the first gzip
            // value.
            Header[] contentEncodings = response.getHeaders("Content-Encoding");
            boolean gzip = false;
            if(contentEncodings != null) {
                for(Header header : contentEncodings) {
                    if(header != null && "gzip".equalsIgnoreCase(header.getValue())) {
                        gzip = true;
                        break;
                    }
                }
            }

            if (gzip) {
                cis = new GZIPInputStream(im);
            } else {
                cis = im;
            }

            // readLine drops line breaks, so a multi-line body comes back joined without
            // separators; for example "a\nb" becomes "ab".
            BufferedReader in = new BufferedReader(new InputStreamReader(cis, "UTF-8"), 8);
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                str.append(line);
            }

            result = str.toString();

        } catch (Exception e) {
        } finally {
            // Closing the gzip wrapper also closes im. Each close has its own catch, so an error
            // from one does not stop the other.
            if (cis != null) {
                try {
                    cis.close();
                } catch (Throwable e) {
                }
            }
            if (im != null) {
                try {
                    im.close();
                } catch (Throwable e) {
                }
            }
        }
        // The callback runs even on failure, with a null result and times that span the whole
        // attempt.
        long endTime = System.currentTimeMillis();
        if(this.callback != null)
            callback.onResult(startTime, endTime, result);
    }
}
