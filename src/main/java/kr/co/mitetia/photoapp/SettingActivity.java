/*
 * Settings screen that loads stored preferences into two switches and two resolution labels,
 * writes each change back, and lets the user start a manual upload of pending photos. All state
 * flows through the shared prefs object: the switch listeners and onActivityResult write to it,
 * and onCreate reads it once to fill the views. A manual upload sends one request broadcast per
 * photo, and mUploadedReceiver counts down uploadWaitCount as completion broadcasts arrive,
 * updating the label, progress bar and button colour. The receiver is registered in onCreate and
 * unregistered in onDestroy. bar and btn_upload_photo must be assigned before any broadcast is
 * handled.
 */
package kr.co.mitetia.photoapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hasung.jarproject2.MySharedPreferences;

import java.util.ArrayList;

import kr.co.mitetia.photoapp.DB.Photo;
import kr.co.mitetia.photoapp.DB.PhotoDBHandler;
import kr.co.mitetia.photoapp.common.AlertDialogBuilder;
import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.Util;
import kr.co.mitetia.photoapp.setting.ResolutionActivity;

/**
 * Serves as its own click listener for the two resolution buttons, which are dispatched by view id
 * in onClick.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Util.setStatusBarColor(this, R.color.settings_color_primary);
        TextView toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        toolbarTitle.setText("설정");

        final ImageView closeView = (ImageView)findViewById(R.id.toolbar_right_image);
        // bar is assigned here, before the receiver below is registered, because both the receiver
        // and upload() change its visibility.
        bar = (ProgressBar)findViewById(R.id.toolbar_progress);

        closeView.setVisibility(View.VISIBLE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // This call runs after finish() so that the closing screen uses the slide-down
                // animation instead of the default transition.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down );

            }
        });

        btn_upload_photo = (Button)findViewById(R.id.btn_upload_photo);

        // Receives BROADCAST_ACTION_UPLOADED broadcasts so the pending count can fall as each
        // photo finishes uploading.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BROADCAST_ACTION_UPLOADED);
        // From API 33 the overload that takes an export flag is used, with RECEIVER_EXPORTED.
        // Earlier releases only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUploadedReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mUploadedReceiver, intentFilter);
        }

        // prefs is also read later by the switch listeners, the upload button, setResolution and
        // onActivityResult, so it has to be set before any of them run.
        prefs = MySharedPreferences.init(this, Constants.PREF_NAME);



        Switch networkSwitch = (Switch)findViewById(R.id.network_switch);
        Switch localSwitch = (Switch)findViewById(R.id.save_switch);
        TextView notUploadedPhotoCount = (TextView)findViewById(R.id.not_uploaded_photo_count);

        boolean isNetworkChecked = false;
        boolean isLocalChecked = false;

        // The network switch is checked only when the stored value equals THUMB_UPLOAD_LTE. Any
        // other value, including the default, shows it unchecked.
        int thumbUpload = prefs.getValue(Constants.THUMB_UPLOAD, Constants.THUMB_UPLOAD_DEFAULT);
        if (thumbUpload == Constants.THUMB_UPLOAD_LTE) {
            isNetworkChecked = true;
        }

        int thumbSave = prefs.getValue(Constants.THUMB_SAVE, Constants.THUMB_SAVE_DEFAULT);
        if (thumbSave == Constants.THUMB_SAVE_MANUAL) {
            isLocalChecked = true;
        }

        // The checked states are set before the listeners are attached further down, so restoring
        // them neither rewrites prefs nor shows the LTE warning dialog.
        networkSwitch.setChecked(isNetworkChecked);
        setNetworkText(isNetworkChecked);

        localSwitch.setChecked(isLocalChecked);
        setSaveText(isLocalChecked);

        Button changeThumbResolutionButton = (Button)findViewById(R.id.btn_setting_change_thumb_resolution);
        changeThumbResolutionButton.setOnClickListener(this);

        int thumbResWidth = prefs.getValue(Constants.PREF_PROP_THUMB_RESOLUTION_WIDTH, Constants.THUMB_RESOLUTION_DEFAULT_WIDTH);
        int thumbResHeight = prefs.getValue(Constants.PREF_PROP_THUMB_RESOLUTION_HEIGHT, Constants.THUMB_RESOLUTION_DEFAULT_HEIGHT);

        TextView textThumb = (TextView)findViewById(R.id.textview_setting_thumb_resolution);
        textThumb.setText(thumbResWidth + " X " + thumbResHeight);

        Button changeCameraResolutionButton = (Button)findViewById(R.id.btn_setting_change_camera_resolution);
        changeCameraResolutionButton.setOnClickListener(this);

        // With 0 as the default, the label reads "0 X 0" until a camera resolution has been
        // stored.
        int cameraResWidth = prefs.getValue(Constants.PREF_PROP_CAMERA_RESOLUTION_WIDTH, 0);
        int cameraResHeight = prefs.getValue(Constants.PREF_PROP_CAMERA_RESOLUTION_HEIGHT, 0);

        TextView textCamera = (TextView)findViewById(R.id.textview_setting_camera_resolution);
        textCamera.setText(cameraResWidth + " X " + cameraResHeight);

        // This count seeds uploadWaitCount, which only the receiver decrements after this point. A
        // positive count gives a red button and zero gives dark gray. For example, 3 shows the
        // label with (3) and a red button.
        uploadWaitCount = Photo.count(this, 0);

        if ( uploadWaitCount > 0 ) {
            btn_upload_photo.setBackgroundResource(R.drawable.btn_round_red);
        } else {
            btn_upload_photo.setBackgroundResource(R.drawable.btn_round_darkgray);
        }


        notUploadedPhotoCount.setText("업로드 대기중 (" + String.valueOf(uploadWaitCount) + ")");

        networkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setNetworkText(isChecked);
                // Unchecked stores THUMB_UPLOAD_WIFI_ONLY. Checked stores THUMB_UPLOAD_LTE before
                // the warning dialog opens, and the dialog only informs, since its single button
                // just cancels it.
                if (isChecked == false) {
                    prefs.put(Constants.THUMB_UPLOAD, Constants.THUMB_UPLOAD_WIFI_ONLY);
                } else {
                    prefs.put(Constants.THUMB_UPLOAD, Constants.THUMB_UPLOAD_LTE);

                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(SettingActivity.this);
                    builder.setMessage(R.string.dialog_lte_warning_message)
                            .setCancelable(true)
                            .setTitle(R.string.dialog_lte_warning_title);
                    builder.setCancelable(false)
                            .setNeutralButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        localSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setSaveText(isChecked);
                // Unchecked maps to THUMB_SAVE_AUTO and checked to THUMB_SAVE_MANUAL, matching the
                // read in onCreate, where only MANUAL shows the switch as checked.
                if (isChecked == false) {
                    prefs.put(Constants.THUMB_SAVE, Constants.THUMB_SAVE_AUTO);
                } else {
                    prefs.put(Constants.THUMB_SAVE, Constants.THUMB_SAVE_MANUAL);
                }
            }
        });

        btn_upload_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending list is queried again on every click, filtered by the "uploaded"
                // column equal to "0" and the stored mobile value. It is separate from
                // uploadWaitCount, which was counted once in onCreate.
                String mobile = prefs.getValue("mobile", "");
                final ArrayList<Photo> photolist = new PhotoDBHandler(SettingActivity.this).findPhotos("uploaded", "0", mobile);
                final MySharedPreferences mypref = MySharedPreferences.getPref();

                String member_type = mypref.getValue("member_type", "");
                // Membership type and available size come from MySharedPreferences.getPref(), with
                // "" and 0 as defaults, so a missing available_size key blocks the upload below.
                int availableSize = mypref.getValue("available_size", 0);

                // Checks run in this order: FREE membership, zero available size, a non-empty
                // pending list, then network state. For example, a non-FREE member with
                // available_size 0 gets the capacity dialog even when photos are waiting.
                if(("FREE").equals(member_type)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setMessage("유료회원만 가능합니다.")
                            .setCancelable(true);

                    builder.setCancelable(false)
                            .setNeutralButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert3 = builder.create();
                    alert3.show();
                }else if(0 == availableSize){
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setMessage("저장할 용량이 부족합니다 \n\n용량 정리 후 업로드 가능합니다.")
                            .setCancelable(true);

                    builder.setCancelable(false)
                            .setNeutralButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert3 = builder.create();
                    alert3.show();
                }else if (photolist.size() > 0) {
                    // NETWORK_LTE is handled as mobile data and asks before uploading.
                    // NETWORK_DISCONNECTED means no connection. Any other value uploads at once.
                    int connStatus = Util.isNetworkConnected(SettingActivity.this);
                    // On mobile data the upload starts only from the dialog's positive button. The
                    // negative button just closes the dialog.
                    if (connStatus == Util.NETWORK_LTE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setMessage("3G/LTE 상태로 요금제에 따라 데이터가 차감될 수 있습니다.\n\n업로드를 계속 진행하시겠습니까?")
                                .setTitle("데이터통신 확인");
                        builder.setCancelable(false)
                                .setPositiveButton(R.string.dialog_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                upload(photolist);
                                            }
                                        })
                                .setNegativeButton(R.string.dialog_cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else if (connStatus == Util.NETWORK_DISCONNECTED) {
                        // Not Connected
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setMessage("네트워크에 연결되지 않은 상태입니다.")
                                .setCancelable(true);

                        builder.setCancelable(false)
                                .setNeutralButton(R.string.dialog_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert2 = builder.create();
                        alert2.show();
                    } else {
                        // Any other connection status starts the upload without asking.
                        upload(photolist);
                    }
                } else {
                    // This branch is reached when the freshly queried pending list is empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setMessage(R.string.dialog_uploadwaitcount_not_exists_message)
                            .setCancelable(true);

                    builder.setCancelable(false)
                            .setNeutralButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert3 = builder.create();
                    alert3.show();
                }
            }
        });
    }

    /**
     * Starts a direct call intent. If the call permission is not granted, startActivity throws
     * SecurityException, which is caught and only logged.
     */
    public void callPhone() {
        Intent intentCall = new Intent(Intent.ACTION_CALL);
        intentCall.setData(Uri.parse("tel:07000000000"));
        try {
            startActivity(intentCall);
        } catch(SecurityException e) {
            Log.d("Exception", "SecurityException");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Written in onCreate and decremented only by mUploadedReceiver. It never goes below zero,
     * because the receiver ignores broadcasts once it reaches 0.
     */
    int uploadWaitCount = 0;
    ProgressBar bar;
    Button btn_upload_photo;

    /**
     * Runs on the main thread for each BROADCAST_ACTION_UPLOADED. It counts a broadcast only when
     * it has an "id" extra above 0 and photos are still pending. For example, a count of 2 goes to
     * 1 with the label updated and the button red, then to 0 with the bar hidden, the button gray
     * and a completion toast.
     */
    private BroadcastReceiver mUploadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TextView notUploadedPhotoCount = (TextView)findViewById(R.id.not_uploaded_photo_count);
            if ( intent != null && intent.getIntExtra("id", 0) > 0 && uploadWaitCount > 0) {
                // The bar is shown again here because the activity may not have started the upload
                // itself, in which case upload() never made it visible.
                if (bar.getVisibility() == View.INVISIBLE) {
                    bar.setVisibility(View.VISIBLE);
                }
                uploadWaitCount--;
                if(uploadWaitCount == 0){
                    notUploadedPhotoCount.setText("업로드 대기중 (" + String.valueOf(uploadWaitCount) + ")");
                    bar.setVisibility(View.INVISIBLE);
                    btn_upload_photo.setBackgroundResource(R.drawable.btn_round_darkgray);
                    Toast.makeText(SettingActivity.this, "업로드가 완료되었습니다", Toast.LENGTH_LONG).show();
                }else{
                    notUploadedPhotoCount.setText("업로드 대기중 (" + String.valueOf(uploadWaitCount) + ")");
                    btn_upload_photo.setBackgroundResource(R.drawable.btn_round_red);
                }

            }
        }
    };


    /**
     * Fills in missing resolutions. If either camera dimension is 0, it stores the values parsed
     * from Util.getMaxResolution(). If either thumbnail dimension is 0, it stores the default
     * thumbnail size. Dimensions that are already set are left alone.
     */
    public void setResolution() {
        int cameraResWidth = prefs.getValue(Constants.PREF_PROP_CAMERA_RESOLUTION_WIDTH, 0);
        int cameraResHeight = prefs.getValue(Constants.PREF_PROP_CAMERA_RESOLUTION_HEIGHT, 0);

        if ( cameraResWidth == 0 || cameraResHeight == 0 ) {
            String maxResStr = Util.getMaxResolution();
            // The string must look like "1920 X 1080", split on an uppercase X and trimmed to give
            // 1920 and 1080. Without two numeric parts, indexing or Integer.valueOf throws.
            String[] resStr = maxResStr.split("X");
            int width = Integer.valueOf(resStr[0].trim());
            int height = Integer.valueOf(resStr[1].trim());
            prefs.put(Constants.PREF_PROP_CAMERA_RESOLUTION_WIDTH, width);
            prefs.put(Constants.PREF_PROP_CAMERA_RESOLUTION_HEIGHT, height);
        }

        int thumbResWidth = prefs.getValue(Constants.PREF_PROP_THUMB_RESOLUTION_WIDTH, 0);
        int thumbResHeight = prefs.getValue(Constants.PREF_PROP_THUMB_RESOLUTION_HEIGHT, 0);

        if ( thumbResWidth == 0 || thumbResHeight == 0 ) {
            prefs.put(Constants.PREF_PROP_THUMB_RESOLUTION_WIDTH, Constants.THUMB_RESOLUTION_DEFAULT_WIDTH);
            prefs.put(Constants.PREF_PROP_THUMB_RESOLUTION_HEIGHT, Constants.THUMB_RESOLUTION_DEFAULT_HEIGHT);
        }
    }

    /**
     * Shows a message with one OK button that dismisses the dialog. upload() uses it for the
     * empty-list case.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setNeutralButton(R.string.dialog_ok,
                        (dialog, id) -> dialog.cancel())
                .create()
                .show();
    }

    AlertDialogBuilder builder;
    /**
     * The preferences handle set in onCreate and shared by all the methods that read or write
     * settings.
     */
    MySharedPreferences prefs;
    /**
     * Sends one BROADCAST_ACTION_UPLOAD_REQUEST broadcast per photo, carrying its id. Progress then
     * arrives through mUploadedReceiver. An empty list only shows the no-pending dialog.
     */
    public void upload(ArrayList<Photo> photos) {
        if (photos.size() > 0) {
            // The bar is made visible before any request goes out. The receiver hides it when the
            // count it tracks reaches zero.
            bar.setVisibility(View.VISIBLE);

            for (Photo photo : photos) {
                int imageId = photo.getId();
                Intent uploadIntent = new Intent(Constants.BROADCAST_ACTION_UPLOAD_REQUEST);
                // setPackage limits delivery of the request to receivers in this app's own
                // package.
                uploadIntent.setPackage(this.getPackageName());
                uploadIntent.putExtra("id", imageId);
                // Marks each request as a manual upload started from the settings screen, so the
                // handler can tell it apart from other upload modes.
                uploadIntent.putExtra("uploadMode", Constants.UPLOAD_BY_MODE_SETTING_MANUALLY);
                sendBroadcast(uploadIntent);
            }
        } else {
            showAlertDialog(getString(R.string.dialog_uploadwaitcount_not_exists_message));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQCODE_RESOLUTION comes from the camera ("original") resolution picker and
        // REQCODE_RESOLUTION_THUMB from the thumbnail picker.
        switch (requestCode) {
            case Constants.REQCODE_RESOLUTION:
            {
                // A result is applied only when it is RESULT_OK with data present. The width and
                // height arrive as string extras and are parsed with Integer.valueOf, so a missing
                // or non-numeric extra throws after the label has already been updated.
                if ( resultCode == RESULT_OK && data != null ) {
                    String resolutionWidth = data.getStringExtra("resolution_width");
                    String resolutionHeight = data.getStringExtra("resolution_height");

                    TextView textCamera = (TextView)findViewById(R.id.textview_setting_camera_resolution);
                    textCamera.setText(resolutionWidth + " X " + resolutionHeight);

                    prefs.put(Constants.PREF_PROP_CAMERA_RESOLUTION_WIDTH, Integer.valueOf(resolutionWidth));
                    prefs.put(Constants.PREF_PROP_CAMERA_RESOLUTION_HEIGHT, Integer.valueOf(resolutionHeight));
                }
            }
            break;
            case Constants.REQCODE_RESOLUTION_THUMB:
            {
                // This is the same handling as the camera case, but it writes the thumbnail label
                // and preference keys.
                if ( resultCode == RESULT_OK && data != null ) {
                    String resolutionWidth = data.getStringExtra("resolution_width");
                    String resolutionHeight = data.getStringExtra("resolution_height");

                    TextView textThumb = (TextView)findViewById(R.id.textview_setting_thumb_resolution);
                    textThumb.setText(resolutionWidth + " X " + resolutionHeight);

                    prefs.put(Constants.PREF_PROP_THUMB_RESOLUTION_WIDTH, Integer.valueOf(resolutionWidth));
                    prefs.put(Constants.PREF_PROP_THUMB_RESOLUTION_HEIGHT, Integer.valueOf(resolutionHeight));
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The camera button goes through startResolutionActivity. The thumbnail button starts the
        // same activity inline, with type "thumb" and REQCODE_RESOLUTION_THUMB.
        switch ( v.getId() ) {
            case R.id.btn_setting_change_camera_resolution: {
                startResolutionActivity();
            }
            break;
            case R.id.btn_setting_change_thumb_resolution: {
                Intent intent = new Intent(this, ResolutionActivity.class);
                intent.putExtra("resolution_type", Constants.RESOLUTION_TYPE_THUMB);
                startActivityForResult(intent, Constants.REQCODE_RESOLUTION_THUMB);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens the picker in RESOLUTION_TYPE_ORIGINAL mode. Its result returns through
     * onActivityResult under REQCODE_RESOLUTION.
     */
    private void startResolutionActivity() {
        Intent intent = new Intent(this, ResolutionActivity.class);
        intent.putExtra("resolution_type", Constants.RESOLUTION_TYPE_ORIGINAL);
        startActivityForResult(intent, Constants.REQCODE_RESOLUTION);
    }

    /**
     * Sets the network description label to match the switch state. onCreate calls it with the
     * stored state, and the listener calls it on each toggle.
     */
    public void setNetworkText(boolean isChecked) {
        TextView networkText = (TextView)findViewById(R.id.network_text);
        if ( isChecked ) {
            networkText.setText("3G/LTE 상태에서도 자동전송\n(데이터 사용)");
        } else {
            networkText.setText("Wi-Fi 상태에서만 자동전송\n(3G/LTE 미사용)");
        }
    }

    /**
     * Sets the save description label to match the save switch, called the same way as
     * setNetworkText.
     */
    public void setSaveText(boolean isChecked) {
        TextView saveText = (TextView)findViewById(R.id.save_text);
        if ( isChecked ) {
            saveText.setText("휴대폰에 저장할지 여부를 확인 후 결정합니다.");
        } else {
            saveText.setText("휴대폰에 저장할지 묻지 않음 \n(촬영 사진을 자동 저장)");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in onCreate. After this call no upload-complete broadcasts
        // reach this screen.
        unregisterReceiver(mUploadedReceiver);
    }
}
