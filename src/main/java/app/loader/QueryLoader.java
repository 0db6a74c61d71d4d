package app.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.callbacks.LoaderCallbacks;

/**
 * Queries the rows of one type whose title matches a LIKE pattern (selectionArgs: type, pattern),
 * newest first. The query runs off the UI thread, the cursor is handed to the callbacks on the UI
 * thread, and the query runs again whenever the provider announces a change of the URI.
 */
public final class QueryLoader extends ContentObserver {

    public final Context context;
    public final Uri uri;
    public final String[] selectionArgs;
    public final Handler handler;
    public LoaderCallbacks callbacks;
    public Cursor cursor;
    public boolean stopped;

    public QueryLoader(Context context, Uri uri, String[] selectionArgs) {
        this(new Handler(Looper.getMainLooper()), context, uri, selectionArgs);
    }

    private QueryLoader(Handler handler, Context context, Uri uri, String[] selectionArgs) {
        super(handler);
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.selectionArgs = selectionArgs;
    }

    public void start() {
        context.getContentResolver().registerContentObserver(uri, true, this);
        load();
    }

    public void load() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Cursor result = context.getContentResolver().query(uri, null,
                        "type=? AND title LIKE ?", selectionArgs, "datetime DESC");
                if (result != null) result.getCount();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        });
    }

    public void deliver(Cursor result) {
        if (stopped) {
            if (result != null) result.close();
            return;
        }
        Cursor old = cursor;
        cursor = result;
        if (callbacks != null) callbacks.onLoadFinished(result);
        if (old != null && old != result) old.close();
    }

    /**
     * Stops watching the provider; the last cursor stays with whoever took it over.
     */
    public void stop() {
        stopped = true;
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!stopped) load();
    }
}
