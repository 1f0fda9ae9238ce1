/*
 * Robolectric tests of SettingActivity. Toggling the network and save switches writes the integer
 * preferences ThumbUpload and ThumbSave and changes each switch's text. Picking a resolution
 * through ResolutionActivity stores width and height as two integers. The upload button reports
 * when nothing is waiting. Each test starts from newProcess and reads the values through the
 * shared MySharedPreferences instance.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hasung.jarproject2.MySharedPreferences;

import kr.co.mitetia.photoapp.setting.ResolutionActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;
    MySharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
        prefs = MySharedPreferences.getPref();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the platform message view of the most recent dialog, where AlertDialog puts its
     * message text.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the button, checks the request code and lists, picks the item, delivers the result. */
    private static String pick(SettingActivity s, int button, int request, String items, int index) throws Exception {
        s.findViewById(button).performClick();
        assertEquals(request, shadowOf(s).peekNextStartedActivityForResult().requestCode);
        ResolutionActivity r = startNext(s, ResolutionActivity.class);
        ListView list = r.findViewById(R.id.listView);
        StringBuilder all = new StringBuilder();
        // Joins every item with a trailing ';', so the expected string for three items reads "320
        // X 240;640 X 480;800 X 600;".
        for (int i = 0; i < list.getCount(); i++) all.append(list.getItemAtPosition(i)).append(';');
        assertEquals(items, all.toString());
        // Passes a real row view from the adapter, taps it, then requires the picker to have
        // finished before its result is delivered to SettingActivity.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        assertTrue(r.isFinishing());
        shadowOf(s).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        return (String) list.getItemAtPosition(index);
    }

    @Test
    public void settingsStoreSwitchesAndResolutions() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.toolbar_right_image).performClick();
        // The toolbar's right image opens the settings with request code 9.
        assertEquals(9, shadowOf(start).peekNextStartedActivityForResult().requestCode);
        SettingActivity s = startNext(start, SettingActivity.class);

        s.findViewById(R.id.network_switch).performClick();
        // The first tap allows upload on mobile data (value 2) and shows a warning dialog about
        // data use.
        assertEquals(2, prefs.getValue("ThumbUpload", 0));
        assertEquals("3G/LTE 상태에서도 자동전송\n(데이터 사용)", text(s, R.id.network_text));
        Dialog lte = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_lte_warning_message), dialogText());
        s.findViewById(R.id.network_switch).performClick();
        assertEquals(1, prefs.getValue("ThumbUpload", 0));
        assertEquals("Wi-Fi 상태에서만 자동전송\n(3G/LTE 미사용)", text(s, R.id.network_text));
        // Switching back to value 1 opens no new dialog, because the latest dialog is still the
        // warning from the first tap.
        assertSame(lte, ShadowDialog.getLatestDialog());

        s.findViewById(R.id.save_switch).performClick();
        // Value 1 means photos are saved without asking; value 2 means the user is asked each
        // time.
        assertEquals(1, prefs.getValue("ThumbSave", 0));
        assertEquals("휴대폰에 저장할지 묻지 않음 \n(촬영 사진을 자동 저장)", text(s, R.id.save_text));
        s.findViewById(R.id.save_switch).performClick();
        assertEquals(2, prefs.getValue("ThumbSave", 0));
        assertEquals("휴대폰에 저장할지 여부를 확인 후 결정합니다.", text(s, R.id.save_text));

        // The thumbnail picker uses request code 7 and offers two sizes; index 0 stores 2000 and
        // 1340.
        assertEquals("2000 X 1340", pick(s, R.id.btn_setting_change_thumb_resolution, 7, "2000 X 1340;1000 X 670;", 0));
        assertEquals("2000 X 1340", text(s, R.id.textview_setting_thumb_resolution));
        assertEquals(2000, prefs.getValue("thumb_resolution_width", 0));
        assertEquals(1340, prefs.getValue("thumb_resolution_height", 0));

        // The camera picker uses request code 6; index 2 of its three sizes stores 800 and 600.
        assertEquals("800 X 600", pick(s, R.id.btn_setting_change_camera_resolution, 6, "320 X 240;640 X 480;800 X 600;", 2));
        assertEquals("800 X 600", text(s, R.id.textview_setting_camera_resolution));
        assertEquals(800, prefs.getValue("camera_resolution_width", 0));
        assertEquals(600, prefs.getValue("camera_resolution_height", 0));
    }

    @Test
    public void uploadButtonFindsNothingPending() throws Exception {
        registerUser("1040000001", "01041040001", "pass1234");
        // Setting memberType to MEMBER makes the user a paid member. Upload is then allowed, so
        // the button reaches the check for waiting photos, and with none saved it shows the
        // "nothing waiting" message.
        SERVER.users.get("01041040001").memberType = "MEMBER";
        logIn(app, "01041040001", "pass1234");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.btn_upload_photo).performClick();
        assertEquals(app.getString(R.string.dialog_uploadwaitcount_not_exists_message), dialogText());
    }
}
