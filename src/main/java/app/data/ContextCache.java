package app.data;

import android.content.Context;

import app.loader.QueryLoader;

import java.util.HashMap;

/**
 * Process-wide store, built once by CacheHolder: the list loaders by id, so that a screen created
 * again (for example after a rotation) finds its loader and its rows.
 */
public final class ContextCache {

    public final Context context;

    public final HashMap<Integer, QueryLoader> loaders = new HashMap<>();

    public ContextCache(Context context) {
        this.context = context;
    }
}
