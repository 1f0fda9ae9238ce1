/*
 * Tests the password reset reached from LoginActivity's find-password button.
 * SignupCheckMobileActivity takes a mobile number, sends an auth number after a one-second delay,
 * accepts a matching number typed in or filled in from an incoming SMS, and finishes once a
 * temporary password has been sent. pdu builds the raw message that the SMS_RECEIVED broadcast
 * carries, so the activity's receiver parses it the way it would parse one from the radio.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import kr.co.mitetia.photoapp.login.LoginActivity;
import kr.co.mitetia.photoapp.login.SignupCheckMobileActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
    }

    private SignupCheckMobileActivity open() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_find_password).performClick();
        // peekNextStartedActivityForResult leaves the launch in the queue, so startNext can still
        // take it.
        assertEquals(8, shadowOf(login).peekNextStartedActivityForResult().requestCode);
        return startNext(login, SignupCheckMobileActivity.class);
    }

    /** Types the mobile, taps send and lets the 1 s delay pass. */
    private static void send(SignupCheckMobileActivity a, String mobile) {
        ((EditText) a.findViewById(R.id.mobile)).setText(mobile);
        a.findViewById(R.id.btn_send_authnum).performClick();
        // Advancing the main looper by 1000 ms lets the delayed send run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void toast(String text) throws Exception {
        // These toasts can come after asynchronous work, so the helper waits for the exact text
        // instead of reading the latest toast at once.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 body) as the radio hands it to the phone. */
    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // Digits are packed two per byte with the second digit in the high nibble, so "15881234"
        // gives 0x51, 0x88, 0x21, 0x43.
        for (int i = 0; i < from.length(); i += 2)
            o.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
        o.writeBytes(new byte[]{0, 8, 0x62, 0x21, 0x71, 0x01, 0, 0, 0});
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts UTF-16BE bytes, not characters, so a 10-character body gives 20.
        o.write(ud.length);
        o.writeBytes(ud);
        return o.toByteArray();
    }

    @Test
    public void smsFillsAuthNumberAndConfirmSendsTemporaryPassword() throws Exception {
        registerUser("1020000001", "01020000001", "pass1234");
        SignupCheckMobileActivity a = open();
        // The activity asks for RECEIVE_SMS as soon as it opens; granting it afterwards lets the
        // SMS receiver deliver.
        assertArrayEquals(new String[]{"android.permission.RECEIVE_SMS"}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions("android.permission.RECEIVE_SMS");
        send(a, "01020000001");
        idleUntil(() -> a.findViewById(R.id.layout_authnum).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_confirm_authnum).getVisibility());
        String number = lastAuthNumber("01020000001");

        EditText auth = a.findViewById(R.id.edittext_authnum);
        // Picks a six-digit value that is sure to differ from the issued number, so the mismatch
        // toast must follow.
        auth.setText(number.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.btn_confirm_authnum).performClick();
        toast("인증번호가 일치하지 않습니다.");
        assertFalse(a.isFinishing());

        // The message carries the number in brackets inside its body; the auth field holding
        // exactly that number afterwards shows the receiver pulled it out.
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[]{pdu("15881234", "[Web발신]\n[" + number + "] 현장사진 인증번호입니다.")}), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(number, auth.getText().toString());

        a.findViewById(R.id.btn_confirm_authnum).performClick();
        idleUntil(a::isFinishing);
        assertEquals("임시 비밀번호를 휴대폰으로 전송하였습니다.", ShadowToast.getTextOfLatestToast());
        // Logging in with the temporary password proves it was really issued for the account.
        logIn(app, "01020000001", lastTempPassword("01020000001"));
    }

    @Test
    public void emptyAndUnknownMobilesAreRefused() throws Exception {
        SignupCheckMobileActivity a = open();
        // An empty number is refused at once, so the latest toast is read without waiting; an
        // unknown number needs a wait and leaves the auth layout GONE.
        send(a, "");
        assertEquals("휴대폰번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        send(a, "01020009999");
        toast("등록되지 않은 모바일 번호입니다.");
        assertEquals(View.GONE, a.findViewById(R.id.layout_authnum).getVisibility());
    }
}
