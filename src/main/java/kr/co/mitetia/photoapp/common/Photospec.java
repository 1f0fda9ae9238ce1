/*
 * Stores the photo fields constnm, gongjong, location, date, memo and subfolder in shared
 * preferences through one lazily created instance, and copies them between those preferences and
 * TextViews on the capture and edit screens. getPrefPropFromResId maps each view id to its
 * preference key, so setPrefByTable (view to preferences) and setTableByPref (preferences to view)
 * move the same field either way. An empty date falls back to today's date, and an empty
 * edit_photo_constnm falls back to the first Constnm entry; these fallbacks are computed when read
 * and are not saved.
 */
package kr.co.mitetia.photoapp.common;

import android.view.View;
import android.widget.TextView;

import com.example.hasung.jarproject2.MySharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

import kr.co.mitetia.photoapp.Photospecs.Constnm;
import kr.co.mitetia.photoapp.R;

public class Photospec {
    private static String IRON_GONGJONG = Constants.GONGJONG_IRON_TITLE;
    private static String DEFAULT_TXT = "";
    private static Photospec singleton = null;
    private MySharedPreferences pref;


    /**
     * pref is assigned only here, after construction, so the instance methods need an instance
     * obtained through this method.
     */
    public static Photospec getPhotospec(){
        if(singleton == null){
            singleton = new Photospec();
            singleton.pref = MySharedPreferences.getPref();
        }
        return singleton;
    }


    public void setPrefConstnm(String constnm){
        pref.put(Constants.PREF_PROP_CONSTNM, constnm);
    }

    public void setPrefGongjong(String gongjong){
        pref.put(Constants.PREF_PROP_GONGJONG, gongjong);
    }

    public void setPrefLocation(String location){
        pref.put(Constants.PREF_PROP_LOCATION, location);
    }

    public void setPrefDate(String date){ pref.put(Constants.PREF_PROP_DATE, date); }

    public void setPrefMemo(String memo){pref.put(Constants.PREF_PROP_MEMO, memo);}


    public String getPrefConstnm(){
        return pref.getValue(Constants.PREF_PROP_CONSTNM, "");
    }

    public String getPrefGongjong(){
        return pref.getValue(Constants.PREF_PROP_GONGJONG, "");
    }

    public String getPrefLocation(){
        return pref.getValue(Constants.PREF_PROP_LOCATION, "");
    }

    public String getPrefMemo(){ return pref.getValue(Constants.PREF_PROP_MEMO, ""); }

    /**
     * Calendar.MONTH is zero-based, hence the +1. For example, month index 2 and day 5 format as
     * "-03-05". The computed date is returned but not written back to preferences.
     */
    public String getPrefDate(){
        String prefDate = pref.getValue(Constants.PREF_PROP_DATE, "");
        if(prefDate.isEmpty()){
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH)+1;
            int day = cal.get(Calendar.DATE);

            StringBuffer sb = new StringBuffer();
            Formatter fm = new Formatter(sb);
            fm.format("%d-%02d-%02d", year, month, day);
            prefDate = fm.toString();
        }
        return prefDate;
    }

    public static String getValueFromView(View view, int resId){
        String value = ((TextView)view.findViewById(resId)).getText().toString().trim();
        if(value.equalsIgnoreCase("")) value = "";
        return value;
    }

    public void setValue(String key, String value){
        pref.put(key, value);
    }

    /**
     * Both the capture_* and edit_photo_* view for a field share one key. Only
     * edit_photo_subfolder maps to the subfolder key. Any id not listed returns an empty string.
     */
    public String getPrefPropFromResId(int resId){
        switch (resId){
            case R.id.capture_date:
            case R.id.edit_photo_date:
                return Constants.PREF_PROP_DATE;
            case R.id.capture_location:
            case R.id.edit_photo_location:
                return Constants.PREF_PROP_LOCATION;
            case R.id.capture_gongjong:
            case R.id.edit_photo_gongjong:
                return Constants.PREF_PROP_GONGJONG;
            case R.id.capture_memo:
            case R.id.edit_photo_memo:
                return Constants.PREF_PROP_MEMO;
            case R.id.edit_photo_subfolder:
                return Constants.PREF_PROP_SUBFOLDER;
            case R.id.capture_constnm:
            case R.id.edit_photo_constnm:
                return Constants.PREF_PROP_CONSTNM;
        }
        return "";
    }

    /**
     * The text is not trimmed. An empty field returns false and leaves the stored value as it was,
     * so clearing a view does not clear its preference.
     */
    public boolean setPrefByTable(View view, int resId){
        String value = ((TextView)view.findViewById(resId)).getText().toString();
        if(value.isEmpty()){
            return false;
        }
        pref.put(getPrefPropFromResId(resId), value);
        return true;
    }

    public void setTableByPref(View view, int resId){
        String prefValue = pref.getValue(getPrefPropFromResId(resId), "");
        TextView targetTxtView = (TextView)view.findViewById(resId);
        if(prefValue.isEmpty()){
            // Only the two date ids and edit_photo_constnm get a fallback. capture_constnm and all
            // other ids are blanked.
            if(resId == R.id.edit_photo_date || resId == R.id.capture_date){
                //오늘일자 설정
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                targetTxtView.setText(sdf1.format(new java.util.Date()));
            }
            else if(resId == R.id.edit_photo_constnm){
                if(Constnm.getSpecs().size() > 0){
                    targetTxtView.setText(Constnm.get(0).getValue());
                }
                else{
                    targetTxtView.setText("");
                }
            }
            else{
                targetTxtView.setText("");
            }
        }
        else{
            targetTxtView.setText(prefValue);
        }
    }

    public void setViewBySpec(View specView, String prop, int toTargetViewId){
        TextView toTargetView = (TextView)specView.findViewById(toTargetViewId);
        // An empty or null prop only clears the hint and leaves any existing text in place. A
        // non-empty prop sets the text and turns it black.
        if(prop == null || prop.isEmpty()) {
            toTargetView.setHint("");
        }
        else{
            toTargetView.setText(prop);
            int blackColor = specView.getResources().getColor(R.color.black);
            toTargetView.setTextColor(blackColor);
        }
    }

    public boolean isIronGongjong(String gongjongName){
        // The match ignores case, and a null argument throws a NullPointerException.
        return gongjongName.equalsIgnoreCase(IRON_GONGJONG);
    }

    public String apply(View view, String tag, int resId){
        return "";
    }

}
