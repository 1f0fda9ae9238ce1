/*
 * Robolectric tests of StartActivity's pick buttons against the in-process SERVER from
 * AppTestSupport, whose user records the tests read and seed directly. Each test logs a user in
 * and opens StartActivity. A button then starts PopuplistActivity for result with request code 1
 * and a "type" extra. The test waits for the list the server sends, taps an item and copies the
 * finished activity's result back into its caller. The helpers run in that order: open, then pick
 * or add, then back. The memo button under the iron work type goes one step further, through a
 * five-entry category dialog into IronViewPagerActivity with request code 2.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.hasung.jarproject2.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

import companyserver.CompanyServer.Spec;
import kr.co.mitetia.photoapp.Photospecs.*;
import kr.co.mitetia.photoapp.iron.IronViewPagerActivity;
import kr.co.mitetia.photoapp.iron.Pages;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickListTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
        // a new process also starts with empty static spec stores and iron counter
        Constnm.get().clear(); Gongjong.get().clear(); Location.get().clear();
        Memo.get().clear(); Subfolder.get().clear(); Pages.initLoc2PassedCnt();
    }

    private StartActivity start(String mobile) throws Exception {
        // Registers only when the server has no such user, so a test that registered and seeded
        // the user itself can still call start.
        if (!SERVER.users.containsKey(mobile)) registerUser("1020000002", mobile, "pass1234");
        logIn(app, mobile, "pass1234");
        // setup() drives the activity through create, start and resume before the buttons are
        // used.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Asserts the request code and the "type" extra, so a button wired to the wrong list fails
     * here rather than at the pick.
     */
    private static PopuplistActivity open(StartActivity s, int button, int type) throws Exception {
        s.findViewById(button).performClick();
        assertEquals(1, shadowOf(s).peekNextStartedActivityForResult().requestCode);
        PopuplistActivity p = startNext(s, PopuplistActivity.class);
        assertEquals(type, p.getIntent().getIntExtra("type", -1));
        return p;
    }

    /** Waits for count items, taps the one at pos and hands the result back as Android would. */
    private static void pick(Activity to, Activity p, int count, int pos) throws Exception {
        ListView lv = p.findViewById(R.id.listView);
        // The list fills asynchronously from the server, so tapping before the count is reached
        // would hit a missing or wrong row.
        idleUntil(() -> lv.getCount() == count);
        lv.performItemClick(null, pos, pos);
        back(to, p);
    }

    private static void back(Activity to, Activity from) {
        // Requiring isFinishing first means the result code and intent read next were already set
        // by the picked activity.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Dialog buttons answer through a Handler. */
    private static void click(android.app.Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A null toast means the value should be accepted and the dialog should close; otherwise the
     * dialog must stay open after that toast appears.
     */
    private static void add(String value, String toast) throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.dialog_edittext)).setText(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> toast == null ? !d.isShowing() : toast.equals(ShadowToast.getTextOfLatestToast()));
        // The dialog is still showing exactly when a toast refused the value.
        assertEquals(toast != null, d.isShowing());
    }

    @Test
    public void addedConstructionNameIsPickedAndClearsSubfolder() throws Exception {
        MySharedPreferences.getPref().put("subfolder", "옛폴더");
        StartActivity s = start("01020000002");
        assertEquals("옛폴더", text(s, R.id.edit_photo_subfolder));
        PopuplistActivity p = open(s, R.id.btn_constnm, 0);
        // An empty list gives no count change to wait for, so this waits 500 ms of real time while
        // idling.
        long t = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > t); // the new user's empty list arrives
        assertEquals(0, ((ListView) p.findViewById(R.id.listView)).getCount());

        p.findViewById(R.id.btn_popuplist_add).performClick();
        // A single space counts as empty and is refused, leaving the dialog open for the next
        // value.
        add(" ", "공사명을 입력해주세요.");
        add("A동 신축", null);
        // Adding the same name again is refused as a duplicate, so the server keeps the single
        // entry checked below.
        p.findViewById(R.id.btn_popuplist_add).performClick();
        add("A동 신축", "이미 등록된 항목입니다.");
        assertEquals("A동 신축", SERVER.users.get("01020000002").specs.get("constnm").get(0).value());

        pick(s, p, 1, 0);
        assertEquals("A동 신축", text(s, R.id.edit_photo_constnm));
        // Picking a construction name clears the subfolder, which was preset so that the clearing
        // is visible.
        assertEquals("", text(s, R.id.edit_photo_subfolder));
    }

    @Test
    public void locationAndSubfolderOfTheConstructionNameArePicked() throws Exception {
        registerUser("1020000002", "01020000003", "pass1234");
        var specs = SERVER.users.get("01020000003").specs;
        specs.put("location", new ArrayList<>(List.of(new Spec("1", "지하1층"), new Spec("2", "옥상"))));
        // Subfolder lists are stored per construction name under "subfolder/" plus that name, so
        // the constnm preference set next selects this list.
        specs.put("subfolder/현장A", new ArrayList<>(List.of(new Spec("3", "1공구"))));
        MySharedPreferences.getPref().put("constnm", "현장A");
        StartActivity s = start("01020000003");

        // Location lists use type 2 and subfolders type 4; position 1 picks the second seeded
        // location.
        pick(s, open(s, R.id.btn_location, 2), 2, 1);
        assertEquals("옥상", text(s, R.id.edit_photo_location));
        pick(s, open(s, R.id.btn_subfolder, 4), 1, 0);
        assertEquals("1공구", text(s, R.id.edit_photo_subfolder));
    }

    /** btn_memo under the iron work type: the category choice opens the pager (request 2). */
    private static IronViewPagerActivity iron(PopuplistActivity m, int category) throws Exception {
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, d.getListView().getCount());
        d.getListView().performItemClick(null, category, category);
        assertEquals(2, shadowOf(m).peekNextStartedActivityForResult().requestCode);
        return startNext(m, IronViewPagerActivity.class);
    }

    @Test
    public void ironWorkTypeMemoIsBuiltInThePager() throws Exception {
        StartActivity s = start("01020000004");
        // The work-type list holds eight entries, and position 0 is the iron work type that
        // switches the memo button to the category dialog.
        pick(s, open(s, R.id.btn_gongjong, 1), 8, 0);
        assertEquals("철근콘크리트공사", text(s, R.id.edit_photo_gongjong));

        PopuplistActivity m = open(s, R.id.btn_memo, 3);
        IronViewPagerActivity v = iron(m, 3);
        // Saving with nothing built shows a toast and keeps the pager open.
        v.findViewById(R.id.btn_save_memoiron).performClick();
        assertEquals("내용을 입력해주세요", ShadowToast.getTextOfLatestToast());
        v.onBackPressed();
        // Back asks for confirmation: the negative button keeps the pager, and the positive one
        // finishes it with result code 2.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(v.isFinishing());
        v.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(v).getResultCode());
        back(m, v);
        // Result code 2 leaves the memo list open, unlike a picked item.
        assertFalse(m.isFinishing());

        // two memos in one run of the app: a partial 벽 round leaves no count behind for 보
        v = iron(m = open(s, R.id.btn_memo, 3), 1);
        tap(v, 1, 3, 3, 2, 4, 2, 4, 1, 0, 1, 0); // 내부 수평보강근 4개 SHD 22mm @300, 전단보강근 2개 D 13mm @100
        assertEquals("내부:수평보강4-S22@300,전단보강2-D13@100", text(v, R.id.edittext_memoiron));
        v.findViewById(R.id.btn_save_memoiron).performClick();
        back(m, v);
        back(s, m);
        v = iron(m = open(s, R.id.btn_memo, 3), 3);
        tap(v, 3, 1, 2, 3, 5, 3); // 양단 하부근 3개 UHD 25mm @400
        assertEquals("양단:하부3-U25@400", text(v, R.id.edittext_memoiron));
        assertEquals(1, ((ViewPager) v.findViewById(R.id.viewpager)).getCurrentItem());
        v.findViewById(R.id.btn_save_memoiron).performClick();
        back(m, v);
        back(s, m);
        // The saved memo travels through the memo list back into StartActivity's memo field.
        assertEquals("양단:하부3-U25@400", text(s, R.id.edit_photo_memo));
    }

    /** Taps, on the page the pager shows, the entry at each position in turn. */
    private static void tap(IronViewPagerActivity v, int... positions) {
        ViewPager pager = v.findViewById(R.id.viewpager);
        for (int pos : positions) {
            // Idling first lets the previous tap's page change settle, so the current item read
            // next is the page now shown.
            shadowOf(Looper.getMainLooper()).idle();
            ListView lv = null;
            // Several page fragments can be attached at once, and the "depth" argument matching
            // the current item picks the visible one. If none matches, lv stays null and the click
            // throws.
            for (Fragment f : v.getSupportFragmentManager().getFragments())
                if (f.getArguments().getInt("depth") == pager.getCurrentItem()) lv = f.getView().findViewById(R.id.lv_iron);
            // A real row view is built from the adapter and passed in, rather than null.
            lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        }
    }

    @Test
    public void photoButtonsNeedAConstructionNameAndDateIsPicked() throws Exception {
        StartActivity s = start("01020000005");
        s.findViewById(R.id.btn_camera).performClick();
        s.findViewById(R.id.btn_gallery).performClick();
        // Both photo buttons refuse without a construction name, one toast each, and neither
        // starts an activity.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("공사명을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        s.findViewById(R.id.btn_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 shows as 03 in the field.
        d.updateDate(2026, 2, 7);
        click(d, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals("2026-03-07", text(s, R.id.edit_photo_date));
    }
}
