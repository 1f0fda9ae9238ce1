/*
 * Creates upload_number.db at version 1 with an upload_number table of an autoincrement _id and an
 * integer number, built once in onCreate.
 */
package kr.co.mitetia.photoapp.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "upload_number.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * No IF NOT EXISTS, so this must run only where onCreate runs, on a fresh file.
     */
    private static final String CREATE_TABLE_QUERY =
            "CREATE TABLE upload_number (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "number INTEGER)";


    public UploadDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_QUERY);
    }

    /**
     * Empty, so raising the version would change nothing in the schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
