/*
 * Stores one row of the photos table and gives static helpers that read the saved "mobile"
 * preference, open a PhotoDBHandler and run one query or write on it. Reads and deletes are
 * limited to rows whose mobile equals that preference, while update and drop touch rows of any
 * mobile. Each handler method closes its database before returning, so each helper opens a new
 * handler and closes nothing itself. insert builds a Photo from preference values, and the
 * counting helpers return the size of the list the handler builds.
 */
package kr.co.mitetia.photoapp.DB;

import android.content.Context;
import android.util.Log;

import com.example.hasung.jarproject2.MySharedPreferences;

import java.sql.SQLException;
import java.util.ArrayList;

import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.PhotoHelper;

public class Photo {

    /**
     * Row key assigned by SQLite; the handler's finders fill it in, while insert leaves it 0 on
     * the object and only returns the new key.
     */
    private int id;
    /**
     * Upload state column; the queries here compare it against 0 and 1.
     */
    private int uploaded;
    private String mobile;
    private String constnm;
    private String memo;
    private String gongjong;
    private String location;
    private String date;
    private String origin;
    private String thumb;
    private String subfolder;

    /**
     * Counts this mobile's rows whose uploaded column equals the argument; both branches query
     * "uploaded=? and mobile=?", so count(ctx, 0) over rows with uploaded 0, 0 and 1 gives 2.
     */
    public static int count(Context context, int uploaded){
        MySharedPreferences pref = MySharedPreferences.init(context, Constants.PREF_NAME);
        String mobile = pref.getValue("mobile","");
        PhotoDBHandler db = null;
        ArrayList<Photo> list = null;
        try {
            db = PhotoDBHandler.open(context);
            if(uploaded==1){
                list = db.findPhotos("uploaded", String.valueOf(uploaded), mobile);
            }else{
                list = db.findPhotos("uploaded", String.valueOf(uploaded), mobile);
            }
        }catch(SQLException e){

        }
        return list.size();
    }


    /**
     * For 0, counts this mobile's rows with uploaded 0; for any other value the empty column name
     * makes findPhotos filter on mobile alone, so it counts all of them. With three rows at 0 and
     * two at 1, passing 0 gives 3 and passing 1 gives 5.
     */
    public static int getPhotoCount(Context context, int uploaded){
        MySharedPreferences pref = MySharedPreferences.init(context, Constants.PREF_NAME);
        String mobile = pref.getValue("mobile","");
        PhotoDBHandler db = null;
        ArrayList<Photo> list = null;
        try {
            db = PhotoDBHandler.open(context);
            if(uploaded==0){
                list = db.findPhotos("uploaded", String.valueOf(uploaded), mobile);
            }else{
                // The "" literal is interned, so it is the same object the handler's == check
                // compares against.
                list = db.findPhotos("", "0", mobile);
            }
        }catch(SQLException e){

        }
        return list.size();
    }

    /**
     * Returns this mobile's row with uploaded 1 that has the highest _id, since findPhotos sorts
     * by _id descending; null when there is none or when either SQLException type is thrown.
     */
    public static Photo getLastPhoto(Context context){
        MySharedPreferences pref = MySharedPreferences.init(context, Constants.PREF_NAME);
        String mobile = pref.getValue("mobile","");
        PhotoDBHandler db = null;
        ArrayList<Photo> list = null;
        try {
            db = PhotoDBHandler.open(context);
            list = db.findPhotos("uploaded", "1", mobile);
        }catch(SQLException | android.database.SQLException e){

        }
        if(list != null && !list.isEmpty()){
            return list.get(0);
        }
        return null;
    }

    /**
     * Looks a row up by _id through findPhotosByUploaded, which also requires uploaded=0, so a row
     * whose uploaded is not 0 yields null.
     */
    public static Photo get(Context context, int id){
        MySharedPreferences pref = MySharedPreferences.init(context, Constants.PREF_NAME);
        String mobile = pref.getValue("mobile","");
        PhotoDBHandler db = null;
        ArrayList<Photo> list = null;
        try {
            db = PhotoDBHandler.open(context);
            list = db.findPhotosByUploaded("_id", String.valueOf(id), mobile);
        }catch(SQLException e){
            Log.e("ERROR", e.getMessage());
        }
        if(list.size()==0){
            return null;
        }else return list.get(0);
    }

    /**
     * Builds a row from the preference values saved for the current photo, with the PhotoHelper
     * origin and thumb paths passed as defaults. Returns the new _id, or -1 on a caught
     * SQLException or when SQLite rejects the insert.
     */
    public static int insert(Context context, int uploaded){
        MySharedPreferences pref = MySharedPreferences.init(context, Constants.PREF_NAME);
        String mobile = pref.getValue("mobile","");

        String origin = PhotoHelper.getPath_origin(context);
        String thumb = PhotoHelper.getPath_thumb(context);
        Photo photo = new Photo();
        photo.setMobile(mobile);
        photo.setConstnm(pref.getValue(Constants.PREF_PROP_CONSTNM,""));
        photo.setGongjong(pref.getValue(Constants.PREF_PROP_GONGJONG,""));
        photo.setLocation(pref.getValue(Constants.PREF_PROP_LOCATION,""));
        photo.setMemo(pref.getValue(Constants.PREF_PROP_MEMO,""));
        photo.setDate(pref.getValue(Constants.PREF_PROP_DATE,""));
        photo.setOrigin(pref.getValue(Constants.PREF_PROP_ORIGIN,origin));
        photo.setThumb(pref.getValue(Constants.PREF_PROP_THUMB,thumb));
        photo.setUploaded(uploaded);
        photo.setSubfolder(pref.getValue(Constants.PREF_PROP_SUBFOLDER,""));
        Log.i("msg", "---photo insert ---");
        Log.i("msg", pref.getValue(Constants.PREF_PROP_SUBFOLDER, ""));
        int rst = -1;
        PhotoDBHandler db = null;
        try {
            db = PhotoDBHandler.open(context);
            rst = db.addPhoto(photo);
        }catch(SQLException e){
            Log.e("ERROR", e.getMessage());
            rst = -1;
        }
        return rst;
    }

    /**
     * Sets the uploaded column of row id to status; the update filters only on _id, so it applies
     * whatever mobile the row belongs to.
     */
    public static void update(Context context, int id, int status) {
        PhotoDBHandler db = null;

        try {
            db = PhotoDBHandler.open(context);
            db.update(id, status);
        }catch(SQLException e){

        }
    }

    /**
     * Deletes only rows whose mobile matches the saved preference.
     */
    public static void deleteAll(Context context)
    {
        MySharedPreferences pref = MySharedPreferences.init(context, Constants.PREF_NAME);
        String mobile = pref.getValue("mobile","");
        PhotoDBHandler db = null;
        try {
            db = PhotoDBHandler.open(context);
            db.deleteAll(mobile);
        }catch(SQLException e){

        }
    }

    /**
     * Drops and recreates the photos table, emptying it for every mobile.
     */
    public static void drop(Context context)
    {
        PhotoDBHandler db = null;
        try {
            db = PhotoDBHandler.open(context);
            db.drop();
        }catch(SQLException e){

        }
    }

    /**
     * Fields stay 0 or null until setters fill them.
     */
    public Photo(){

    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setConstnm(String constnm) {
        this.constnm = constnm;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setGongjong(String gongjong) {
        this.gongjong = gongjong;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }


    public void setSubfolder(String value) {
        this.subfolder = value;
    }

    public String getMobile() {
        return mobile;
    }

    public String getConstnm() {
        return constnm;
    }

    public String getMemo() {
        return memo;
    }

    public String getGongjong() {
        return gongjong;
    }

    public String getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getOrigin() {
        return origin;
    }

    public String getThumb() {
        return thumb;
    }

    public int getUploaded() {
        return uploaded;
    }

    public String getSubfolder() {
        return subfolder;
    }
}
