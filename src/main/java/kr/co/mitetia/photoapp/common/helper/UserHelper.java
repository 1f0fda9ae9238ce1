/*
 * Reads the stored auth token and mobile number from one shared MySharedPreferences instance,
 * passing "" as the default value.
 */
package kr.co.mitetia.photoapp.common.helper;

import com.example.hasung.jarproject2.MySharedPreferences;

public class UserHelper {
    public static MySharedPreferences pref = MySharedPreferences.getPref();

    public static String getAuthToken(){
        return pref.getValue("authtoken","");
    }

    public static String getMobileNumber(){
        return pref.getValue("mobile","");
    }


}
