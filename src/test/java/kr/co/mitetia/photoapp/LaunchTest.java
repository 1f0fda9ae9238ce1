/*
 * Covers the routes out of SplashActivity. On a first launch it goes to the intro after one
 * second. A stored autologin for a registered account goes straight to StartActivity. A stored
 * autologin that fails to log in shows an error toast and falls back to LoginActivity. Preferences
 * are written before buildActivity because the splash reads them when it is set up.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.example.hasung.jarproject2.MySharedPreferences;

import java.time.Duration;

import kr.co.mitetia.photoapp.login.LoginActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
    }

    @Test
    public void firstLaunchShowsIntroAfterOneSecond() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts before the one-second delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        startNext(splash, IntroActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void autologinGoesStraightToStart() throws Exception {
        registerUser("1234567890", "01077770001", "pass1234");
        MySharedPreferences prefs = MySharedPreferences.getPref();
        prefs.put("autologin", true);
        prefs.put("mobile", "01077770001");
        prefs.put("password", "pass1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The autologin finishes asynchronously, so the test waits for the splash to finish before
        // looking for the next activity.
        idleUntil(splash::isFinishing);
        startNext(splash, StartActivity.class);
    }

    @Test
    public void failedAutologinFallsBackToLogin() throws Exception {
        MySharedPreferences prefs = MySharedPreferences.getPref();
        prefs.put("autologin", true);
        // This mobile is never registered, which leads to the unregistered-user toast.
        prefs.put("mobile", "01077770002");
        prefs.put("password", "nope");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(splash::isFinishing);
        assertEquals("등록되지 않은 사용자입니다.", ShadowToast.getTextOfLatestToast());
        startNext(splash, LoginActivity.class);
    }
}
