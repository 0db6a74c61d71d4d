package app.callbacks;

import app.loader.QueryLoader;

/**
 * Implemented by the list screens: builds the screen's loader and receives its results.
 */
public interface LoaderCallbacks {

    QueryLoader onCreateLoader(int id);

    void onLoadFinished(Object data);

    void onLoaderReset();
}
