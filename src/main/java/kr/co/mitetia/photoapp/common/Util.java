/*
 * Static helpers shared across the app: a random six-digit code, package version lookups that fall
 * back to defaults, form-field checks with a toast, camera picture-size queries, unit and size
 * formatting, network and memory checks, status-bar colouring, image-bound reading and date
 * extraction from file names. The only state is the three network constants, which are the values
 * isNetworkConnected returns.
 */
package kr.co.mitetia.photoapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    public final static int NETWORK_DISCONNECTED = -1;
    public final static int NETWORK_LTE = 1;
    public final static int NETWORK_WIFI = 2;


    /**
     * Appends one SecureRandom digit per pass, so the code always has exactly six characters and
     * may start with zero, as in "042917".
     */
    public static String randomAuthNum(){
        Random rand = new SecureRandom();
        String num = "";
        for(int i=0; i<6; i++){
            num += rand.nextInt(10);
        }
        return num;
    }

    public static String getPackageVersion(Context context){
        try{
            // Any lookup failure yields an empty string instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionName;
        }catch (Exception e){
            return "";
        }
    }

    public static int getPackageVersionCode(Context context){
        try{
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
        }catch (Exception e){
            // Falls back to 10000 when the lookup throws, so callers always get a number.
            return 10000;
        }
    }

    public static String getPackageName(Context context){
        try{
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).applicationInfo.packageName;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Looks up the EditText under view by id. If its text is empty, it shows msg as a long toast,
     * focuses the field, opens the keyboard only if focus was taken, and returns "". Otherwise it
     * returns the text untrimmed, so whitespace-only input passes.
     */
    public static String ifEmptySetRequest(Context context,View view, int id, String msg){
        EditText et = (EditText) view.findViewById(id);
        String str = et.getText().toString();
        if(et.getText().toString().isEmpty()){
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            if(et.requestFocus()){
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
            return "";
        }
        return str;
    }

    /**
     * Opens the default camera, lists each supported picture size as "width X height" in the order
     * the camera reports them, and releases the camera; Camera.open() throws if another client
     * holds it.
     */
    public static ArrayList<String> getCameraResolution(){
        Camera cam = Camera.open();
        Camera.Parameters p = cam.getParameters();
        ArrayList<String> rs = new ArrayList<String>();
        for (Camera.Size s: p.getSupportedPictureSizes()) {
            rs.add(s.width+" X "+s.height);
        }
        cam.release();
        return rs;
    }

    /**
     * Returns the supported size with the most pixels, whatever the list's order. Returns "" when
     * the list is empty.
     */
    public static String getMaxResolution(){
        Camera cam = Camera.open();
        Camera.Parameters p = cam.getParameters();
        String rs = "";
        int max = 0;
        for (Camera.Size s: p.getSupportedPictureSizes()) {
            // Compares pixel counts, so 4000 X 3000 (12,000,000) beats 4608 X 2592 (11,943,936).
            if (s.width * s.height > max) {
                max = s.width * s.height;
                rs = s.width+" X "+s.height;
            }
        }
        cam.release();
        return rs;
    }

    /**
     * Scales by display density and rounds: 16 dp at density 2.0 gives 32 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp*(context.getResources().getDisplayMetrics().density));
    }

    public static int pxToDp(Context context, int px) {
        // The float cast keeps the fraction before rounding: 25 px at density 2.0 is 12.5, which
        // rounds to 13.
        return Math.round((float) px/context.getResources().getDisplayMetrics().density);
    }



    /**
     * Mobile is checked before Wi-Fi, so with both connected the result is NETWORK_LTE; a null
     * NetworkInfo counts as not connected.
     */
    public static int isNetworkConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(mobileNetwork!=null && mobileNetwork.isConnected()){
            return NETWORK_LTE;
        }else if(wifiNetwork!= null && wifiNetwork.isConnected()){
            return NETWORK_WIFI;
        }else{
            return NETWORK_DISCONNECTED;
        }
    }

    public static String readableFileSize(long size) {
        if (size <= 0){
            return "0";
        }
        final String[] units =
                new String[] { "B", "kB", "MB", "GB", "TB" };
        // digitGroups is the power of 1024 below size: 1536 gives log10(1536)/log10(1024) ≈ 1.06,
        // truncated to 1, so the result is "1.5 kB"; 500 gives 0 and "500 B".
        int digitGroups = (int) (Math.log10(size) /Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/ Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    public static long getAvailableMemory(){
        // Maximum heap minus the Java heap in use (total minus free) minus the allocated native
        // heap, truncated to whole bytes.
        double totalMemory = Runtime.getRuntime().totalMemory();
        double freeMemory = Runtime.getRuntime().freeMemory();
        double reservedMemory = Debug.getNativeHeapAllocatedSize();
        double maxMemory = Runtime.getRuntime().maxMemory();
        return (long)(maxMemory-(totalMemory-freeMemory)-reservedMemory);

    }

    /**
     * Returns true when the directory already exists or mkdirs creates it with any missing
     * parents; it logs and returns false only when creation fails.
     */
    public static boolean mkdir(File dir) {
        if (!dir.exists()) {
            if (dir.mkdirs() == false) {
                Log.e("Error", "디렉토리 생성에 실패하였습니다!.");
                return false;
            }
        }
        return true;
    }


    /**
     * On Lollipop and later, lets the window draw the bar background and clears translucent status
     * so the given colour shows; older versions are untouched. The Activity overload below does
     * the same.
     */
    public static void setStatusBarColor(AppCompatActivity act, int idColor){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window w = act.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(act.getResources().getColor(idColor));
        }
    }

    public static boolean isMarshmallow(){
        return Build.VERSION.SDK_INT>= Build.VERSION_CODES.M;
    }

    public static void setStatusBarColor(Activity act, int idColor){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window w = act.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(act.getResources().getColor(idColor));
        }
    }

    public static int getBitmapOfWidth( String fileName ) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the file header, so outWidth is filled without loading pixels;
            // getBitmapOfHeight below works the same way.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outWidth;
        } catch(Exception e) {
            return 0;
        }
    }

    public static int getBitmapOfHeight( String fileName ) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outHeight;
        } catch(Exception e) {
            return 0;
        }
    }

    /**
     * Takes the first run of eight digits, an underscore and six digits, and splits its first
     * eight digits 4-2-2: "IMG_12345678_000000.jpg" gives "1234-56-78"; no match returns null.
     */
    public static String extractDateFromFilePath(String filePath) {
        String pattern = "\\d{8}_\\d{6}";
        Pattern datePattern = Pattern.compile(pattern);
        Matcher matcher = datePattern.matcher(filePath);

        if (matcher.find()) {
            String date = matcher.group(0).substring(0, 8);
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        } else {
            return null;
        }
    }
}
