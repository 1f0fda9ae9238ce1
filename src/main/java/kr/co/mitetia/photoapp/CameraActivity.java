/*
 * Runs the android.hardware.Camera preview on a SurfaceView placed beneath the info board inside
 * previewFrame. The camera is opened in onResume and released in onPause, while the surface comes
 * and goes through the SurfaceHolder callbacks; startPreview only starts once both exist. A
 * shutter press takes a JPEG, shows it frozen under the board and hands it to photoHelper, whose
 * file-saved broadcast drives the thumbnail step. takingPicture stays set from the press until
 * onCapture, so one picture is in flight at a time.
 */
package kr.co.mitetia.photoapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hasung.jarproject2.MySharedPreferences;

import java.io.IOException;

import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.PhotoGrid;
import kr.co.mitetia.photoapp.common.PhotoHelper;
import kr.co.mitetia.photoapp.common.Photospec;
import kr.co.mitetia.photoapp.common.Util;

/**
 * Camera preview under the info board. The shutter saves the original through PhotoHelper; its
 * file_saved broadcast then makes the thumbnail with the board, after asking when the save mode
 * is manual. onCapture lets the next picture be taken.
 */
public class CameraActivity extends AppCompatActivity implements PhotoHelper.OnCaptureListener,
        View.OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback {

    public Button btnCameraFlash, btnCameraGrid, btnGridMove, btnGridResize, btnGridOff;
    public ImageButton btnTakePhoto;
    private Camera camera;
    private SurfaceHolder holder;
    private ImageView captureView;
    private PhotoHelper photoHelper;
    private PhotoGrid photoGrid;
    private MySharedPreferences prefs;
    /**
     * Toggled by the flash button, which then writes the matching flash mode to the open camera
     * and updates its own label.
     */
    private boolean flashOn = false;
    /**
     * Set on a shutter press and cleared only in onCapture, so further presses are ignored while a
     * picture is being saved.
     */
    private boolean takingPicture = false;

    /**
     * Reacts to photoHelper's saved-original broadcast. In auto thumbnail mode it goes straight to
     * captureAndSaveAndUpload. Otherwise the user decides, and cancel calls onCapture directly
     * because no thumbnail will be made.
     */
    private final BroadcastReceiver mFileSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (photoHelper.isThumbAutoSaveMode()) {
                photoHelper.captureAndSaveAndUpload(Constants.UPLOAD_BY_MODE_USER_CAMERA);
                return;
            }
            // Not cancelable, so the dialog can only end through one of its buttons; a plain
            // dismissal would call neither path and leave takingPicture set.
            new AlertDialog.Builder(CameraActivity.this)
                    .setMessage("촬영한 사진을 정보판과 함께 저장하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            photoHelper.captureAndSaveAndUpload(Constants.UPLOAD_BY_MODE_USER_CAMERA);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onCapture();
                        }
                    })
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Util.setStatusBarColor(this, R.color.black);
        prefs = MySharedPreferences.init(this, Constants.PREF_NAME);

        FrameLayout previewFrame = (FrameLayout) findViewById(R.id.previewFrame);
        SurfaceView preview = new SurfaceView(this);
        // Index 0 puts the preview behind the other children of previewFrame, so the board and
        // captureView are drawn over it.
        previewFrame.addView(preview, 0);
        preview.getHolder().addCallback(this);
        captureView = (ImageView) findViewById(R.id.captureView);

        photoHelper = new PhotoHelper(this, previewFrame);
        photoHelper.setOnCaptureListener(this);

        View view = findViewById(android.R.id.content);
        Photospec cp = Photospec.getPhotospec();
        // Fills each board cell from the saved preferences before anything is captured.
        cp.setTableByPref(view, R.id.capture_constnm);
        cp.setTableByPref(view, R.id.capture_gongjong);
        cp.setTableByPref(view, R.id.capture_location);
        cp.setTableByPref(view, R.id.capture_memo);
        cp.setTableByPref(view, R.id.capture_date);

        btnCameraFlash = (Button) findViewById(R.id.btn_camera_flash);
        btnTakePhoto = (ImageButton) findViewById(R.id.btn_take_photo);
        btnCameraGrid = (Button) findViewById(R.id.btn_camera_grid);
        btnGridMove = (Button) findViewById(R.id.btn_camera_grid_move);
        btnGridResize = (Button) findViewById(R.id.btn_camera_grid_resize);
        btnGridOff = (Button) findViewById(R.id.btn_camera_grid_off);
        btnCameraFlash.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        btnCameraGrid.setOnClickListener(this);
        btnGridMove.setOnClickListener(this);
        btnGridResize.setOnClickListener(this);
        btnGridOff.setOnClickListener(this);

        photoGrid = new PhotoGrid(this, (TableLayout) findViewById(R.id.layout_photo_spec_table));
        photoGrid.moveFlash();
        photoGrid.draw(true);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity, including while it is paused.
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_ACTION_FILE_SAVED);
        // The overload with flags exists from API 33; RECEIVER_NOT_EXPORTED lets only broadcasts
        // from this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mFileSavedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mFileSavedReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        // A stored 0 in either dimension keeps the camera's default picture size. For example,
        // 4000 by 3000 is applied, but 4000 by 0 is not.
        int width = prefs.getValue(Constants.PREF_PROP_CAMERA_RESOLUTION_WIDTH, 0);
        int height = prefs.getValue(Constants.PREF_PROP_CAMERA_RESOLUTION_HEIGHT, 0);
        if (width > 0 && height > 0) {
            p.setPictureSize(width, height);
        }
        camera.setParameters(p);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing frees the camera for other apps while this one is hidden. Setting it to null
        // makes startPreview and the shutter handler skip until onResume opens it again.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        // The camera (from onResume) and the surface (from surfaceCreated) may arrive in either
        // order, so both call this, and whichever comes second actually starts the preview.
        if (camera == null || holder == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraActivity", "preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not bind the camera to a surface that no longer exists.
        this.holder = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                if (takingPicture || camera == null) return;
                takingPicture = true;
                // Only the JPEG callback is passed. The preview stops after a picture is taken,
                // and onCapture restarts it.
                camera.takePicture(null, null, this);
                break;
            case R.id.btn_camera_flash:
                flashOn = !flashOn;
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                btnCameraFlash.setText(flashOn ? "플래시 켬" : "플래시 끔");
                break;
            case R.id.btn_camera_grid:
                // The three grid buttons show and hide together, keyed on the off button's current
                // visibility.
                int gridButtons = btnGridOff.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
                btnGridOff.setVisibility(gridButtons);
                btnGridMove.setVisibility(gridButtons);
                btnGridResize.setVisibility(gridButtons);
                break;
            case R.id.btn_camera_grid_move:
                photoGrid.rotate();
                break;
            case R.id.btn_camera_grid_resize:
                photoGrid.widen();
                break;
            case R.id.btn_camera_grid_off:
                // draw gets true while the grid is hidden, as in onCreate, and false while it is
                // shown.
                photoGrid.draw(photoGrid.isHidden());
                break;
        }
    }

    /**
     * Shows the JPEG under the board, so the thumbnail drawn from previewFrame holds both, and
     * saves the original.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        captureView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        captureView.setVisibility(View.VISIBLE);
        photoHelper.saveOriginPhotoTakenByCamera(this, data);
    }

    @Override
    public void onCapture() {
        // Hides the frozen picture so the live preview shows again. onPause may have released the
        // camera in the meantime, hence the null check.
        captureView.setVisibility(View.GONE);
        takingPicture = false;
        if (camera != null) camera.startPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFileSavedReceiver);
        photoHelper.prgDialog.dismiss();
    }
}
