package kr.co.mitetia.photoapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;


import com.example.hasung.jarproject2.MySharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import companyserver.CompanyServer;
import kr.co.mitetia.photoapp.common.Photospec;
import kr.co.mitetia.photoapp.common.helper.UserHelper;
import kr.co.mitetia.photoapp.login.LoginRequest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the company server stand-in on the port the url_* strings name, its log
 * (where the "SMS" land), and the host's part that Robolectric leaves to the test: polling the
 * main looper, launching the activity another one started, and a fresh process per test.
 */
public final class AppTestSupport {
    public static final CompanyServer SERVER;
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        try {
            File dir = Files.createTempDirectory("company-server").toFile();
            SERVER = new CompanyServer(port(), dir, new PrintStream(LOG, true, StandardCharsets.UTF_8));
            SERVER.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private AppTestSupport() {}

    /** The port the app's url_* strings name. */
    private static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_login_nosync)).getPort();
    }

    /**
     * A device starts a new process per launch; Robolectric keeps the app's statics between tests,
     * so the preference holders cached in them are pointed at this test's preferences.
     */
    public static Application newProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MySharedPreferences.init(app, "kr.co.mitetia.photoapp");
        UserHelper.pref = MySharedPreferences.getPref();
        Field singleton = Photospec.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        return app;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Launches, as Android would, the activity that from started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The last 6-digit number the server "texted" to mobile. */
    public static String lastAuthNumber(String mobile) {
        Matcher m = Pattern.compile("SMS to " + mobile + ": \\[Web발신\\]\\s*\\[(\\d{6})\\]").matcher(LOG.toString(StandardCharsets.UTF_8));
        String found = null;
        while (m.find()) found = m.group(1);
        assertNotNull("no SMS to " + mobile, found);
        return found;
    }

    /** The last temporary password the server "texted" to mobile. */
    public static String lastTempPassword(String mobile) {
        Matcher m = Pattern.compile("SMS to " + mobile + ": \\[Web발신\\]\\s*임시 비밀번호: (\\d+)").matcher(LOG.toString(StandardCharsets.UTF_8));
        String found = null;
        while (m.find()) found = m.group(1);
        assertNotNull("no password SMS to " + mobile, found);
        return found;
    }

    /** Registers a company (if new) and a user of it on the server, as its signup page would. */
    public static void registerUser(String officeno, String mobile, String password) throws Exception {
        SERVER.companies.putIfAbsent(officeno, new CompanyServer.Company(officeno, "테스트건설", "대표"));
        String form = "AddMobileUserForm%5Bofficeno%5D=" + officeno + "&AddMobileUserForm%5Bmobile%5D=" + mobile
                + "&AddMobileUserForm%5Bname%5D=" + URLEncoder.encode("홍길동", StandardCharsets.UTF_8)
                + "&AddMobileUserForm%5Bpass%5D=" + password;
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        java.net.URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_signup)))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(r.body(), r.body().contains("\"ok\":true"));
    }

    /** Logs in through the app's own LoginRequest, which stores the session in the preferences. */
    public static void logIn(Application app, String mobile, String password) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        LoginRequest request = new LoginRequest(app);
        request.activityCallback = new LoginRequest.LoginListener() {
            public void loginCompleted() { done.set(true); }
            public void loginFailed(String message) { fail(message); }
        };
        request.start(app.getString(R.string.url_login_nosync), mobile, password);
        idleUntil(done::get);
    }
}
