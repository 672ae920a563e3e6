/*
 * Keeps favorite camera keys in a single SQLite table with an autoincrement _id beside each key.
 * getFavorites orders rows by _id, which gives addition order. addFavorite inserts without looking
 * for the key first, so a key added twice gets two rows and appears twice in getFavorites.
 * isFavoriteExists and deleteFavorite match every row with the key.
 */
package mobi.ixlarel.roadex.module;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the favorite cameras, kept by camera key in the order they were added.
 */
public class ModDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "roadex.db";
    /**
     * Raising this number makes the helper call onUpgrade, which changes nothing.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITE = "favorite";
    private static final String COLUMN_KEY = "camera_key";

    public ModDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an _id, so ordering by _id keeps addition order even after
        // deletes.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_KEY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only the first version.
    }

    /**
     * Camera keys in the order they were added.
     */
    public List<String> getFavorites() {
        List<String> keys = new ArrayList<>();

        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITE, new String[]{COLUMN_KEY}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            keys.add(cursor.getString(0));
        }
        // The cursor is closed once all rows have been copied, so the returned list does not
        // depend on it.
        cursor.close();

        return keys;
    }

    public boolean isFavoriteExists(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITE, new String[]{COLUMN_KEY}, COLUMN_KEY + " = ?", new String[]{key}, null, null, null);
        // Counts matching rows; the count is above one when the same key was added twice.
        boolean exists = cursor.getCount() > 0;
        cursor.close();

        return exists;
    }

    public void addFavorite(String key) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);

        getWritableDatabase().insert(TABLE_FAVORITE, null, values);
    }

    public void deleteFavorite(String key) {
        // Deletes every row with the key, so duplicate entries go together.
        getWritableDatabase().delete(TABLE_FAVORITE, COLUMN_KEY + " = ?", new String[]{key});
    }
}
