package com.synerex.newsliceoaristoteleroma.database;

import data.CircolariContract;
import data.CircolariDatabaseHelper;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.synerex.newsliceoaristoteleroma.ScrollingActivity;

/**
 * Provider for the "fenlefen" table. It accepts two URI shapes: code 100 for the whole table and
 * code 101 for one row by numeric id. Any other URI throws.
 */
public class FenlefenProvider extends ContentProvider {
    private static final int FENLEFEN = 100;
    private static final int FENLEFEN_ID = 101;
    public CircolariDatabaseHelper databaseHelper;
    /**
     * "#" matches only a numeric segment, so a URI such as "fenlefen/abc" gives NO_MATCH and ends
     * in the exception branches below.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A content URI for the whole table
        uriMatcher.addURI("com.synerex.newsliceoaristoteleroma", "fenlefen", FENLEFEN);
        // An individual row
        uriMatcher.addURI("com.synerex.newsliceoaristoteleroma", "fenlefen/#", FENLEFEN_ID);
    }


    /**
     * The keys must match the table's column names; the body goes into the "text" column. Going
     * through the resolver reaches insert() below, so observers are notified. The returned row URI
     * is not used here.
     */
    public static void insertCircolare(ScrollingActivity activity, String title, String link, int mdcid, long datetime, int liceoid, String body, int type) {
        ContentResolver resolver = activity.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("link", link);
        values.put("mdcid", mdcid);
        values.put("datetime", datetime);
        values.put("liceoid", liceoid);
        values.put("text", body);
        values.put("type", type);

        resolver.insert(CircolariContract.CONTENT_URI, values);
    }

    @Override
    public final boolean onCreate() {
        // This only builds the helper. The database file is opened on the first
        // getReadableDatabase or getWritableDatabase call, which keeps onCreate cheap at process
        // start.
        databaseHelper = new CircolariDatabaseHelper(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor;
        int match = uriMatcher.match(uri);
        switch (match) {
            case FENLEFEN:
                // Query the fenlefen table directly with the given parameters.
                cursor = db.query("fenlefen", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case FENLEFEN_ID:
                // For the FENLEFEN_ID code, extract out the ID from the URI.
                // For an example URI such as "content://com.synerex.newsliceoaristoteleroma/fenlefen/3",
                // the selection will be "_id=?" with the selectionArgument of "3".
                // The selection and selectionArgs passed by the caller are ignored.
                selection = "_id=?";
                selectionArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };

                // This will perform a query on the fenlefen table where the _id equals 3 to return a
                // Cursor containing that row of the table.
                cursor = db.query("fenlefen", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Registering the URI lets observers of this cursor re-query when insert, update or delete
        // call notifyChange on it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case FENLEFEN:
                // "dir" marks the whole-table URI and "item" marks the single-row URI.
                return "vnd.android.cursor.dir/com.synerex.newsliceoaristoteleroma/fenlefen";
            case FENLEFEN_ID:
                return "vnd.android.cursor.item/com.synerex.newsliceoaristoteleroma/fenlefen";
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);

        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case FENLEFEN:
                // Insert a new row with the given ContentValues into the database
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected.
                // Callers then get null, and no change is announced.
                long id = db.insert("fenlefen", null, values);
                // The ID (primary key) is _id
                if (id == -1) {
                    Log.e("FenlefenProvider","Failed to insert row for " + uri);
                    return null;
                }
                getContext().getContentResolver().notifyChange(uri, null);
                // The new id is appended to the table URI, so id 42 gives ".../fenlefen/42",
                // which matches FENLEFEN_ID.
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        final int match = uriMatcher.match(uri);
        int rowsDeleted;
        switch (match) {
            case FENLEFEN:
                // A null selection deletes every row in the table.
                rowsDeleted = database.delete("fenlefen", selection, selectionArgs);
                break;
            case FENLEFEN_ID:
                // Delete a single row given by the ID in the URI
                selection = "_id=?";
                selectionArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };
                rowsDeleted = database.delete("fenlefen", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }

        // Observers are notified only when rows were actually removed, to avoid needless
        // re-queries.
        if (rowsDeleted != 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case FENLEFEN:
                // A null selection updates every row in the table.
                return updateRows(uri, values, selection, selectionArgs);
            case FENLEFEN_ID:
                // For the FENLEFEN_ID code, extract out the ID from the URI,
                // so we know which row to update. Selection will be "_id=?" and selection
                // arguments will be a String array containing the actual ID.
                selection = "_id=?";
                selectionArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };
                return updateRows(uri, values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Both update paths meet here. The change notification uses the caller's URI, either the table
     * URI or the row URI.
     */
    public final int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // SQLiteDatabase.update throws on empty values, so this returns 0 before opening the
        // database.
        if (values.size() == 0) {
            return 0;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rows = db.update("fenlefen", values, selection, selectionArgs);

        if (rows != 0) getContext().getContentResolver().notifyChange(uri, null);

        return rows;
    }
}
