/*
 * Drives the camera screen under Robolectric and checks what a shutter press leaves behind: files
 * in the DCIM folders, rows from PhotoDBHandler, toasts and dialogs. Each camera test logs a fresh
 * user in, types a construction name into StartActivity and opens CameraActivity from its camera
 * button. The Scanner shadow replaces the media scanner, so code waiting for a scan to finish gets
 * its callback at once. openCamera records the mobile that rows() filters by, so rows() must only
 * be called after openCamera.
 */
package kr.co.mitetia.photoapp;

import static android.Manifest.permission.*;
import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import com.example.hasung.jarproject2.MySharedPreferences;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import kr.co.mitetia.photoapp.DB.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.Scanner.class)
public class CameraTest {
    /** The host's part: a phone's media scanner calls back with each path it has scanned. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Replaces MediaScannerConnection.scanFile for these tests. With no real scanner, the
         * listener is called synchronously once per path with a null Uri, so the app's post-scan
         * step runs inside the same call.
         */
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // A null listener means the paths are passed over with no callback.
            for (String p : paths) if (l != null) l.onScanCompleted(p, null);
        }
    }

    Application app;
    String mobile;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
    }

    /**
     * The registered id is "103" plus the mobile from index 4, so "01030000001" gives
     * "1030000001". Returning the controller rather than the activity lets a caller pause, stop
     * and destroy it later.
     */
    private ActivityController<CameraActivity> openCamera(String mobile) throws Exception {
        this.mobile = mobile;
        registerUser("103" + mobile.substring(4), mobile, "pass1234");
        logIn(app, mobile, "pass1234");
        // Granting all four permissions up front makes the camera button start CameraActivity
        // directly; cameraOpensOnceBothRequestedPermissionsAreGranted covers the path where they
        // are missing.
        shadowOf(app).grantPermissions(CAMERA, READ_MEDIA_IMAGES, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.edit_photo_constnm)).setText("한강교 보수공사");
        start.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult next = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(5, next.requestCode);
        assertEquals(CameraActivity.class.getName(), next.intent.getComponent().getClassName());
        // Building CameraActivity from the captured intent carries over what StartActivity put in
        // it, such as the construction name each saved row is later checked for.
        return Robolectric.buildActivity(CameraActivity.class, next.intent).setup();
    }

    private List<Photo> rows() {
        // Called with two empty filters and the logged-in mobile; the tests treat the result as
        // every photo row of that user.
        return new PhotoDBHandler(app).findPhotos("", "", mobile);
    }

    private static String[] dcim(String dir) {
        // File.list returns null when the folder does not exist yet, so a folder with no shots
        // counts as zero names.
        String[] names = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dir).list();
        return names == null ? new String[0] : names;
    }

    /** The save question the shutter raised. */
    private static AlertDialog question() {
        // Idling first lets the dialog posted by the shutter handler be created before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        return ask;
    }

    @Test
    public void twoPicturesInARowEachLeaveOriginalThumbnailAndRow() throws Exception {
        CameraActivity camera = openCamera("01030000001").get();
        for (int shot = 1; shot <= 2; shot++) {
            // A second shot within the same second would reuse the original's name, so waiting
            // 1100 ms keeps the two names distinct.
            if (shot == 2) Thread.sleep(1100); // file names carry the second
            camera.btnTakePhoto.performClick();
            question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // n is an effectively final copy of shot, so the lambda below can read it.
            int n = shot;
            idleUntil(() -> rows().size() == n);
            // Each saved shot adds one toast, and the latest one begins with the free-member
            // notice.
            assertEquals(n, ShadowToast.shownToastCount());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("유료회원 전환시"));
        }
        // Two originals and two thumbnails show that the second shot overwrote nothing.
        assertEquals(2, dcim("공무달인").length);
        assertEquals(2, dcim("공무달인-썸네일").length);
        for (Photo p : rows()) {
            assertTrue(new File(p.getOrigin()).exists());
            assertTrue(new File(p.getThumb()).getName().startsWith("THUMB_"));
            assertTrue(new File(p.getThumb()).length() > 0);
            assertEquals("한강교 보수공사", p.getConstnm());
        }
    }

    @Test
    public void cameraOpensOnceBothRequestedPermissionsAreGranted() throws Exception {
        // No permissions are granted in this test, so the click has to request them rather than
        // open the camera.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.edit_photo_constnm)).setText("한강교 보수공사");
        start.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA, READ_MEDIA_IMAGES}, asked.requestedPermissions);
        shadowOf(start).getNextStartedActivityForResult(); // the system's permission dialog
        int yes = android.content.pm.PackageManager.PERMISSION_GRANTED, no = android.content.pm.PackageManager.PERMISSION_DENIED;
        // With one of the two permissions denied, no activity may start.
        start.onRequestPermissionsResult(12, asked.requestedPermissions, new int[]{yes, no});
        assertNull(shadowOf(start).getNextStartedActivityForResult());
        // Only when both results are granted is CameraActivity started, and the null check below
        // shows it is started exactly once.
        start.onRequestPermissionsResult(12, asked.requestedPermissions, new int[]{yes, yes});
        assertEquals(CameraActivity.class.getName(), shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(start).getNextStartedActivityForResult());
    }

    @Test
    public void originalThatCannotBeWrittenIsReported() throws Exception {
        CameraActivity camera = openCamera("01030000004").get();
        // folders hold the next seconds' original names, so the original's file can't be written
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "공무달인");
        long now = System.currentTimeMillis();
        // Five directories cover the current second through four seconds later, named as the
        // originals are named, so whichever second the shutter stamps, a directory already holds
        // that path and opening the file fails.
        for (int s = 0; s < 5; s++) {
            assertTrue(new File(dir, new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(now + s * 1000L) + ".jpg").mkdirs());
        }
        camera.btnTakePhoto.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("원본 사진 저장에 실패하였습니다", ShadowToast.getTextOfLatestToast());
        // A failed original must not send the file_saved broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "kr.co.mitetia.photo.file_saved".equals(i.getAction())));
    }

    @Test
    public void saveModeDecidesWhetherToAsk() throws Exception {
        // With the default save mode, the shutter asks before saving.
        ActivityController<CameraActivity> manual = openCamera("01030000002");
        manual.get().btnTakePhoto.performClick();
        AlertDialog ask = question();
        // A negative answer keeps the original but writes no thumbnail and no row.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dcim("공무달인").length); // the original only
        assertEquals(0, dcim("공무달인-썸네일").length);
        assertTrue(rows().isEmpty());
        manual.get().btnTakePhoto.performClick(); // the shutter works again
        // A new dialog, not the old one, proves the shutter was enabled again after the negative
        // answer.
        assertNotSame(ask, question());
        manual.pause().stop().destroy();

        MySharedPreferences.getPref().put("ThumbSave", 1); // auto
        // Clearing the shadow's dialog list means the check at the end sees only dialogs shown by
        // the new activity.
        ShadowDialog.reset();
        // The new activity reads the changed ThumbSave value during setup, so one shutter press
        // should save a row without asking.
        Robolectric.buildActivity(CameraActivity.class).setup().get().btnTakePhoto.performClick();
        idleUntil(() -> rows().size() == 1);
        assertEquals(1, dcim("공무달인-썸네일").length);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
    }

    @Test
    public void boardAndFlashButtons() throws Exception {
        CameraActivity camera = openCamera("01030000003").get();
        View board = camera.findViewById(R.id.layout_photo_spec_table);
        camera.btnCameraGrid.performClick();
        assertEquals(View.VISIBLE, camera.btnGridMove.getVisibility());
        MySharedPreferences prefs = MySharedPreferences.getPref();
        camera.btnGridMove.performClick();
        // One press of the move button stores BOTTOM|LEFT and applies the same gravity to the
        // board's layout.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, prefs.getValue("photogrid_position", 0));
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) board.getLayoutParams()).gravity);
        int width = board.getLayoutParams().width;
        camera.btnGridResize.performClick();
        // One resize press stores a width of 180 and makes the board wider than before.
        assertEquals(180, prefs.getValue("photogrid_width", 0));
        assertTrue(board.getLayoutParams().width > width);
        // The off button toggles the board between INVISIBLE and VISIBLE.
        camera.btnGridOff.performClick();
        assertEquals(View.INVISIBLE, board.getVisibility());
        camera.btnGridOff.performClick();
        assertEquals(View.VISIBLE, board.getVisibility());

        // The Camera lives in the private field "camera", so reflection reads it to check the
        // flash mode the button sets.
        Field f = CameraActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera device = (Camera) f.get(camera);
        // The flash button toggles between FLASH_MODE_ON and FLASH_MODE_OFF on each press.
        camera.btnCameraFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device.getParameters().getFlashMode());
        camera.btnCameraFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getParameters().getFlashMode());
    }
}
