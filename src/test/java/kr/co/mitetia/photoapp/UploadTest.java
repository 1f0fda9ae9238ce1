/*
 * Robolectric tests of photo upload. start registers and logs in a user and opens StartActivity.
 * It then runs the PhotoUpload service by hand, because Robolectric only records the start.
 * saveFromGallery writes a real JPEG, returns it as the gallery result, saves it in
 * GalleryActivity and waits for the new row in the photo database. What was uploaded is checked in
 * the server's per-mobile upload folder, reached by reflection on its private dataDir. wifi()
 * switches the network, because the default setting uploads only on wifi.
 */
package kr.co.mitetia.photoapp;

import static android.net.ConnectivityManager.*;
import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.*;
import android.widget.*;
import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import kr.co.mitetia.photoapp.DB.*;
import kr.co.mitetia.photoapp.service.PhotoUpload;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    Application app;
    StartActivity start;
    String mobile;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
    }

    /** Logs in, opens StartActivity and runs the upload service it starts. */
    private void start(String mobile, boolean paid) throws Exception {
        this.mobile = mobile;
        // Derives a distinct office number from the mobile: "01030000021" gives substring
        // "0000021" and so "1030000021".
        registerUser("103" + mobile.substring(4), mobile, "pass1234");
        if (paid) SERVER.users.get(mobile).memberType = "MEMBER";
        logIn(app, mobile, "pass1234");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The host's part: Robolectric only records startService.
        assertEquals(PhotoUpload.class.getName(), shadowOf(start).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(PhotoUpload.class).create().startCommand(0, 1);
        ((EditText) start.findViewById(R.id.edit_photo_constnm)).setText("부산항 방파제");
    }

    /** Picks a new picture in the gallery and saves it with the board. */
    private void saveFromGallery() throws Exception {
        // A nanoTime file name keeps each saved picture distinct within a test.
        File image = new File(app.getFilesDir(), System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        start.findViewById(R.id.btn_gallery).performClick();
        // The gallery request is answered with RESULT_OK and the picture's file URI, as a gallery
        // app would answer it.
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        // Counting rows first lets the wait detect exactly one new row.
        int before = rows().size();
        startNext(start, GalleryActivity.class).btnSaveGallery.performClick();
        idleUntil(() -> rows().size() == before + 1);
    }

    private SettingActivity settings() throws Exception {
        start.findViewById(R.id.toolbar_right_image).performClick();
        assertEquals(9, shadowOf(start).peekNextStartedActivityForResult().requestCode);
        return startNext(start, SettingActivity.class);
    }

    private List<Photo> rows() {
        return new PhotoDBHandler(app).findPhotos("", "", mobile);
    }

    private File serverFolder() throws Exception {
        // dataDir is private on the server object, so it is read by reflection.
        Field dir = SERVER.getClass().getDeclaredField("dataDir");
        dir.setAccessible(true);
        return new File((File) dir.get(SERVER), "uploads/" + mobile);
    }

    /** Robolectric's network is mobile data; this makes it wifi. */
    private void wifi() {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Clears the mobile network entry and makes a connected wifi network the active one.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        cm.setNetworkInfo(TYPE_MOBILE, null);
        cm.setNetworkInfo(TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(wifi);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void paidMembersSavedPhotoReachesTheServerUntilItsStorageIsFull() throws Exception {
        start("01030000021", true);
        wifi();
        saveFromGallery();
        Photo row = rows().get(0);
        // Upload runs asynchronously, so this waits for the row's uploaded flag to become 1.
        idleUntil(() -> rows().get(0).getUploaded() == 1);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                i.getAction().equals("kr.co.mitetia.photo.uploaded") && i.getIntExtra("id", 0) == row.getId()));
        File thumb = new File(row.getThumb());
        // The server stores the file as the row id, "_" and the local thumbnail name, next to a
        // ".properties" file holding the form fields.
        File sent = new File(serverFolder(), row.getId() + "_" + thumb.getName());
        assertEquals(thumb.length(), sent.length());
        Properties fields = new Properties();
        try (Reader r = new FileReader(sent.getPath() + ".properties")) {
            fields.load(r);
        }
        assertEquals("부산항 방파제", fields.getProperty("constnm"));
        assertEquals("USER_GALLERY", fields.getProperty("upload_mode"));

        // that upload fills a small allowance: the next login says so, and save and Settings refuse
        long allowance = SERVER.storageAllowance;
        // The allowance is set to exactly this thumbnail's size, so the next login reports the
        // storage as full. It is restored at once, because the full state was already learned at
        // login.
        SERVER.storageAllowance = thumb.length();
        logIn(app, mobile, "pass1234");
        SERVER.storageAllowance = allowance;
        Thread.sleep(1100); // file names carry the second
        saveFromGallery();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("저장할 용량이 부족합니다"));
        // The second photo is saved locally but not uploaded, leaving one row with flag 0.
        assertEquals(1, rows().stream().filter(p -> p.getUploaded() == 0).count());
        settings().btn_upload_photo.performClick();
        assertTrue(dialogMessage().startsWith("저장할 용량이 부족합니다"));
        // The folder still holds only the first thumbnail and its properties file.
        assertEquals(2, serverFolder().list().length);
    }

    @Test
    public void settingsUploadsPendingPhotosAndReportsMissingFile() throws Exception {
        start("01030000022", true);
        saveFromGallery(); // on mobile data the wifi-only default keeps it pending
        assertTrue(dialogMessage().startsWith("wifi에 연결되어 있지 않습니다"));
        Thread.sleep(1100); // file names carry the second
        saveFromGallery();
        List<Photo> pending = rows();
        // Deletes the first pending photo's thumbnail so that its upload finds no file.
        assertTrue(new File(pending.get(0).getThumb()).delete());
        wifi();

        SettingActivity settings = settings();
        TextView count = settings.findViewById(R.id.not_uploaded_photo_count);
        assertEquals("업로드 대기중 (2)", count.getText().toString());
        settings.btn_upload_photo.performClick();
        idleUntil(() -> count.getText().toString().equals("업로드 대기중 (0)"));
        // The missing file produces a toast, yet its row is still marked uploaded along with the
        // other.
        assertTrue(ShadowToast.showedToast("파일이 존재하지 않아 업로드할 수 없습니다."));
        assertTrue(rows().stream().allMatch(p -> p.getUploaded() == 1));
        String[] sent = serverFolder().list();
        assertEquals(2, sent.length); // the remaining thumbnail and its fields
        // The remaining file belongs to the second row, whose name carries "_THUMB_" after the id.
        assertTrue(sent[0].startsWith(pending.get(1).getId() + "_THUMB_"));
    }

    private long receivers(String action) {
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction(action)).count();
    }

    @Test
    public void serviceStartedTwiceListensOnceAndNotAfterItStops() throws Exception {
        registerUser("1030000025", "01030000025", "pass1234");
        SERVER.users.get("01030000025").memberType = "MEMBER";
        logIn(app, "01030000025", "pass1234");
        // Two start commands must not register the two receivers twice, and destroy must
        // unregister both.
        ServiceController<PhotoUpload> service = Robolectric.buildService(PhotoUpload.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, receivers("kr.co.mitetia.photo.upload"));
        assertEquals(1, receivers(CONNECTIVITY_ACTION));
        service.destroy();
        assertEquals(0, receivers("kr.co.mitetia.photo.upload") + receivers(CONNECTIVITY_ACTION));
    }

    @Test
    public void photoTableIsBackAfterDropAndAMissingOneMeansNoLastPhoto() throws Exception {
        // After drop, an insert still succeeds, so the table is created again on use.
        Photo.drop(app);
        assertTrue(Photo.insert(app, 0) > 0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("photos.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The table is dropped directly in SQLite, and getLastPhoto then returns null instead of
        // throwing.
        db.execSQL("DROP TABLE photos");
        db.close();
        assertNull(Photo.getLastPhoto(app));
    }

    @Test
    public void freeMemberIsRefusedAndNothingIsSent() throws Exception {
        start("01030000023", false);
        wifi();
        saveFromGallery();
        // A free member's save shows the paid-member toast, and the row stays with flag 0.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("유료회원 전환시"));
        settings().btn_upload_photo.performClick();
        assertEquals("유료회원만 가능합니다.", dialogMessage());
        // No upload broadcast is sent and the server folder is never created.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> i.getAction().equals("kr.co.mitetia.photo.upload")));
        assertEquals(0, rows().get(0).getUploaded());
        assertFalse(serverFolder().exists());
    }
}
