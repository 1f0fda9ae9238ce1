/*
 * Shows one picture from the device's picture store full screen, overlays the stored photo-spec
 * table and a grid on it, and lets the user pick another picture, view, share, rotate or save it.
 * A Uri comes from the launching intent's "imageUri" extra or from the picker result. getPath
 * turns it into a file path, and setImageFromGallery decodes that path into the bitmap field shown
 * in captureView. The filepath field is the state each action checks, and it is carried across
 * recreation through the saved-state bundle. Saving and upload are handed to PhotoHelper, while
 * the grid's placement and visibility belong to PhotoGrid.
 */
package kr.co.mitetia.photoapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.hasung.jarproject2.MySharedPreferences;

import java.io.File;
import java.io.IOException;

import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.FileSelection;
import kr.co.mitetia.photoapp.common.PhotoGrid;
import kr.co.mitetia.photoapp.common.PhotoHelper;
import kr.co.mitetia.photoapp.common.Photospec;
import kr.co.mitetia.photoapp.common.Util;

public class GalleryActivity extends Activity implements PhotoHelper.OnCaptureListener, View.OnClickListener {

    private ImageView captureView;
    /**
     * Absolute path of the picture on screen. It is set from getPath on every load, so a Uri that
     * cannot be resolved sets it back to null even if a picture was shown before. The tap, rotate,
     * share and view actions refuse to act while it is null.
     */
    private String filepath;

    /**
     * Decoded picture shown in captureView. It is recycled before each new decode and in
     * onDestroy, and it is replaced by the rotated copy on each rotate press.
     */
    private Bitmap bitmap;
    private PhotoHelper photoHelper;
    private PhotoGrid photoGrid;

    public Button btnCameraGrid, btnOpenGallery, btnSaveGallery, btnGridMove, btnGridResize, btnGridOff, btnShareMain,  btnShare, btnRotate;
    TableLayout layoutCapturespec;
    boolean galleryOpened = false;

    MySharedPreferences prefs;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the picture's path goes into the bundle, which a full-size bitmap would overflow;
        // onRestoreInstanceState loads it again from the same "filepath" key.
        if( filepath != null ) {
            outState.putString("filepath", filepath);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if( savedInstanceState != null && savedInstanceState.getString("filepath") != null ) {
            // The saved path is wrapped as a file Uri, which getPath's file-scheme branch turns
            // straight back into the same path before it is decoded again.
            setImageFromGallery(Uri.fromFile(new File(savedInstanceState.getString("filepath"))));
        }
    }

    @Override
    public void onCapture() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = MySharedPreferences.getPref();
        setContentView(R.layout.activity_gallery);
        Util.setStatusBarColor(this, R.color.black);

        captureView = (ImageView) findViewById(R.id.captureView);

        //빨강 카메라 활성화 영역 - 사진찍는거 참고
        FrameLayout liveViewLayout=(FrameLayout) findViewById(R.id.previewFrame);
        photoHelper = new PhotoHelper( this, liveViewLayout ); // 사진찍는거 실제 처리)
        photoHelper.setOnCaptureListener(this); // 사진찍는거 참고)


        // 갤러어에서 찍은 사진 눌렀을때
        captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no picture resolved, a tap on the picture opens the picker. Once filepath
                // is set, the same tap hands the file to an external viewer instead.
                if (filepath == null ) {
                    Intent intent = new Intent();// 사진영역 눌러서 갤러리 오픈
                    intent.setType( "image/*" );
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // REQCODE_OPENGALLERY must match the check in onActivityResult, or the chosen
                    // picture is ignored.
                    startActivityForResult(Intent.createChooser(intent,"Select Picture"), Constants.REQCODE_OPENGALLERY);
                }else {// 갤러리에서 사진이 선택되면
                    viewImage(); // 선택된 사진을 뷰어로 표시
                }
            }
        });

        View view = findViewById(android.R.id.content);
        Photospec cp = Photospec.getPhotospec();// 사진에 대한 각 표시 설정을 적용하고
        cp.setTableByPref(view, R.id.capture_constnm);//  (공통 적용)
        cp.setTableByPref(view, R.id.capture_gongjong);//  (공통 적용)
        cp.setTableByPref(view, R.id.capture_location);// 각 위치 표시
        cp.setTableByPref(view, R.id.capture_memo); // 각 위치 표시
        cp.setTableByPref(view, R.id.capture_date); // 각 위치 표시

        btnCameraGrid = (Button) findViewById(R.id.btn_camera_grid); // 초록버튼 눌러서 나오는 - 오른쪽아래 3개

        btnOpenGallery = (Button) findViewById(R.id.btn_opengallery); // btnCameraGrid안에 있는 본 - 갤러리 오픈버튼
        btnGridMove = (Button) findViewById(R.id.btn_camera_grid_move); // btnCameraGrid안에 있는 본 - 회전버튼
        btnGridResize = (Button) findViewById(R.id.btn_camera_grid_resize); // btnCameraGrid안에 있는 본 - 크기조절버튼
        btnGridOff = (Button) findViewById(R.id.btn_camera_grid_off);
        btnShareMain = (Button) findViewById(R.id.btn_share_main); // btnCameraGrid안에 있는 본 - 공유시작 버튼관리
        btnShare = (Button) findViewById(R.id.btn_share); // btnCameraGrid안에 있는 본 - 공유 처리
        btnRotate = (Button) findViewById(R.id.btn_rotate); // btnCameraGrid안에 있는 본 - 공유전에 사진화면의 사진 임시회전
        btnSaveGallery = (Button) findViewById(R.id.btn_savegallery);

        btnCameraGrid.setOnClickListener(this);

        btnOpenGallery.setOnClickListener(this);
        btnGridMove.setOnClickListener(this);
        btnGridResize.setOnClickListener(this);
        btnGridOff.setOnClickListener(this);

        btnShare.setOnClickListener(this);
        btnSaveGallery.setOnClickListener(this);
        btnRotate.setOnClickListener(this);

        btnShareMain.setOnClickListener(this);

        ///////////////////////////////그리드
        layoutCapturespec = (TableLayout) findViewById(R.id.layout_photo_spec_table);
        photoGrid = new PhotoGrid( this, layoutCapturespec );

        //플래그 설정 -----
        if( photoGrid.isPortraitMode() ) {

            photoGrid.draw( false );
        } else {

            photoGrid.draw( true );
        }
        ///////////////////////////////그리드

        final Intent intent = getIntent();
        // The launching intent is expected to carry "imageUri" as a string, and its Uri is loaded
        // exactly as a picker result would be.
        String imageUri = intent.getStringExtra("imageUri");
        Uri uri = Uri.parse(imageUri);
        setImageFromGallery(uri);
    }

    /**
     * Resolves the Uri to a path, decodes it at full or half resolution into bitmap, and shows it,
     * then asks PhotoHelper to create its gallery-photo folder. If getPath returns null, a toast
     * appears and the old bitmap stays on screen untouched.
     */
    private void setImageFromGallery(Uri data) {
        filepath = getPath( GalleryActivity.this,data );

        if( filepath == null ) { // 갤러리상의 사진Uri를 --------> 실제의 파일경로로 만들고
            Toast.makeText(this,getString(R.string.error_image_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Full pixels are decoded here. The width used to pick the sample size is read
            // separately by Util.getBitmapOfWidth.
            options.inJustDecodeBounds = false;

            int photoWidth = Util.getBitmapOfWidth( filepath ); //  갤러리 사진의 넓이

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int scrWidth = dm.widthPixels;

            // The previous picture is recycled before decoding, so two full-size bitmaps are not
            // held by this field at once.
            if( bitmap != null ) {
                bitmap.recycle();
                bitmap = null;
            }

            // Example: on a 1080-pixel-wide screen, a 4000-pixel photo exceeds 2160, so
            // inSampleSize 2 decodes it 2000 pixels wide. A 2000-pixel photo is decoded at full
            // size.
            if ( photoWidth >scrWidth * 2) {  // 갤러리에서 선택한 사진 - 사진 샘플링 갯수 설정
                options.inSampleSize = 2;
            } else {
                options.inSampleSize = 1;
            }
            bitmap = BitmapFactory.decodeFile( filepath, options );
            // FIT_XY fills the whole view, so the picture's aspect ratio is not kept.
            captureView.setScaleType( ImageView.ScaleType.FIT_XY );//카메라로 찍을 때는 그대로 있지만, 갤러리에서 사진불러서 선택될때 빈영역 남아서엿음
            captureView.setImageBitmap( bitmap );

            // The save action relies on this folder. On failure the picture stays shown, but a
            // toast warns the user.
            if( !photoHelper.createPathForGalleryPhoto(getApplicationContext()) ) { // 갤러리 사진용 경로 생성
                Toast.makeText(this,"디렉토리 생성에 실패하였습니다 setImageFromGallery",Toast.LENGTH_LONG).show();
                return;
            }
        }catch (Exception e) {
            Log.e("Error", e.getMessage());
            Toast.makeText(this, " 2 - Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In portrait, a grid that is still hidden when the screen resumes is shown after a 1000
        // ms delay posted on this thread's Handler.
        boolean isPortraitMode = photoGrid.isPortraitMode();
        if( isPortraitMode && photoGrid.isHidden() ) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    photoGrid.draw( true );
                }
            }, 1000);
        }
    }

    //장착된 버튼 종류 많아서 애매하게 리스너
    @Override
    public void onClick(View v) {
        // One listener serves every button and switches on the view id.
        switch(v.getId()) {
            case R.id.btn_camera_grid:
                // This button swaps two button sets: if the grid controls are showing, it hides
                // them and brings back share-main and open-gallery, otherwise the reverse. Rotate
                // and share stay hidden in both states and appear only through btn_share_main.
                if( btnGridOff.getVisibility() == View.VISIBLE ) {

                    btnShareMain.setVisibility(View.VISIBLE); //공유 이미지
                    btnOpenGallery.setVisibility(View.VISIBLE);
                    btnGridOff.setVisibility(View.INVISIBLE);
                    btnGridMove.setVisibility(View.INVISIBLE);
                    btnGridResize.setVisibility(View.INVISIBLE);
                    btnRotate.setVisibility(View.INVISIBLE); //**갤러리에서는 이미지 회전 금지 -- 회전가능여부 판별

                    btnShare.setVisibility(View.INVISIBLE);
                } else {


                    btnShareMain.setVisibility(View.INVISIBLE); //공유 이미지
                    btnOpenGallery.setVisibility(View.INVISIBLE);
                    btnGridOff.setVisibility(View.VISIBLE);
                    btnGridMove.setVisibility(View.VISIBLE);
                    btnGridResize.setVisibility(View.VISIBLE);
                    btnRotate.setVisibility(View.INVISIBLE); //**갤러리에서는 이미지 회전 금지 -- 회전가능여부 판별

                    btnShare.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.btn_camera_grid_move:
                photoGrid.rotate();
                break;

            case R.id.btn_camera_grid_resize:
                photoGrid.widen();
                break;

            case R.id.btn_camera_grid_off:
                // Toggles the grid overlay between shown and hidden.
                if( photoGrid.isHidden() ) {
                    photoGrid.draw(true);
                }
                else {
                    photoGrid.draw( false );
                }
                break;
            case R.id.btn_opengallery:
                Intent intent = new Intent();// 갤러리 사진선택 버튼
                intent.setType("image/*"); //열고자 하는 외부 어플리케이션 사진을 의미
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), Constants.REQCODE_OPENGALLERY);
                break;

            case R.id.btn_savegallery:
                // Saving needs PhotoHelper's thumbnail, and without it nothing is captured.
                if( photoHelper.isThumbNotFound() ) {
                    Toast.makeText(this,getString(R.string.error_image_not_found),Toast.LENGTH_SHORT).show();
                    break;
                }
                // The background is white only around captureAndSaveAndUpload and is set back to
                // black once it returns.
                captureView.setBackgroundColor(getResources().getColor(R.color.white));
                photoHelper.captureAndSaveAndUpload(Constants.UPLOAD_BY_MODE_USER_GALLERY);
                captureView.setBackgroundColor(getResources().getColor(R.color.black));

                break;

            case R.id.btn_rotate:
                if( filepath == null ) {
                    Toast.makeText(this,getString(R.string.error_image_not_found),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each press turns the shown bitmap by -90 degrees. Share and view still send the
                // file at filepath, not this rotated bitmap.
                bitmap = PhotoHelper.RotateBitmap(bitmap, -90);
                captureView.setImageBitmap(bitmap); // 사진 회전버튼
                break;

            case R.id.btn_share: // 사진 공유버튼
                if( filepath == null ) {
                    Toast.makeText(this,getString(R.string.error_image_not_found),Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The file is shared through the "<package>.fileprovider" authority with a read
                // grant, so the receiving app reads it through the provider. FileProvider throws
                // IllegalArgumentException for a path outside its configured roots.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filepath))); //공유하고자 하는 매체데이터의 uri를 전달
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(Intent.createChooser(share, "공유"));
                break;


            case R.id.btn_share_main:
                // Toggles rotate and share against open-gallery and leaves the grid buttons as
                // they are.
                if( btnShare.getVisibility() == View.VISIBLE ) {

                    btnOpenGallery.setVisibility(View.VISIBLE);
                    btnRotate.setVisibility(View.INVISIBLE);
                    btnShare.setVisibility(View.INVISIBLE);

                } else {

                    btnOpenGallery.setVisibility(View.INVISIBLE);
                    btnRotate.setVisibility(View.VISIBLE);
                    btnShare.setVisibility(View.VISIBLE);

                }

                break;

            default:
                break;
        }
    }

    /**
     * Opens the current file in an external viewer through a FileProvider Uri. A null path, a file
     * that no longer exists, or no app for ACTION_VIEW each ends in a toast instead.
     */
    public void viewImage() {
        if (filepath == null) {
            Toast.makeText(this, getString(R.string.error_image_not_found), Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(filepath);
            Uri fileuri;
            if (file.exists()) { // 사진이 존재 여부 검사해서
                fileuri = FileProvider.getUriForFile( this, getPackageName() + ".fileprovider", file );  // 사진의 파일주소를 Uri로 만들어서
                Intent intent2 = new Intent( Intent.ACTION_VIEW ); // 갤러리를 새롭게 열어줬을때 위에서 만들어준 Uri사진을 선택된 것처럼 보여지게
                intent2.setDataAndType( fileuri, "image/*" );
                intent2.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION );
                try {
                    startActivity( intent2 );
                } catch (ActivityNotFoundException activityNotFoundException ) {
                    Toast.makeText(GalleryActivity.this,"오류가 발생하였습니다",Toast.LENGTH_SHORT).show();
                }
            } else { // 사진이 존재하지 않으면
                Toast.makeText(this, getString(R.string.error_image_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQCODE_OPENGALLERY with RESULT_OK and data is handled; a cancelled pick keeps the
        // current picture.
        if(requestCode == Constants.REQCODE_OPENGALLERY && resultCode == RESULT_OK  && null != data) {

            try { // 갤러리 사진선택 끝나고 여기로 들어옴
                // A RESULT_OK that carries no data Uri is ignored without a message.
                if( data.getData() != null ) {
                    setImageFromGallery(data.getData());
                }
            }catch (Exception e) {
                Toast.makeText(this, " 2 - Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the part after the last '/', so "/a/b/c.jpg" gives "c.jpg". A path without '/' is
     * returned whole, because lastIndexOf gives -1 and the substring starts at 0.
     */
    private String getFilename(String filepath) {
        return filepath.substring(filepath.lastIndexOf("/") + 1);
    }


    /**
     * Turns a picker Uri into a file path according to its kind: document Uris by provider, other
     * content Uris through the media DATA column, and file Uris by their path. It returns null
     * when no branch yields a path, including document Uris from other providers and non-primary
     * external volumes.
     */
    public static String getPath(final Context context, final Uri uri) { // 갤러리상의 사진Uri를 --------> 실제의 파일경로로 만들고
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            Log.i("getPath1", "isDocumentUri : " + DocumentsContract.isDocumentUri(context, uri));
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                Log.i( "getPath1.1", "isExternalStorageDocument : " + isExternalStorageDocument( uri ));
                final String docId = DocumentsContract.getDocumentId(uri);
                // Example: docId "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                // giving the external storage root plus "/DCIM/a.jpg".
                final String[] split = docId.split( ":" );
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

                // TODO handle non-primary volumes
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {

                Log.i("getPath1.2", "isDownloadsDocument : " + isDownloadsDocument(uri));

                // The downloads document id is parsed as a number and appended to the public
                // downloads Uri. An id that is not numeric makes Long.valueOf throw
                // NumberFormatException.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                return getDataColumn(context, contentUri, null, null);
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                Log.i("getPath1.3", "isMediaDocument : " + isMediaDocument(uri));
                try {
                    // The path of the Uri returned by FileSelection is used. An IOException is
                    // rethrown unchecked, and onActivityResult's catch turns it into a toast for
                    // picker results.
                    Uri cacheFile = FileSelection.getFilePathFromUri(context, uri);
                    Log.i("getPath1.3", "cacheFile : " + cacheFile.getPath());
                    return cacheFile.getPath();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {

            Log.i("getPath2", "content : " + uri.getScheme());

            // Return the remote address
            if (isGooglePhotosUri(uri))
                return uri.getLastPathSegment();

            return getDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            Log.i("getPath3", "file : " + uri.getScheme());
            return uri.getPath();
        }

        return null;
    }

    /**
     * Queries the Uri for the media DATA column and returns the first row's value. It returns null
     * when there are no rows or any step throws, and the cursor is closed on every path.
     * DISPLAY_NAME is projected so the logged index lookup of that column can succeed.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String display_name = MediaStore.Images.Media.DISPLAY_NAME;
        String path = null;
        final String[] projection = {column, display_name};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            Log.i("getDataColumn", cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME) + "");
            Log.i("getDataColumn", "cursor : " + cursor);
            Log.i("getDataColumn", "MediaStore.Images.Media.DATA : " + MediaStore.Images.Media.DATA);

            Log.i("getDataColumn", "cursor.moveToFirst() : " + cursor.moveToFirst());
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                Log.i("getDataColumn", "column_index : " + column_index);
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            Log.e("getDataColumn", "Exception : " + e.getMessage());
            if (cursor != null) cursor.close();
        }
        if (cursor != null) cursor.close();

        Log.i("getDataColumn", "path : " + path);
        return path;
    }

    public static boolean isExternalStorageDocument(Uri uri) {

        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( bitmap != null ) {
            bitmap.recycle();
            bitmap = null;
        }
        // Dismisses PhotoHelper's progress dialog as the activity ends, after the bitmap has been
        // recycled.
        photoHelper.prgDialog.dismiss();
    }
}
