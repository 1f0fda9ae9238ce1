/*
 * Robolectric tests of two signup paths against the in-process SERVER. In the first, logging in
 * with an unknown mobile leads to SignupActivity. There an office number lookup fills the office
 * name, the password and consent rules are checked, and a successful signup logs in and opens
 * StartActivity. In the second, the signup link opens the business number check. An unknown number
 * leads to the company form and a known one to the user form. Both forms first require phone
 * certification, using the code that lastAuthNumber reads back from the server. The helpers check,
 * certified and signedUp must run in that order.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import com.example.hasung.jarproject2.MySharedPreferences;

import companyserver.CompanyServer;
import kr.co.mitetia.photoapp.login.LoginActivity;
import kr.co.mitetia.photoapp.login.PrivacyActivity;
import kr.co.mitetia.photoapp.login.SignupActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitToast(String t) throws Exception {
        idleUntil(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Seeds a company record so that its business number counts as already known.
     */
    private static void company(String officeno) {
        SERVER.companies.put(officeno, new CompanyServer.Company(officeno, "일공일건설", "대표"));
    }

    @Test
    public void unknownMobileSignsUpLooksUpCompanyAndLogsIn() throws Exception {
        company("1010000004");
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.mobile, "01010000004");
        type(l, R.id.password, "pass1234");
        click(l, R.id.btn_login);
        // The login answer arrives asynchronously, so this waits until an activity has been
        // started before taking it.
        idleUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
        SignupActivity s = startNext(l, SignupActivity.class);
        // The number is typed while the field has focus, and focus then moves to the name field.
        // The looked-up office name appears asynchronously and is awaited below.
        s.findViewById(R.id.officeno).requestFocus();
        type(s, R.id.officeno, "1010000004");
        s.findViewById(R.id.name).requestFocus();
        TextView officename = s.findViewById(R.id.officename);
        idleUntil(() -> "일공일건설".equals(officename.getText().toString()));
        type(s, R.id.name, "홍길동");
        type(s, R.id.password, "pass1234");
        type(s, R.id.password2, "pass1234");
        ((CompoundButton) s.findViewById(R.id.privacyCheckbox)).setChecked(true);
        click(s, R.id.btn_signup);
        // the login follows the signup answer after 100 ms: let the host's clock run while waiting
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return s.isFinishing();
        });
        startNext(s, StartActivity.class);
        assertEquals("1010000004", SERVER.users.get("01010000004").officeno);
        // After signup the app holds the same auth token that the server stored for the new user.
        assertEquals(SERVER.users.get("01010000004").authtoken, MySharedPreferences.getPref().getValue("authtoken", ""));
    }

    @Test
    public void mobileSignupRefusesBadPasswordsAndNoConsent() throws Exception {
        company("1010000005");
        // Built directly with the mobile extra, the form can be driven without going through a
        // login.
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class,
                new Intent(app, SignupActivity.class).putExtra("mobile", "01010000005")).setup().get();
        type(s, R.id.officeno, "1010000005");
        type(s, R.id.name, "홍길동");
        type(s, R.id.password, "pass1234");
        // Different confirmation text sets the error on the second password field.
        type(s, R.id.password2, "pass4321");
        click(s, R.id.btn_signup);
        assertEquals("비밀번호값이 같지 않습니다", ((TextView) s.findViewById(R.id.password2_error)).getText().toString());
        // Three characters is under the four-character minimum, so the error moves to the first
        // password field.
        type(s, R.id.password, "abc");
        type(s, R.id.password2, "abc");
        click(s, R.id.btn_signup);
        assertEquals("비밀번호는 4자이상 14자 이하로 입력해주세요.", ((TextView) s.findViewById(R.id.password_error)).getText().toString());
        // "Pass1234" and "pass1234" count as different, so the comparison is case-sensitive.
        type(s, R.id.password, "Pass1234");
        type(s, R.id.password2, "pass1234");
        click(s, R.id.btn_signup);
        assertEquals("비밀번호값이 같지 않습니다", ((TextView) s.findViewById(R.id.password2_error)).getText().toString());
        type(s, R.id.password, "pass1234");
        // Every field is now valid, so only the unchecked consent box blocks signup, and no
        // progress indicator is shown.
        click(s, R.id.btn_signup);
        assertEquals("약관및 개인정보취급방침에 동의해주세요", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, s.findViewById(R.id.toolbar_progress).getVisibility());

        click(s, R.id.btn_view_privacy);
        PrivacyActivity p = startNext(s, PrivacyActivity.class);
        click(p, R.id.imageBack);
        assertTrue(p.isFinishing());
    }

    /** LoginActivity's signup link, then the business number check; returns the check screen. */
    private static MemberSingupCheckMemberActivity check(String officeno) throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(l, R.id.btn_goto_signup);
        MemberSingupCheckMemberActivity c = startNext(l, MemberSingupCheckMemberActivity.class);
        type(c, R.id.editTextBusinessNumber, officeno);
        click(c, R.id.nextBtn);
        return c;
    }

    /**
     * Waits for the check screen to open its form, then runs phone certification on it. Each step
     * waits for its toast, because the code is sent and confirmed asynchronously. The type
     * parameter lets the company form and the user form share this code, since both use the same
     * view ids here.
     */
    private static <T extends Activity> T certified(MemberSingupCheckMemberActivity c, Class<T> cls, String mobile) throws Exception {
        idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null);
        T s = startNext(c, cls);
        shadowOf(Looper.getMainLooper()).idle();
        type(s, R.id.editTextPhoneNum, mobile);
        click(s, R.id.receiveBtn);
        waitToast("인증번호가 발송되었습니다.");
        type(s, R.id.editTextCertNum, lastAuthNumber(mobile));
        click(s, R.id.phoneCertBtn);
        waitToast("인증이 완료되었습니다.");
        return s;
    }

    /**
     * Turns on consent, submits, waits for the form to finish and copies its result back, which
     * makes the check screen finish as well.
     */
    private static void signedUp(MemberSingupCheckMemberActivity c, Activity s) throws Exception {
        ((CompoundButton) s.findViewById(R.id.switchPolicyAgree)).setChecked(true);
        click(s, R.id.signupBtn);
        idleUntil(s::isFinishing);
        shadowOf(c).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertTrue(c.isFinishing());
    }

    @Test
    public void newBusinessNumberSignsUpCompanyWhoseMasterLogsIn() throws Exception {
        MemberSingupCheckMemberActivity c = check("1010000006");
        MemberSignupCompanyActivity s = certified(c, MemberSignupCompanyActivity.class, "01010000006");
        // The company form checks consent before it checks for empty fields.
        click(s, R.id.signupBtn);
        assertEquals("약관 및 개인정보 정책에 동의해 주십시오.", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) s.findViewById(R.id.switchPolicyAgree)).setChecked(true);
        click(s, R.id.signupBtn);
        assertEquals("비어있는 항목이 있습니다.", ShadowToast.getTextOfLatestToast());
        type(s, R.id.editTextCompName, "일공일건설");
        type(s, R.id.editTextOwnerName, "대표");
        type(s, R.id.editTextName, "홍길동");
        type(s, R.id.editTextPassword1, "pass1234");
        type(s, R.id.editTextPassword2, "pass1234");
        signedUp(c, s);
        assertEquals("일공일건설", SERVER.companies.get("1010000006").officename);
        // The company master logs in with the password typed on the form.
        logIn(app, "01010000006", "pass1234");
    }

    @Test
    public void knownBusinessNumberSignsUpUserWhoLogsInWithTextedPassword() throws Exception {
        company("1010000007");
        MemberSingupCheckMemberActivity c = check("1010000007");
        MemberSignupUserActivity s = certified(c, MemberSignupUserActivity.class, "01010000007");
        // The user form asks for the name first, then for consent.
        click(s, R.id.signupBtn);
        assertEquals("이름을 입력하십시오.", ShadowToast.getTextOfLatestToast());
        type(s, R.id.editTextName, "홍길동");
        click(s, R.id.signupBtn);
        assertEquals("약관 및 개인정보 정책에 동의해 주십시오.", ShadowToast.getTextOfLatestToast());
        signedUp(c, s);
        assertEquals("1010000007", SERVER.users.get("01010000007").officeno);
        // The user form has no password field, so login uses the temporary password the server
        // sent, read back with lastTempPassword.
        logIn(app, "01010000007", lastTempPassword("01010000007"));
    }
}
