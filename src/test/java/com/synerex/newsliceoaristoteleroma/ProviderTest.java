/*
 * Exercises the circulars content provider through a ContentResolver. It checks the MIME types of
 * the table and row URIs, the fact that a row URI confines queries, updates and deletes to that
 * one row, and the exceptions thrown for URIs the provider does not match.
 */
package com.synerex.newsliceoaristoteleroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import data.CircolariContract;

import org.junit.Test;

public class ProviderTest extends AppTestBase {

    @Test
    public void tableAndRowUrisAndUnknownUris() {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", "Circ. 1");
        values.put("type", 1);
        // The same values are inserted twice, so the table holds two rows, and only the first
        // row's URI is kept.
        Uri row = resolver.insert(CircolariContract.CONTENT_URI, values);
        resolver.insert(CircolariContract.CONTENT_URI, values);
        assertEquals("vnd.android.cursor.dir/com.synerex.newsliceoaristoteleroma/fenlefen", resolver.getType(CircolariContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/com.synerex.newsliceoaristoteleroma/fenlefen", resolver.getType(row));
        // The row URI ignores the caller's selection.
        try (Cursor cursor = resolver.query(row, null, "title=?", new String[]{"other"}, null)) {
            assertEquals(1, cursor.getCount());
        }
        values.put("title", "Circ. 1 bis");
        // A row update changes exactly that row. An update on the table URI with empty values
        // changes nothing and returns 0.
        assertEquals(1, resolver.update(row, values, null, null));
        assertEquals(0, resolver.update(CircolariContract.CONTENT_URI, new ContentValues(), null, null));
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor cursor = resolver.query(CircolariContract.CONTENT_URI, null, null, null, null)) {
            // Deleting through the row URI leaves only the second insert.
            assertEquals(1, cursor.getCount());
        }
        // A table delete with no selection removes the single remaining row.
        assertEquals(1, resolver.delete(CircolariContract.CONTENT_URI, null, null));

        // A non-numeric last segment matches neither the table pattern nor the row pattern.
        Uri unknown = Uri.withAppendedPath(CircolariContract.CONTENT_URI, "abc");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Inserts are accepted on the table URI only; a row URI is rejected.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(row, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // Unlike the other operations, getType fails with IllegalStateException for an unknown
        // URI.
        assertThrows(IllegalStateException.class, () -> resolver.getType(unknown));
    }
}
