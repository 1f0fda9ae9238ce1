/*
 * Runs the screen where the user fills six photo fields and then starts the camera, a gallery
 * pick, settings, a list picker or a date picker. Field values go through the shared Photospec:
 * setTableByPref fills a field, setPrefByTable reads one back, and picker results come back
 * through onActivityResult under REQCODE_POPUPLIST to update both. The camera and settings paths
 * first check runtime permissions, and onRequestPermissionsResult finishes them by calling
 * openCamera or startSettingActivity once the grant arrives. onCreate must run first, because it
 * assigns prefs, photospec and rootView, which every handler uses. The cameraOrGalleryOpened and
 * layerMoreUrlVisited flags, together with a stored preference, let onResume show a one-time
 * overlay after the first camera or gallery launch.
 */
package kr.co.mitetia.photoapp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.hasung.jarproject2.BackPressCloseHandler;
import com.example.hasung.jarproject2.MySharedPreferences;

import java.util.Formatter;

import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.Photospec;
import kr.co.mitetia.photoapp.common.Util;
import kr.co.mitetia.photoapp.login.LoginActivity;
import kr.co.mitetia.photoapp.service.PhotoUpload;

/**
 * Acts as its own click, focus and key listener; initListener registers it on the form's buttons
 * and edit fields, and onClick, onFocusChange and onKey dispatch on the view id.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    private static final String TAG = "FileMove";
    private static final String SOURCE_DIR = "/Android/media/kr.co.mitetia.photoapp/DCIM/공무달인/";
    private static final String TARGET_DIR = "/DCIM/공무달인/";
    ToolbarListener activityCallback;
    BackPressCloseHandler backPressCloseHandler;
    MySharedPreferences prefs;
    Photospec photospec;
    View rootView;
    Fragment fragment;
    LinearLayout layoutMemoIron;
    LinearLayout layoutMemoIronEdit;
    TextView drawer_header_name;
    TextView drawer_header_tasks;
    MenuItem checkedMenuItem;
    private static final int MY_PERMISSIONS_REQUEST_MANAGE_EXTERNAL_STORAGE = 101;

    private static final int REQUEST_MANAGE_EXTERNAL_STORAGE_PERMISSION = 2;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 150;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 151;
    private final static int REQUEST_PERMISSION_CODE = 100;
    private final static int REQUEST_PERMISSIONS = 1;
    /**
     * Set to true by openCamera and by the gallery button before they launch. onResume reads it to
     * decide whether to show the overlay layer on return.
     */
    boolean cameraOrGalleryOpened = false;
    /**
     * Set to true when the overlay's bottom button opens its link. From then on onResume hides the
     * overlay for as long as this activity instance lives.
     */
    boolean layerMoreUrlVisited = false;


    /**
     * Finishes a permission request started by a button. Each named case looks only at
     * grantResults[0], which is the CAMERA entry, because every array this class sends lists
     * CAMERA first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onRequestP","requestCode : "+requestCode);
        switch (requestCode) {


            case Constants.REQCODE_PERMISSION_CAMERA: //GRANT CAMERA AND WRITE, READ : 카메라 권한 등록
            case Constants.REQCODE_PERMISSION_CAMERA_FOR_SETTING:
                // An empty grantResults array, as happens when the request is interrupted, counts
                // as a denial and shows the dialog.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //OPEN CAMERA
                    setResolution();
                    // The two request codes share the grant check; the code decides whether the
                    // camera or settings screen opens.
                    if (requestCode == Constants.REQCODE_PERMISSION_CAMERA) {
                        openCamera();
                    } else {
                        startSettingActivity();
                    }

                } else {
                    // The denial dialog only informs. Nothing asks again, so the user has to press
                    // the button again to get a new request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.dialog_message_permission_failed_camera)
                            .setCancelable(true)
                            .setTitle(R.string.dialog_title_permission_failed);
                    // This second setCancelable(false) replaces the true set two lines above, so
                    // only the OK button closes the dialog.
                    builder.setCancelable(false)
                            .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogMobile, int id) {
                                    dialogMobile.cancel();
                                }
                            });
                    builder.create().show();
                }
                break;


            case Constants.REQCODE_PERMISSION_WRITE_EXTERNAL_STORAGE: //WRITE 스토리지 권한 등록 - CAMERA : 스토리지 권한 등록
                // For this code, index 0 is again the CAMERA result, as in the array sent by the
                // camera button's write-denied branch.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // OPEN CAMERA
                    openCamera();


                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.dialog_message_permission_failed_storage)
                            .setCancelable(true)
                            .setTitle(R.string.dialog_title_permission_failed);
                    builder.setCancelable(false)
                            .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogMobile, int id) {
                                    dialogMobile.cancel();
                                }
                            });
                    builder.create().show();
                }
                break;


         // Handles the code 12 request from the camera button. A granted CAMERA entry fills in the
         // resolution defaults, and the first granted storage or media entry opens the camera once
         // CAMERA (listed first) is granted too.
         default:
                for (int i = 0; i < permissions.length; i++) {
                    String per = permissions[i];
                    if (per.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        if (grantResults.length > 0 &&
                                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            setResolution();
                            Log.d("PERMISSION", "CAMERA PERMISSION_GRANTED");
                        } else {
                            Log.d("PERMISSION", "CAMERA PERMISSION_FAILED");
                        }
                    } else {
                        // The length check keeps index i inside grantResults. The break stops the
                        // loop so openCamera runs once even when several later entries are
                        // granted.
                        if (grantResults.length > i && grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d("PERMISSION", "WRITE PERMISSION_GRANTED");
                            openCamera();
                            break;
                        } else {
                            Log.d("PERMISSION", "STORAGE PERMISSION_FAILED");
                        }
                    }
                }
        }
        return;
    }

    /**
     * Fills missing camera and thumbnail sizes in prefs and leaves existing values alone. A stored
     * 0, which is also the lookup default, means unset. For example, if Util.getMaxResolution
     * returns "4000X3000", split("X") gives "4000" and "3000", and those are stored as width and
     * height. trim allows spaces around the separator. A string without an uppercase X leaves a
     * single token, so tokens[1] throws, and a non-numeric part makes parseInt throw.
     */
    public void setResolution() {
        int out_width = prefs.getValue(Constants.PREF_PROP_CAMERA_RESOLUTION_WIDTH, 0);
        int out_height = prefs.getValue(Constants.PREF_PROP_CAMERA_RESOLUTION_HEIGHT, 0);

        if (out_width == 0 || out_height == 0) {
            String resolution = Util.getMaxResolution();
            String RESOLUTION_SEPARATOR = "X";
            String[] tokens = resolution.split(RESOLUTION_SEPARATOR);
            prefs.put(Constants.PREF_PROP_CAMERA_RESOLUTION_WIDTH, Integer.parseInt(tokens[0].trim()));
            prefs.put(Constants.PREF_PROP_CAMERA_RESOLUTION_HEIGHT, Integer.parseInt(tokens[1].trim()));
        }

        int thumb_width = prefs.getValue(Constants.PREF_PROP_THUMB_RESOLUTION_WIDTH, 0);
        int thumb_height = prefs.getValue(Constants.PREF_PROP_THUMB_RESOLUTION_HEIGHT, 0);
        // The thumbnail pair is checked on its own: if either side is 0, both are reset to the
        // Constants defaults, even when the other side had a value.
        if (thumb_width == 0 || thumb_height == 0) {
            prefs.put(Constants.PREF_PROP_THUMB_RESOLUTION_WIDTH, Constants.THUMB_RESOLUTION_DEFAULT_WIDTH);
            prefs.put(Constants.PREF_PROP_THUMB_RESOLUTION_HEIGHT, Constants.THUMB_RESOLUTION_DEFAULT_HEIGHT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        TextView tv = (TextView)findViewById(R.id.toolbar_title);
        tv.setText("정보등록 및 촬영");

        // The gear icon in the toolbar opens settings, but only once CAMERA is held.
        settingView = (ImageView) findViewById(R.id.toolbar_right_image);
        settingView.setVisibility(View.VISIBLE);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int resultCamera = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.CAMERA);
                // The camera request uses REQCODE_PERMISSION_CAMERA_FOR_SETTING so the result
                // handler opens settings once the permission is granted.
                if (resultCamera == PackageManager.PERMISSION_DENIED) {
                    Log.i("CAMERA", "DENIED0");
                    ActivityCompat.requestPermissions(StartActivity.this, new String[]{Manifest.permission.CAMERA}, Constants.REQCODE_PERMISSION_CAMERA_FOR_SETTING);
                } else {
                    startSettingActivity();
                }
            }
        });
        //set statusbar color
        Util.setStatusBarColor(this, R.color.black);

        // The upload service is started on every onCreate, so a recreated activity asks for it
        // again. startService on a running service only delivers another start request.
        Intent serviceIntent = new Intent(this, PhotoUpload.class);
        startService(serviceIntent);

        photospec = new Photospec();

        backPressCloseHandler = new BackPressCloseHandler(this);
        // prefs must be assigned before setResolution, the version check below, or onResume, which
        // all read it.
        prefs = MySharedPreferences.init(this, Constants.PREF_NAME);
        prefs.getValue("task", "");
        prefs.getValue("name", "");
        // mobile is read once here and decides below whether the logout button gets a click
        // listener.
        String mobile = prefs.getValue("mobile", "");

        // This replaces the instance made a few lines above. Every later call uses the object from
        // getPhotospec, the same one DatePickerFragment.onDateSet writes the date to.
        photospec = Photospec.getPhotospec();

        rootView = this.findViewById(android.R.id.content);

        Button btnCamera = (Button) rootView.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Camera
                if(!photospec.setPrefByTable(rootView, R.id.edit_photo_constnm))
                {
                    Toast.makeText(StartActivity.this, "공사명을 입력해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                int resultCamera = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.CAMERA);
                int resultWrite = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int resultRead = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int write = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

                // The first branch runs only when every check is denied, meaning a fresh install.
                // Each later branch handles one missing grant, and the final else opens the camera
                // with no request.
                if (resultCamera == PackageManager.PERMISSION_DENIED && resultWrite == PackageManager.PERMISSION_DENIED && resultRead == PackageManager.PERMISSION_DENIED && write == PackageManager.PERMISSION_DENIED && resultRead == PackageManager.PERMISSION_DENIED) {
                    //GRANT CAMERA AND WRITE, READ PERMISSIONS
                    Log.d("CAMERA", "DENIED9");
                    // From API level R upward, the request swaps the two storage permissions for
                    // READ_MEDIA_IMAGES. Both arrays still begin with CAMERA, which the result
                    // handler relies on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            String[] permissions = {
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_MEDIA_IMAGES
                            };
                            ActivityCompat.requestPermissions(StartActivity.this, permissions, Constants.REQCODE_PERMISSION_CAMERA_AND_STORAGE);
                    } else {
                        // Android 10 이하의 옛날 버전
                        String[] permissions = {
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                        ActivityCompat.requestPermissions(StartActivity.this, permissions, Constants.REQCODE_PERMISSION_CAMERA_AND_STORAGE);
                    }
                } else if (resultCamera == PackageManager.PERMISSION_DENIED) {
                    //GRANT CAMERA PERMISSION
                    Log.d("CAMERA", "DENIED1");
                    String[] permissions = {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    // REQCODE_PERMISSION_CAMERA means that after the grant the result handler sets
                    // the resolution and opens the camera directly.
                    ActivityCompat.requestPermissions(StartActivity.this, permissions, Constants.REQCODE_PERMISSION_CAMERA);
                } else if (resultWrite == PackageManager.PERMISSION_DENIED) {
                    //GRANT WRITE STORAGE PERMISSION
                    Log.d("CAMERA", "DENIED2");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            String[] permissions = {
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_MEDIA_IMAGES
                            };
                            ActivityCompat.requestPermissions(StartActivity.this, permissions, Constants.REQCODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
                    } else {
                        // Android 10 이하의 옛날 버전
                        String[] permissions = {
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                        ActivityCompat.requestPermissions(StartActivity.this, permissions, Constants.REQCODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    //OPEN CAMERA
                    openCamera();
                }
            }
        });


        Button btnGallery = (Button) rootView.findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Gallery
                if(!photospec.setPrefByTable(rootView, R.id.edit_photo_constnm))
                {
                    Toast.makeText(StartActivity.this, "공사명을 입력해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The flag is set before the chooser opens, so the onResume that follows the
                // return can show the overlay even when no image was picked.
                cameraOrGalleryOpened = true;
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                // REQCODE_OPENGALLERY is handled by the gallery branch of onActivityResult.
                startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), Constants.REQCODE_OPENGALLERY);

            }
        });

        // Listeners are attached first, and then all six fields are filled from stored values in
        // the same order openCamera reads them back.
        initListener();
        photospec.setTableByPref(rootView, R.id.edit_photo_constnm);
        photospec.setTableByPref(rootView, R.id.edit_photo_gongjong);
        photospec.setTableByPref(rootView, R.id.edit_photo_location);
        photospec.setTableByPref(rootView, R.id.edit_photo_memo);
        photospec.setTableByPref(rootView, R.id.edit_photo_date);
        photospec.setTableByPref(rootView, R.id.edit_photo_subfolder);

        // The logout button gets a listener only when the stored mobile equals this fixed value;
        // for any other account, clicks on it do nothing. With digits only, equalsIgnoreCase works
        // as plain equality.
        if (mobile.equalsIgnoreCase("01012345678")) {
            Button btnLogout = (Button) findViewById(R.id.btn_logout);
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open Logout Dialog
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StartActivity.this);
                    builder.setMessage("로그아웃").setTitle("로그아웃");
                    builder.setCancelable(false)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogMobile, int which) {
                                    // Put empty string on all params
                                    MySharedPreferences mySharedPreferences = MySharedPreferences.init(StartActivity.this,
                                            Constants.PREF_NAME);
                                    // Logout resets autologin and blanks the stored account fields
                                    // and the stored constnm popup list, so LoginActivity starts
                                    // with no saved session.
                                    mySharedPreferences.put(Constants.PREF_PROP_AUTOLOGIN, false);
                                    mySharedPreferences.put("mobile", "");
                                    mySharedPreferences.put("username", "");
                                    mySharedPreferences.put("password", "");
                                    mySharedPreferences.put("member_token", "");
                                    mySharedPreferences.put(Constants.PREF_PROP_POPUPLIST_CONSTNMS, "");
                                    mySharedPreferences.put("name", "");
                                    mySharedPreferences.put("task", "");
                                    mySharedPreferences.put("position", "");

                                    // Start LoginActivity
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in
                                    // the task and removes the activities above it. finish() then
                                    // removes this screen too.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogMobile, int which) {
                                    dialogMobile.cancel();
                                }
                            });
                    builder.create().show();

                }
            });
        }

        ///////////////////////////////////////////////////////
        // Check Google Playstore lastes Version
        ///////////////////////////////////////////////////////
        boolean appVersionCheck = prefs.getValue("appVersionCodeCheck", false);
        // The store version check runs only when the appVersionCodeCheck flag in prefs is true;
        // otherwise onCreate ends here.
        if (!appVersionCheck) {
            return;
        }
        int appVersionCode = Util.getPackageVersionCode(this);
        int appVersionCodePlaystore = prefs.getValue("appVersionCodePlaystore", 0);
        Log.i("login: appVersionCode-", String.valueOf(appVersionCode));
        // If no store code has been stored, the default 0 lets any installed version pass. For
        // example, installed code 15 against a stored 17 falls through to the upgrade dialog,
        // while 17 or more returns.
        if (appVersionCode >= appVersionCodePlaystore) {
            return;
        }

        ///////////////////////////////////////////////////////
        // Show versiong Upgrade notice dialog
        ///////////////////////////////////////////////////////
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StartActivity.this);
        builder.setMessage(R.string.dialog_version_upgrade_message)
                .setTitle(R.string.dialog_version_upgrade_title);
        builder.setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogMobile, int which) {
                        String packageName = Util.getPackageName(StartActivity.this);
                        // The market: scheme is handed to whatever app handles it. If none does,
                        // startActivity throws ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogMobile, int which) {
                        dialogMobile.cancel();
                    }
                });
        builder.create().show();
    }


    private void setupMiddleView() {
        LinearLayout layout_middle = (LinearLayout) findViewById(R.id.layout_middle);
    }
    /**
     * Assigned in onCreate to the toolbar's right image, which works as the settings button.
     */
    ImageView settingView;

    /**
     * Opens SettingActivity with a slide-up animation. onActivityResult has no branch for
     * REQCODE_SETTING, so on return only onResume does work.
     */
    private void startSettingActivity() {
        Intent intent = new Intent(StartActivity.this, SettingActivity.class);
        startActivityForResult(intent, Constants.REQCODE_SETTING);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Sets the overlay flag, reads all six fields back through setPrefByTable, and then starts
     * CameraActivity. The setPrefByTable results are ignored here, since the caller has already
     * checked the first field.
     */
    private void openCamera() {
        cameraOrGalleryOpened = true;
        photospec.setPrefByTable(rootView, R.id.edit_photo_constnm);
        photospec.setPrefByTable(rootView, R.id.edit_photo_gongjong);
        photospec.setPrefByTable(rootView, R.id.edit_photo_location);
        photospec.setPrefByTable(rootView, R.id.edit_photo_memo);
        photospec.setPrefByTable(rootView, R.id.edit_photo_date);
        photospec.setPrefByTable(rootView, R.id.edit_photo_subfolder);
        // Open Camera
        Intent intent = new Intent(StartActivity.this, CameraActivity.class);
        // REQCODE_CAMERA also has no branch in onActivityResult, so the return from the camera is
        // handled only by onResume.
        startActivityForResult(intent, Constants.REQCODE_CAMERA);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)//사진,공사명 팝업이진종료후 getaData
    {
        super.onActivityResult(requestCode, resultCode, data);

        // REQCODE_POPUPLIST is the PopuplistActivity result. Its "type" extra uses the same
        // PHOTOINFO_TYPE_* codes that onClick sends.
        if (requestCode == Constants.REQCODE_POPUPLIST) {
            // A null data Intent, for example when the picker is closed with back, leaves every
            // field unchanged. resultCode is not checked on this path.
            if(data==null)return;
            try {
                // If the type extra is missing, the result is treated as a constnm pick.
                int type = data.getIntExtra("type", Constants.PHOTOINFO_TYPE_CONSTNM);
                String selected = data.getStringExtra("selected") ;
                if (type == Constants.PHOTOINFO_TYPE_CONSTNM) //공사명
                {
                    photospec.setValue(Constants.PREF_PROP_CONSTNM, selected);
                    photospec.setTableByPref(rootView, R.id.edit_photo_constnm );
                    // A new constnm blanks the subfolder, because the subfolder picker is opened
                    // with the current constnm as value2, so a subfolder chosen earlier belongs to
                    // the old one.
                    photospec.setValue(Constants.PREF_PROP_SUBFOLDER, "");
                    photospec.setTableByPref(rootView, R.id.edit_photo_subfolder );
                }else if (type == Constants.PHOTOINFO_TYPE_LOCATION) //위치
                {

                    photospec.setValue(Constants.PREF_PROP_LOCATION, selected);
                    photospec.setTableByPref(rootView, R.id.edit_photo_location);
                }
                else if (type == Constants.PHOTOINFO_TYPE_MEMO) //메모
                {
                    photospec.setValue(Constants.PREF_PROP_MEMO, selected);
                    photospec.setTableByPref(rootView, R.id.edit_photo_memo);
                } else if (type == Constants.PHOTOINFO_TYPE_GONGJONG) //공종
                {
                    photospec.setValue(Constants.PREF_PROP_GONGJONG, selected);
                    photospec.setTableByPref(rootView, R.id.edit_photo_gongjong);
                }else if (type == Constants.PHOTOINFO_TYPE_SUBFOLDER)
                {
                    photospec.setValue(Constants.PREF_PROP_SUBFOLDER, selected);
                    photospec.setTableByPref(rootView, R.id.edit_photo_subfolder);
                }

            } catch (Exception e) {
                Toast.makeText(this, "오류가 발생하였습니다. 다시 시도해주세요.", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == Constants.REQCODE_OPENGALLERY) // gallery
        {
            try {
                ////////////////////////////   gallery   ///////////////////
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri filePath = data.getData();

                    photospec.setPrefByTable(rootView, R.id.edit_photo_constnm);
                    photospec.setPrefByTable(rootView, R.id.edit_photo_gongjong);
                    photospec.setPrefByTable(rootView, R.id.edit_photo_location);
                    photospec.setPrefByTable(rootView, R.id.edit_photo_memo);
                    photospec.setPrefByTable(rootView, R.id.edit_photo_date);
                    photospec.setPrefByTable(rootView, R.id.edit_photo_subfolder);

                    // Open Gallery
                    Intent intent = new Intent(StartActivity.this, GalleryActivity.class);
                    // The Uri travels as a string extra. GalleryActivity is started without a
                    // result code, so its return does not pass through this method.
                    intent.putExtra("imageUri", filePath.toString());
                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(this, "오류가 발생하였습니다. 다시 시도해주세요.", Toast.LENGTH_LONG).show();
            }
        }


    }

    @Override
    public void onBackPressed() {
        backPressCloseHandler.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides the six picker buttons, the constnm, date and subfolder edit fields also open their
     * picker on click. The memo field instead saves its text on focus loss and mirrors it on key
     * events.
     */
    public void initListener() {
        rootView.findViewById(R.id.btn_constnm).setOnClickListener(this);
        rootView.findViewById(R.id.btn_gongjong).setOnClickListener(this);
        rootView.findViewById(R.id.btn_location).setOnClickListener(this);
        rootView.findViewById(R.id.btn_memo).setOnClickListener(this);
        rootView.findViewById(R.id.btn_date).setOnClickListener(this);
        rootView.findViewById(R.id.btn_subfolder).setOnClickListener(this);

        rootView.findViewById(R.id.edit_photo_constnm).setOnClickListener(this);
        rootView.findViewById(R.id.edit_photo_date).setOnClickListener(this);
        rootView.findViewById(R.id.edit_photo_subfolder).setOnClickListener(this);

        rootView.findViewById(R.id.edit_photo_memo).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.edit_photo_memo).setOnKeyListener(this);

        TextView tvCaptureMemo = (TextView) rootView.findViewById(R.id.capture_memo);
        // capture_memo may be absent from the layout; the text watcher that copies every memo edit
        // into it is attached only when it exists.
        if (tvCaptureMemo != null) {
            EditText edit_photo_memo = (EditText) rootView.findViewById(R.id.edit_photo_memo);
            edit_photo_memo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    tvCaptureMemo.setText(editable.toString());
                }
            });
        }
    }

    /**
     * Hides the memo side layout and makes the memo edit layout fill the row: MATCH_PARENT width
     * plus span 2 covers both table columns. The edit layout's params must be
     * TableRow.LayoutParams, or the cast throws.
     */
    public void hideMemoIronButton() {
        layoutMemoIron.setVisibility(View.GONE);
        TableRow.LayoutParams lp = (TableRow.LayoutParams) layoutMemoIronEdit.getLayoutParams();
        lp.width = TableRow.LayoutParams.MATCH_PARENT;
        lp.span = 2;
        layoutMemoIronEdit.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        // The PHOTOINFO_TYPE_* codes must match the branches in onActivityResult. The date case
        // returns early and opens no popup.
        int id = view.getId();
        // value2 stays empty except for the subfolder case, where it carries the current constnm
        // to the picker.
        String value="",value2="";
        // type starts at the constnm code, so a view id no case matches opens the constnm picker
        // with an empty value.
        int type = Constants.PHOTOINFO_TYPE_CONSTNM;

        switch (id) {
            case R.id.edit_photo_constnm:
            case R.id.btn_constnm:  //공사명
                type = Constants.PHOTOINFO_TYPE_CONSTNM;
                value = Photospec.getValueFromView(rootView, R.id.edit_photo_constnm);
                break;
            case R.id.btn_gongjong: // 공종
                type = Constants.PHOTOINFO_TYPE_GONGJONG;
                value = Photospec.getValueFromView(rootView, R.id.edit_photo_gongjong);
                break;
            case R.id.btn_location: //위치
                type = Constants.PHOTOINFO_TYPE_LOCATION;
                value = Photospec.getValueFromView(rootView, R.id.edit_photo_location);
                break;
            case R.id.btn_memo: //메모
                type = Constants.PHOTOINFO_TYPE_MEMO;
                value = Photospec.getValueFromView(rootView, R.id.edit_photo_memo);
                break;
            case R.id.edit_photo_date:
            case R.id.btn_date:
                DialogFragment newFragment = new DatePickerFragment();
                // getPrefDate must give three dash-separated numbers, year first. Fewer parts make
                // the index throw, and non-numeric parts make parseInt throw.
                String[] date = photospec.getPrefDate().split("-");
                int year = Integer.parseInt(date[0]);
                int month = Integer.parseInt(date[1]);
                int day = Integer.parseInt(date[2]);
                Bundle b = new Bundle();
                b.putInt("year", year);
                // The stored month counts from 1 and DatePickerDialog counts from 0, so a stored 3
                // goes in as 2. onDateSet adds the 1 back.
                b.putInt("month", month - 1);
                b.putInt("day", day);
                newFragment.setArguments(b);
                // DatePickerFragment extends android.app.DialogFragment, so it is shown with the
                // framework fragment manager, not the support one.
                newFragment.show(getFragmentManager(), "datePicker");
                return;
            case R.id.edit_photo_subfolder:
            case R.id.btn_subfolder:
                type = Constants.PHOTOINFO_TYPE_SUBFOLDER;
                value = Photospec.getValueFromView(rootView, R.id.edit_photo_subfolder);
                value2 = Photospec.getValueFromView(rootView, R.id.edit_photo_constnm);
                break;
        }


        // PopuplistActivity receives the type plus the current values. Its pick comes back under
        // REQCODE_POPUPLIST and is applied to the field that matches the type.
        Intent intent = new Intent(StartActivity.this, PopuplistActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        intent.putExtra("value2", value2);

        startActivityForResult(intent, Constants.REQCODE_POPUPLIST);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Only the memo field is registered. When it loses focus, its text is stored under the key
     * getPrefPropFromResId returns for that id. The cast assumes the view is a TextView, which an
     * EditText is.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            int id = view.getId();
            String pkey = photospec.getPrefPropFromResId(id);
            photospec.setValue(pkey, ((TextView) view).getText().toString());
        }
    }

    /**
     * Copies the memo text into capture_memo on each key event, if capture_memo exists. Returning
     * false lets the EditText handle the key as usual.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        int id = view.getId();
        if (id == R.id.edit_photo_memo) {
            EditText edit_photo_memo = (EditText) rootView.findViewById(R.id.edit_photo_memo);
            String memo = edit_photo_memo.getText().toString();
            TextView capture_memo = (TextView) rootView.findViewById(R.id.capture_memo);
            if (capture_memo != null)
                capture_memo.setText(memo);
        }
        return false;
    }

    /**
     * A public static nested class, so the framework can recreate the dialog by itself. The date
     * is passed in arguments, which survive that recreation.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the date passed in the arguments as the default date in the picker
            Bundle b = getArguments();
            // A missing key reads as 0. onClick always puts all three keys before showing the
            // dialog.
            int year = b.getInt("year");
            int month = b.getInt("month");
            int day = b.getInt("day");
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Writes the picked date to the edit field, to capture_date if it exists, and to the
         * shared Photospec under PREF_PROP_DATE. It uses the dash format that onClick splits on.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            StringBuffer strBuf = new StringBuffer();
            Formatter formatter = new Formatter(strBuf);
            // The picker month counts from 0, so month 0 and day 5 format as "-01-05" after an
            // unpadded year. Two-digit padding keeps the month and day widths fixed.
            formatter.format("%d-%02d-%02d", year, month + 1, day);
            String value = formatter.toString();

            TextView tv = (TextView) getActivity().findViewById(R.id.edit_photo_date);
            tv.setText(value);

            TextView capture_date = (TextView) getActivity().findViewById(R.id.capture_date);
            if (capture_date != null)
                capture_date.setText(value);
            // The text was copied out by toString before close, so closing the formatter does not
            // affect value.
            formatter.close();

            Photospec.getPhotospec().setValue(Constants.PREF_PROP_DATE, value);
        }
    }

    public void Logout() {

    }

    /**
     * Decides the overlay each time the screen becomes visible. The first branch hides it, the
     * second shows it once, and otherwise the layouts keep their current visibility.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("start activity", "start activity on resume");
        setupMiddleView();

        boolean f = prefs.getValue(Constants.PREF_PROP_INTRO_DESKTOP_PASSED, false);
        // Once the stored flag is true, which the branch below sets, or the link was opened in
        // this instance, the overlay is hidden and the camera layout is shown.
        if (f || layerMoreUrlVisited) {
            findViewById(R.id.layout_layer).setVisibility(View.GONE);
            findViewById(R.id.camerafragment_layout).setVisibility(View.VISIBLE);
            return;
        }

        // Reached only when the stored flag is false, so the overlay is shown at most once per
        // install, and only after a camera or gallery launch.
        if (cameraOrGalleryOpened && !layerMoreUrlVisited)
        {
            findViewById(R.id.camerafragment_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_layer).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_layer_topright)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.camerafragment_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_layer).setVisibility(View.GONE);
                }
            });
            ((Button) findViewById(R.id.btn_layer_bottom)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link comes from prefs, with a built-in fallback when none is stored.
                    // Setting layerMoreUrlVisited makes the next onResume hide the overlay.
                    String appLayerMoreUrl = prefs.getValue("appLayerMoreUrl", "http://www.fieldphoto.example/layer/more");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLayerMoreUrl));
                    startActivity(intent);
                    layerMoreUrlVisited = true;
                }
            });

            // Stored before returning, so every later onResume takes the hiding branch above, even
            // if the overlay was never dismissed.
            prefs.put(Constants.PREF_PROP_INTRO_DESKTOP_PASSED, true);
            return;
        }

    }
}
