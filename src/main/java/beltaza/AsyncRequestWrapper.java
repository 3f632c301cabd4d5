/*
 * Contract for bundle-driven asynchronous requests; RequestWrapperImpl2 answers both request kinds
 * through HttpFetcher.
 */
package beltaza;

import android.os.Bundle;

public interface AsyncRequestWrapper {
    void release(Bundle bundle);

    void asyncRequest(Bundle bundle);

    void asyncForceCacheRequest(Bundle bundle);
}
