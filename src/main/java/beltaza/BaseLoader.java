/*
 * Abstract base for loaders that holds a numeric state behind an AtomicInteger, plus cache flags;
 * subclasses supply the loading, refresh, URL and emptiness logic.
 */
package beltaza;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseLoader {
    // 1: idle, 2: failed, 3: loading, 4: finished
    private final AtomicInteger state = new AtomicInteger(1);
    /**
     * Subclasses read useCache when they build requests; fromCache is set from each response and,
     * in PagedLoader, makes load() do nothing while it is true.
     */
    protected boolean useCache = false;
    protected boolean fromCache = false;

    public BaseLoader() {
        setState(1);
    }

    public abstract boolean isDataEmpty();

    public abstract void destroy();

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public final void setState(int state) {
        this.state.getAndSet(state);
    }

    public int getState() {
        return this.state.get();

    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public abstract void load();

    public abstract void refresh();

    abstract public void setUrl(String url);

    abstract public String getUrl();
}
