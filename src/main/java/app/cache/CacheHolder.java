/*
 * Lazily builds one shared ContextCache on the first request and returns that same object
 * afterwards.
 */
package app.cache;

import app.data.ContextCache;

import android.content.Context;

public final class CacheHolder {

    public static final CacheHolder instance = new CacheHolder();

    public ContextCache store = null;

    public static ContextCache getStore(Context context) {
        // Locking on the singleton makes the null check and the creation one step, so concurrent
        // first callers still get a single store.
        synchronized (instance) {
            if (instance.store == null) {
                Context c;
                // Prefers the application context when there is one, because the cached store
                // outlives whichever caller created it.
                if (context.getApplicationContext() != null)
                    c = context.getApplicationContext();
                else
                    c = context;
                instance.store = new ContextCache(c);
            }
            return instance.store;
        }
    }

}
