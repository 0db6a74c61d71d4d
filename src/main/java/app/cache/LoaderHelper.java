package app.cache;

import android.content.Context;

import app.callbacks.LoaderCallbacks;
import app.data.ContextCache;
import app.loader.QueryLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the list loaders by id in the process-wide store of CacheHolder, so that a list screen
 * created again re-attaches to its loader instead of losing it.
 */
public final class LoaderHelper {

    public final ContextCache store;

    public LoaderHelper(ContextCache store) {
        this.store = store;
    }

    public static LoaderHelper from(Context context) {
        return new LoaderHelper(CacheHolder.getStore(context));
    }

    /**
     * Creates the loader of this id if the store has none; otherwise re-attaches to it.
     */
    public void register(int id, LoaderCallbacks callbacks) {
        if (store.loaders.containsKey(id)) {
            attach(id, callbacks);
        } else {
            QueryLoader loader = callbacks.onCreateLoader(id);
            loader.callbacks = callbacks;
            store.loaders.put(id, loader);
        }
    }

    /**
     * Hands the loader's results to these callbacks from now on, starting with the current ones.
     */
    public void attach(int id, LoaderCallbacks callbacks) {
        QueryLoader loader = store.loaders.get(id);
        if (loader == null) return;
        loader.callbacks = callbacks;
        if (loader.cursor != null) callbacks.onLoadFinished(loader.cursor);
    }

    /**
     * Replaces the loader of this id with a new one from the callbacks (so it takes their current
     * search) and starts it. The old cursor stays shown until the new one arrives.
     */
    public void startRequest(int id, LoaderCallbacks callbacks) {
        QueryLoader loader = callbacks.onCreateLoader(id);
        QueryLoader old = store.loaders.put(id, loader);
        if (old != null) {
            old.stop();
            loader.cursor = old.cursor;
        }
        loader.callbacks = callbacks;
        loader.start();
    }

    /**
     * Starts again every loader that hands its results to these callbacks.
     */
    public void restart(LoaderCallbacks callbacks) {
        for (Map.Entry<Integer, QueryLoader> entry : new ArrayList<>(store.loaders.entrySet())) {
            if (entry.getValue().callbacks == callbacks) startRequest(entry.getKey(), callbacks);
        }
    }

    /**
     * Stops and drops the loaders of callbacks that are going away for good.
     */
    public void destroy(LoaderCallbacks callbacks) {
        for (Map.Entry<Integer, QueryLoader> entry : new ArrayList<>(store.loaders.entrySet())) {
            QueryLoader loader = entry.getValue();
            if (loader.callbacks != callbacks) continue;
            store.loaders.remove(entry.getKey());
            loader.stop();
            callbacks.onLoaderReset();
            if (loader.cursor != null) loader.cursor.close();
        }
    }
}
