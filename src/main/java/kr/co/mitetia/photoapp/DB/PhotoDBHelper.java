/*
 * Opens photos.db at the version the caller gives, creates the photos table on first open and,
 * when upgrading from version 1, adds the subfolder column.
 */
package kr.co.mitetia.photoapp.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PhotoDBHelper extends SQLiteOpenHelper {

    /**
     * IF NOT EXISTS lets drop call onCreate right after dropping and keeps a repeated call
     * harmless.
     */
    private static final String table =
            "CREATE TABLE IF NOT EXISTS photos(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " mobile TEXT," +
                    "constnm TEXT," +
                    "memo TEXT," +
                    "gongjong TEXT," +
                    "location TEXT," +
                    "date TEXT," +
                    "origin TEXT," +
                    "thumb TEXT," +
                    "uploaded integer," +
                    "subfolder TEXT"
                    +");";

    public PhotoDBHelper(Context ctx, int version){
        super(ctx,"photos.db",null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("msg oldVersion", String.valueOf(oldVersion));
        Log.i("msg newVersion", String.valueOf(newVersion));
        // Only an upgrade from version 1 changes the schema.
        if(oldVersion==1){
            // 2 업그레이드 컬럼 추가하는 부분
            try {
                // Only IllegalStateException is caught below, so an SQL error from the ALTER, such
                // as a column that already exists, propagates out of onUpgrade.
                db.beginTransaction();
                db.execSQL("ALTER TABLE photos ADD COLUMN subfolder TEXT");
                db.setTransactionSuccessful();
            }catch(IllegalStateException e){
                Log.i("msg", String.valueOf(e));

            }finally {
                db.endTransaction();
            }
        }
    }
}
