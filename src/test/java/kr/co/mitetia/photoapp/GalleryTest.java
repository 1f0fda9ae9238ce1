/*
 * Covers the gallery path: StartActivity's gallery button opens a chooser, the picked Uri is sent
 * back as the result, and GalleryActivity shows, rotates, shares and saves the image with the
 * board laid over it. logInAndStart sets the fields every test relies on (mobile for rows(), start
 * for pick, image as a 400×300 JPEG in the app's files), so it must run first. The tests cover a
 * file Uri, a media document Uri served through a registered provider, an unresolvable Uri, and a
 * large image that must be decoded smaller and survive recreation with a small saved state.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.view.*;
import android.widget.*;
import com.example.hasung.jarproject2.MySharedPreferences;
import java.io.*;
import java.util.List;
import kr.co.mitetia.photoapp.DB.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    Application app;
    StartActivity start;
    String mobile;
    File image;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
    }

    private void logInAndStart(String mobile) throws Exception {
        this.mobile = mobile;
        registerUser("103" + mobile.substring(4), mobile, "pass1234");
        logIn(app, mobile, "pass1234");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.edit_photo_constnm)).setText("서해대교 도장공사");
        image = new File(app.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A known 400×300 size lets the tests check the shown bitmap's dimensions exactly.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The gallery button, the picker's answer delivered back, and the screen StartActivity opens for it. */
    private GalleryActivity pick(Uri uri) throws Exception {
        start.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(4, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // receiveResult hands the chooser's answer to StartActivity as an activity result, and
        // startNext then takes the GalleryActivity launch that StartActivity makes for it.
        shadowOf(start).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return startNext(start, GalleryActivity.class);
    }

    private static Bitmap shown(GalleryActivity gallery) {
        // The casts expect the capture view to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.captureView)).getDrawable()).getBitmap();
    }

    private List<Photo> rows() {
        return new PhotoDBHandler(app).findPhotos("", "", mobile);
    }

    @Test
    public void pickedPhotoIsShownAndSavedWithBoardForFreeMember() throws Exception {
        logInAndStart("01030000011");
        GalleryActivity gallery = pick(Uri.fromFile(image));
        assertEquals(400, shown(gallery).getWidth());
        assertEquals(300, shown(gallery).getHeight());

        gallery.btnSaveGallery.performClick();
        idleUntil(() -> rows().size() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("유료회원 전환시"));
        Photo row = rows().get(0);
        assertEquals("서해대교 도장공사", row.getConstnm());
        // A freshly saved row is not yet uploaded, so uploaded reads 0.
        assertEquals(0, row.getUploaded());
        File thumb = new File(row.getThumb());
        assertTrue(thumb.getName().startsWith("THUMB_"));
        assertEquals("공무달인-썸네일", thumb.getParentFile().getName());
        // The saved thumbnail is 1000 px wide although the picked image is 400, so it is not sized
        // like the source.
        assertEquals(1000, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
    }

    @Test
    public void mediaDocumentIsCopiedAndUnresolvableUriIsReported() throws Exception {
        logInAndStart("01030000012");
        Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        // The host's part: the system's media documents provider, serving the picked bytes.
        ProviderInfo provider = new ProviderInfo();
        // Registering the provider together with a PROVIDER_INTERFACE filter lets the platform
        // treat this authority as a documents provider.
        provider.packageName = app.getPackageName();
        provider.name = "MediaDocumentsProvider";
        provider.authority = doc.getAuthority();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addOrUpdateProvider(provider);
        pm.addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // Reads of the document Uri return the bytes of the picked image file.
        shadowOf(app.getContentResolver()).registerInputStream(doc, new FileInputStream(image));

        GalleryActivity gallery = pick(doc);
        // The document is copied into the cache under a "gallery_" prefix, and the copy has the
        // same length as the source.
        File[] copies = app.getCacheDir().listFiles((d, n) -> n.startsWith("gallery_"));
        assertEquals(1, copies.length);
        assertEquals(image.length(), copies[0].length());
        assertEquals(400, shown(gallery).getWidth());

        String notFound = app.getString(R.string.error_image_not_found);
        // No stream is registered for this Uri, so it cannot be read and the not-found toast
        // appears.
        gallery = pick(Uri.parse("content://media/external/images/media/999"));
        assertEquals(notFound, ShadowToast.getTextOfLatestToast());
        // Resetting the toasts means the next check proves the save click raised the error again,
        // rather than finding the old toast.
        ShadowToast.reset();
        gallery.btnSaveGallery.performClick();
        assertEquals(notFound, ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void gridRotateAndShare() throws Exception {
        logInAndStart("01030000013");
        GalleryActivity gallery = pick(Uri.fromFile(image));
        gallery.btnCameraGrid.performClick();
        assertEquals(View.VISIBLE, gallery.btnGridMove.getVisibility());
        // The share button is hidden while the board controls are shown, and it comes back when
        // the grid button is pressed again.
        assertEquals(View.INVISIBLE, gallery.btnShareMain.getVisibility());
        gallery.btnGridMove.performClick();
        gallery.btnGridResize.performClick();
        gallery.btnGridOff.performClick();
        MySharedPreferences prefs = MySharedPreferences.getPref();
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, prefs.getValue("photogrid_position", 0));
        assertEquals(180, prefs.getValue("photogrid_width", 0));
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.layout_photo_spec_table).getVisibility());
        gallery.btnCameraGrid.performClick();
        assertEquals(View.VISIBLE, gallery.btnShareMain.getVisibility());

        gallery.btnShareMain.performClick();
        assertEquals(View.VISIBLE, gallery.btnRotate.getVisibility());
        gallery.btnRotate.performClick();
        // A rotation swaps 400×300 into 300×400.
        assertEquals(300, shown(gallery).getWidth());
        assertEquals(400, shown(gallery).getHeight());
        gallery.btnShare.performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the actual SEND intent.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertSameBytes(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        gallery.findViewById(R.id.captureView).performClick();
        // Tapping the image opens a viewer with a content Uri that serves the same bytes.
        assertSameBytes(image, shadowOf(gallery).getNextStartedActivity().getData());
    }

    /** What the receiving app reads through the Uri it was handed. */
    private void assertSameBytes(File file, Uri uri) throws Exception {
        // The receiving app must get a content Uri, not a file path.
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void largePhotoIsDecodedAtHalfSizeAndOutlivesRecreation() throws Exception {
        logInAndStart("01030000014");
        // Making the image 200 px wider than twice the screen forces the half-size decode; on a
        // 320 px screen that is 840 wide, shown at 420.
        int width = 2 * app.getResources().getDisplayMetrics().widthPixels + 200;
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(width, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GalleryActivity gallery = pick(Uri.fromFile(image));
        assertEquals(width / 2, shown(gallery).getWidth());

        Bundle state = new Bundle();
        gallery.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // A saved state this small shows that the decoded bitmap is not put into the Bundle.
        assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 100_000); // far under the binder's 1 MB
        // Recreating from the same intent with the saved state should bring back the half-size
        // image.
        GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class, gallery.getIntent()).setup(state).get();
        assertEquals(width / 2, shown(again).getWidth());
    }
}
