/*
 * Checks the first-run intro: the splash opens IntroActivity after one second, the done button
 * shows only on the third of three slides, tapping it stores intro_passed and opens LoginActivity,
 * and a later splash goes straight to login.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.example.hasung.jarproject2.MySharedPreferences;

import java.time.Duration;

import kr.co.mitetia.photoapp.login.LoginActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    private static SplashActivity splashAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper's clock by 1000 ms lets the splash delay run out before the
        // caller looks for the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return splash;
    }

    @Test
    public void doneOnThirdSlideStoresPassAndNextLaunchSkipsIntro() throws Exception {
        IntroActivity intro = startNext(splashAfterOneSecond(), IntroActivity.class);
        assertEquals(3, intro.getPager().getAdapter().getCount());
        View done = intro.findViewById(R.id.done);
        assertNotEquals(View.VISIBLE, done.getVisibility());
        intro.getPager().setCurrentItem(2);
        // Idling lets the page change reach the listener that shows the done button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, done.getVisibility());
        assertTrue(done.performClick());
        assertTrue(MySharedPreferences.getPref().getValue("intro_passed", false));
        startNext(intro, LoginActivity.class);
        assertTrue(intro.isFinishing());
        // intro_passed is still stored in this test, so this second splash skips the intro.
        startNext(splashAfterOneSecond(), LoginActivity.class);
    }
}
