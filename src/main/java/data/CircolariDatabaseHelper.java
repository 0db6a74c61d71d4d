package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The "fenlefen" table. The column order is the one the list adapters read by index: _id 0,
 * title 1, link 2, mdcid 3, liceoid 4, datetime 5 (ms), text 6, type 7.
 */
public final class CircolariDatabaseHelper extends SQLiteOpenHelper {

    public CircolariDatabaseHelper(Context context) {
        super(context, "fenlefen.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE fenlefen (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, "
                + "mdcid INTEGER, liceoid INTEGER, datetime INTEGER, text TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is only a copy of the site's data, rebuilt by every forced sync.
        db.execSQL("DROP TABLE IF EXISTS fenlefen");
        onCreate(db);
    }
}
