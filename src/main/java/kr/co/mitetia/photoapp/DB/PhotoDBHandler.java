/*
 * Runs each insert, delete, update and query on the photos table through a PhotoDBHelper at schema
 * version 2. Every method fetches a database from the helper into the db field, performs one
 * statement and closes it before returning, so no connection is held between calls and open only
 * builds the object. The two finders turn each cursor row into a Photo, newest _id first.
 */
package kr.co.mitetia.photoapp.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;

public class PhotoDBHandler {

    private PhotoDBHelper helper;
    private SQLiteDatabase db;

    public PhotoDBHandler(Context context) {
        // Version 2 makes SQLiteOpenHelper call onUpgrade on a version 1 file, adding the
        // subfolder column before first use.
        helper = new PhotoDBHelper(context,2);
    }

    /**
     * Declares SQLException but only constructs; the database itself opens lazily inside each
     * method.
     */
    public static PhotoDBHandler open(Context context) throws SQLException {
        PhotoDBHandler handler = new PhotoDBHandler(context);
        return handler;
    }

    /**
     * _id is left out so AUTOINCREMENT assigns it; the long row id from insert, or -1 if SQLite
     * fails, is narrowed to int.
     */
    public int addPhoto(Photo photo) {
        db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("mobile", photo.getMobile());
        values.put("constnm", photo.getConstnm());
        values.put("memo", photo.getMemo());
        values.put("gongjong", photo.getGongjong());
        values.put("location", photo.getLocation());
        values.put("date", photo.getDate());
        values.put("origin", photo.getOrigin());
        values.put("thumb", photo.getThumb());
        values.put("uploaded", photo.getUploaded());
        values.put("subfolder", photo.getSubfolder());

        int rstValue = (int)db.insert("photos", null, values);
        db.close();
        return rstValue;
    }


    public void drop()
    {
        db = helper.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS photos");
        // onCreate is called directly to rebuild an empty table on the same open connection before
        // it closes.
        helper.onCreate(db);
        Log.i("db","정상적으로 삭제 되었습니다.");
        db.close();
    }

    public void deleteAll(String mobile)
    {
        db = helper.getWritableDatabase();
        // Only rows with the given mobile are removed; the value is bound as an argument.
        db.delete("photos", "mobile=?", new String[]{mobile});
        Log.i("db","정상적으로 삭제 되었습니다.");
        db.close();
    }

    public void deletePhoto(int id)
    {
        db = helper.getWritableDatabase();
        // Removes a row by _id regardless of mobile.
        db.delete("photos", "_id=?", new String[]{ String.valueOf(id) });
        Log.i("db","정상적으로 삭제 되었습니다.");
        db.close();
    }

    public void update(int id, int status){
        db  = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uploaded", status);
        // id is an int, so concatenating it can only add digits to the where clause.
        db.update("photos", values, "_id =" + String.valueOf(id), null);
        db.close();
        Log.i("gongmu - ", "정상적으로 업데이트 되었습니다.");
    }

    /**
     * When col is the very same String object as the literal "" (an identity check, not equals),
     * only mobile filters; otherwise col is placed into the SQL text as a column name and value is
     * bound. For example ("uploaded", "1", m) runs "uploaded=? and mobile=?" with {"1", m}, newest
     * _id first.
     */
    public ArrayList<Photo> findPhotos(final String col, final String value, String mobile)
    {
        db = helper.getReadableDatabase();
        Cursor cursor = ((col =="")?db.query("photos", null, "mobile=?",
                        new String[] { mobile }, null, null, "_id desc")
                : db.query("photos", null, col+"=? and mobile=?",
                new String[] { value, mobile }, null, null,  "_id desc"));

        ArrayList<Photo> photos = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Photo photo = new Photo();
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            photo.setId(id);
            photo.setConstnm(cursor.getString(cursor.getColumnIndexOrThrow("constnm")));
            photo.setMemo(cursor.getString(cursor.getColumnIndexOrThrow("memo")));
            photo.setGongjong(cursor.getString(cursor.getColumnIndexOrThrow("gongjong")));
            photo.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
            photo.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
            photo.setOrigin(cursor.getString(cursor.getColumnIndexOrThrow("origin")));
            photo.setThumb(cursor.getString(cursor.getColumnIndexOrThrow("thumb")));
            photo.setUploaded(cursor.getInt(cursor.getColumnIndexOrThrow("uploaded")));
            // The mobile column is not read back, so getMobile on these results returns null.
            photo.setSubfolder(cursor.getString(cursor.getColumnIndexOrThrow("subfolder")));
            photos.add(photo);
            Log.i("db", "findPhotos, id: " + id + ", photo : " +  photo.getOrigin());
        }
        cursor.close();
        db.close();
        return photos;
    }


    /**
     * Same mapping as findPhotos, but a non-empty col also requires uploaded=0; the empty col
     * branch returns all rows of the mobile whatever their upload state.
     */
    public ArrayList<Photo> findPhotosByUploaded(final String col, final String value, String mobile)
    {
        db = helper.getReadableDatabase();
        Cursor cursor = ((col =="")?db.query("photos", null, "mobile=?",
                new String[] { mobile }, null, null, "_id desc")
                : db.query("photos", null, col+"=? and mobile=? and uploaded=0",
                new String[] { value, mobile }, null, null,  "_id desc"));

        ArrayList<Photo> photos = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Photo photo = new Photo();
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            photo.setId(id);
            photo.setConstnm(cursor.getString(cursor.getColumnIndexOrThrow("constnm")));
            photo.setMemo(cursor.getString(cursor.getColumnIndexOrThrow("memo")));
            photo.setGongjong(cursor.getString(cursor.getColumnIndexOrThrow("gongjong")));
            photo.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
            photo.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
            photo.setOrigin(cursor.getString(cursor.getColumnIndexOrThrow("origin")));
            photo.setThumb(cursor.getString(cursor.getColumnIndexOrThrow("thumb")));
            photo.setUploaded(cursor.getInt(cursor.getColumnIndexOrThrow("uploaded")));
            photo.setSubfolder(cursor.getString(cursor.getColumnIndexOrThrow("subfolder")));
            photos.add(photo);
            Log.i("db", "findPhotosByUploaded, id: " + id + ", photo : " +  photo.getOrigin());
        }
        cursor.close();
        db.close();
        return photos;
    }
}
