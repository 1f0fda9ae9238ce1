/*
 * Drives LoginActivity through login(), which fills the mobile, password and autologin fields and
 * presses the button. The tests check that a good login stores the session in MySharedPreferences
 * and opens StartActivity, that empty fields and a wrong password are refused, that find-password
 * launches the mobile check with request code 8, and that logout blanks the session.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.hasung.jarproject2.MySharedPreferences;

import kr.co.mitetia.photoapp.login.LoginActivity;
import kr.co.mitetia.photoapp.login.SignupCheckMobileActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
    }

    /**
     * Returns right after the click without idling; callers wait for whatever result they expect.
     */
    private static LoginActivity login(String mobile, String password, boolean auto) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        ((CheckBox) a.findViewById(R.id.login_autologin)).setChecked(auto);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void loginStoresSessionAndOpensStart() throws Exception {
        registerUser("1010000001", "01010000001", "pass1234");
        LoginActivity a = login("01010000001", "pass1234", true);
        idleUntil(a::isFinishing);
        startNext(a, StartActivity.class);
        MySharedPreferences p = MySharedPreferences.getPref();
        assertEquals("01010000001", p.getValue("mobile", ""));
        assertEquals("pass1234", p.getValue("password", ""));
        // The stored token must equal the one SERVER holds for this user.
        assertEquals(SERVER.users.get("01010000001").authtoken, p.getValue("authtoken", ""));
        assertEquals("FREE", p.getValue("member_type", ""));
        assertEquals(1, p.getValue("available_size", 0));
        assertEquals("홍길동", p.getValue("name", ""));
        assertTrue(p.getValue("autologin", false));
    }

    @Test
    public void refusesEmptyFieldsAndWrongPasswordThenFindsPassword() throws Exception {
        registerUser("1010000002", "01010000002", "pass1234");
        // Empty fields are refused without waiting, so the toast can be read at once.
        login("", "pass1234", false);
        assertEquals("휴대폰번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        login("01010000002", "", false);
        assertEquals("비밀번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        LoginActivity a = login("01010000002", "wrong", false);
        idleUntil(() -> "비밀번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A failed login must leave no authtoken behind.
        assertEquals("", MySharedPreferences.getPref().getValue("authtoken", ""));

        a.findViewById(R.id.btn_find_password).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(8, r.requestCode);
        assertEquals(SignupCheckMobileActivity.class.getName(), r.intent.getComponent().getClassName());
    }

    @Test
    public void logoutBlanksTheSessionAndOpensLogin() throws Exception {
        registerUser("1010000003", "01012345678", "pass1234"); // the account StartActivity wires 로그아웃 for
        LoginActivity a = login("01012345678", "pass1234", true);
        idleUntil(a::isFinishing);
        StartActivity s = startNext(a, StartActivity.class);
        s.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MySharedPreferences p = MySharedPreferences.getPref();
        // The opposite defaults make the checks prove the values were written as false and empty,
        // not merely left unset.
        assertFalse(p.getValue("autologin", true));
        assertEquals("", p.getValue("mobile", "x"));
        assertEquals("", p.getValue("password", "x"));
        assertTrue(s.isFinishing());
        startNext(s, LoginActivity.class);
    }
}
