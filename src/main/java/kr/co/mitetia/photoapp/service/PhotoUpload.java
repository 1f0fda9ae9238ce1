/*
 * Runs as a foreground service that uploads photo thumbnails with their metadata to a server over
 * HTTP. onStartCommand reads stored user settings and registers two receivers: a connectivity
 * receiver, only for a "MEMBER" whose available_size is 1, and an upload-request receiver in every
 * case. A network change queues every photo not yet marked uploaded, and an upload request first
 * records its id in the upload_number table and then queues it. Both paths run uploadWithRetry on
 * a thread pool, which uses the shared uploadingIds set to allow one in-flight upload per id and
 * retries after a server 500. upload is a separate single-attempt path with no duplicate guard and
 * no retry.
 */
package kr.co.mitetia.photoapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.example.hasung.jarproject2.MySharedPreferences;
import com.example.hasung.jarproject2.Parser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.mitetia.photoapp.DB.Photo;
import kr.co.mitetia.photoapp.DB.PhotoDBHandler;
import kr.co.mitetia.photoapp.DB.UploadDBHelper;
import kr.co.mitetia.photoapp.R;
import kr.co.mitetia.photoapp.common.Constants;

import org.apache.http.Header;

public class PhotoUpload extends Service {

    private static final String TAG = "gongmu-";
    /**
     * Bounds retryCount in uploadWithRetry: calls with retryCount 0 through 5 each make one
     * request, and a call with 6 returns at once, so an id gets at most six HTTP attempts.
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Created in onCreate with one thread per available processor, and shut down in onDestroy;
     * both receivers submit upload tasks to it.
     */
    private ExecutorService executorService;
    // Every add, remove and check holds the set's lock, the one the synchronized blocks below take.
    private Set<Integer> uploadingIds = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");

        // 스레드 풀 초기화
        executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        // 백그라운드 서비스 알림 채널 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to NotificationCompat.Builder below, or the
            // foreground notification has no channel on API 26 and later.
            NotificationChannel channel = new NotificationChannel("PhotoUploadServiceChannel", "Photo Upload Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        // 서비스 시작
        Notification notification = new NotificationCompat.Builder(this, "PhotoUploadServiceChannel")
                .setContentTitle("Photo Upload Service")
                .setContentText("Uploading photos in the background")
                .build();

        // Promotes the service to the foreground with notification id 1, using the notification
        // built just above.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand");

        try {
            // A repeated start replaces the last start's receivers instead of adding to them.
            unregisterReceivers();
            // 사용자 설정 정보 가져오기
            MySharedPreferences pref = MySharedPreferences.getPref();
            // The preferences singleton may not exist yet when the service starts by itself, so it
            // is created here with the package name before any value is read; uploadWithRetry and
            // upload later call getPref and rely on this.
            if (pref == null) {
                pref = MySharedPreferences.init(getApplicationContext(), "kr.co.mitetia.photoapp");
            }

            String memberType = pref.getValue("member_type", "");
            int availableSize = pref.getValue("available_size", 0);

            // 로그 출력
            Log.d(TAG, "member_type: " + memberType);
            Log.d(TAG, "available_size: " + availableSize);

            // 조건에 따른 자동업로드 시작
            if ("MEMBER".equals(memberType) && availableSize == 1) {
                Log.i(TAG, "auto upload start~");
                // Any other member_type, or an available_size other than 1, leaves only the upload
                // receiver active, so network changes trigger nothing. The connectivity receiver
                // is exported on API 33 and later because its action comes from the system.
                IntentFilter filter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(mConnReceiver, filter1, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(mConnReceiver, filter1);
                }
            }


            // 업로드 리시버 등록
            IntentFilter filter2 = new IntentFilter(Constants.BROADCAST_ACTION_UPLOAD_REQUEST);
            // Registered whatever the settings are; it is not exported because the request action
            // is sent from inside the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mUploadReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mUploadReceiver, filter2);
            }

        } catch (Exception e) {
            // An exception here is only logged, so one receiver may be registered and the other
            // not; the service still returns START_STICKY.
            Log.e(TAG, "Error during onStartCommand", e);
        }

        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // argument is never read, so a null restart intent changes nothing.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered before the pool shuts down, because a broadcast that arrived
        // after shutdown would submit to a closed pool and be rejected. shutdown lets tasks
        // already queued finish.
        unregisterReceivers();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Unregisters whichever of the two receivers onStartCommand registered. */
    private void unregisterReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it lets this run whether neither, one or both receivers are
        // registered, for example when the connectivity receiver was skipped.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{mConnReceiver, mUploadReceiver}) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
            }
        }
    }

    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 네트워크 상태 확인
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each NetworkInfo is null when the device lacks that network type, and that case
            // counts as not connected.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifiConnected = wifiInfo != null && wifiInfo.isConnected();
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isMobileConnected = mobileInfo != null && mobileInfo.isConnected();

            // SharedPreferences에서 설정값 확인
            MySharedPreferences pref = MySharedPreferences.init(getApplicationContext(), Constants.PREF_NAME);
            // Mobile data is used only when the THUMB_UPLOAD setting equals THUMB_UPLOAD_LTE; any
            // other value limits automatic upload to Wi-Fi.
            boolean isPhotoUploadLTE = (pref.getValue(Constants.THUMB_UPLOAD, Constants.THUMB_UPLOAD_DEFAULT) == Constants.THUMB_UPLOAD_LTE);

            // Wi-Fi 또는 LTE 연결이 가능하고, 사용자 설정이 업로드를 허용하는 경우
            if (isWifiConnected || (isPhotoUploadLTE && isMobileConnected)) {
                String mobile = pref.getValue("mobile", "");

                Log.i("PhotUpload", "isWifiConnected : " + isWifiConnected + ", photo_upload_lte : " + isPhotoUploadLTE
                        + " and isMobileConnected : " + isMobileConnected + " and mobile : " + mobile);

                // 업로드할 사진 목록을 가져오기
                ArrayList<Photo> list = (new PhotoDBHandler(getApplicationContext()))
                        .findPhotos("uploaded", "0", mobile);

                // Each pending photo becomes its own pool task in UPLOAD_BY_MODE_NETWORK_CHANGE mode. Ids
                // already in flight are skipped inside uploadWithRetry.
                if (list.size() > 0) {
                    // The toast is shown on the receiver's thread before any task is queued, so it
                    // appears even if every queued id turns out to be in flight already.
                    Toast.makeText(context,
                            "네트워크에 연결되 대기중인 사진이\n자동으로 업로드 되고있습니다.",
                            Toast.LENGTH_LONG).show();

                    // 사진마다 업로드 작업을 스레드 풀에 제출
                    for (Photo photo : list) {
                        executorService.submit(() -> {
                            uploadWithRetry(photo.getId(), Constants.UPLOAD_BY_MODE_NETWORK_CHANGE, 0);
                        });
                    }
                }
            }
        }
    };

    private BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives id 0, and a missing uploadMode stays null and is sent to the
            // server in that form.
            int id = intent.getIntExtra("id", 0);
            String uploadMode = intent.getStringExtra("uploadMode");

            // 중복 업로드 방지
            synchronized (uploadingIds) {
                // This early check only avoids writing the table for an id already uploading.
                // uploadWithRetry repeats the check and claims the id atomically, so two requests
                // that both pass here still produce one upload.
                if (uploadingIds.contains(id)) {
                    Log.d(TAG, "Upload already in progress for id: " + id);
                    return;
                }
            }

            Log.d("photo upload", "BroadcastReceiver - onReceive : " + id);

            // SQLite 데이터베이스 확인
            UploadDBHelper helper = new UploadDBHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            // Marks ids that were requested for upload. For example, the first request for id 7
            // inserts a row with number 7, and a later request finds that row and only logs
            // storedNumber 7. Either way the upload is queued.
            Cursor cursor = db.query("upload_number", new String[]{"number"}, "number=?", new String[]{Integer.toString(id)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("number");
                if (columnIndex >= 0) {
                    int storedNumber = cursor.getInt(columnIndex);
                    Log.i("gongmu", "storedNumber: " + storedNumber);
                } else {
                    Log.e("DatabaseError", "Column 'number' does not exist.");
                }
            } else {
                // 데이터베이스에 id 삽입
                SQLiteDatabase writableDb = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("number", id);
                writableDb.insert("upload_number", null, values);
                writableDb.close();
            }
            cursor.close();
            db.close();
            // The network work runs on the pool, so onReceive returns right after queuing it.
            executorService.submit(() -> {
                uploadWithRetry(id, uploadMode, 0);
            });
        }
    };

    private void uploadWithRetry(int id, String uploadMode, int retryCount) {
        // The bound is checked before the id is claimed, so a call past the limit leaves
        // uploadingIds as it is.
        if (retryCount > MAX_RETRY_COUNT) {
            Log.e(TAG, "Max retry attempts reached. Upload failed for id: " + id);
            return;
        }

        // Checking and adding under one lock means only one thread can claim a given id. Every
        // exit below, and every HTTP callback, must remove it again, or later uploads of that id
        // are skipped.
        synchronized (uploadingIds) {
            if (uploadingIds.contains(id)) {
                Log.d(TAG, "Upload already in progress for id: " + id);
                return;
            }
            uploadingIds.add(id);
        }

        Photo photo = Photo.get(getApplicationContext(), id);
        if (photo == null) {
            uploadingIds.remove(id);
            return;
        }

        String thumb = photo.getThumb();
        File file = new File(thumb);

        // A missing thumbnail is treated as finished: removeUploadRecord marks the photo uploaded
        // and deletes its row, so network changes stop offering it. The toast is posted to the
        // main looper because this method runs on a pool thread.
        if (!file.exists()) {
            Log.e(TAG, "File does not exist: " + thumb + ", id: " + id);
            uploadingIds.remove(id);
            removeUploadRecord(id);
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(getApplicationContext(), "파일이 존재하지 않아 업로드할 수 없습니다.", Toast.LENGTH_LONG).show();
            });
            return;
        }

        RequestParams params = new RequestParams();
        // put throws FileNotFoundException if the file is unreadable. The id is released but its
        // upload_number row is kept.
        try {
            params.put("photo", file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.getMessage());
            uploadingIds.remove(id);
            return;
        }

        params.put("id", String.valueOf(id));
        params.put("constnm", photo.getConstnm());
        params.put("memo", photo.getMemo());
        params.put("gongjong", photo.getGongjong());
        params.put("date", photo.getDate());
        params.put("path_origin", photo.getOrigin());
        params.put("path_thumb", photo.getThumb());
        params.put("location", photo.getLocation());
        params.put("upload_mode", uploadMode);
        params.put("subfolder", photo.getSubfolder());

        MySharedPreferences pref = MySharedPreferences.getPref();
        String mobile = pref.getValue("mobile", "");
        String authtoken = pref.getValue("authtoken", "");

        params.put("mobile", mobile);
        params.put("authtoken", authtoken);

        // With an empty mobile number nothing is sent and the id is released. The number is also
        // appended to the URL query.
        if (mobile.isEmpty()) {
            uploadingIds.remove(id);
            return;
        }

        String url = getApplicationContext().getString(R.string.url_photo_upload_notsync) + "?mobile=" + mobile;

        AsyncHttpClient client = new AsyncHttpClient();
        // Binding the handler to the main looper runs the callbacks on the main thread, so the
        // delayed retries posted from them also run there and not on the pool.
        client.post(url, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Parser p = new Parser(response);
                // The id used below comes from the response's "id" data field, not from the
                // request, so marking, broadcasting and releasing all apply to the id the server
                // reports.
                int id = Integer.parseInt(p.getDataValue("id").toString());

                // A response that is not ok is only logged: it is not retried, and the photo stays
                // not uploaded, so the next network change queues it again.
                if (p.getOk()) {
                    Log.d(TAG, "Upload successful: " + response);
                    // 서버에서 성공 응답을 받으면 업로드 완료로 표시
                    Photo.update(getApplicationContext(), id, 1);
                    Intent intent = new Intent(Constants.BROADCAST_ACTION_UPLOADED);
                    intent.putExtra("id", id);
                    sendBroadcast(intent);
                } else {
                    Log.e(TAG, "Upload failed: " + response);
                }
                uploadingIds.remove(id);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only status 500 is retried, each time after 2000 ms. With every attempt failing,
                // retryCount goes from 0 to 5 across six requests, about 10 seconds of delays in
                // all, and the call with 6 stops. Other failures are only logged.
                if (statusCode == 500) {
                    Log.e(TAG, "Server Error 500: Retrying upload for id: " + id);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        uploadWithRetry(id, uploadMode, retryCount + 1);
                    }, 2000);
                } else {
                    Log.e(TAG, "Upload failed: " + (responseBody != null ? new String(responseBody) : "Unknown error"));
                }
                // The id is released right after the retry is scheduled, so when the delayed call
                // checks uploadingIds two seconds later the id is free, unless another request has
                // claimed it meanwhile.
                uploadingIds.remove(id);
            }
        });
    }

    /**
     * Ends an id's upload without a server request: it marks the photo uploaded, deletes its
     * upload_number row and sends the uploaded broadcast, so listeners react as they would to a
     * real success.
     */
    private void removeUploadRecord(int id) {
        // 사진을 업로드 완료(1)로 업데이트.
        PhotoDBHandler dbHandler = new PhotoDBHandler(getApplicationContext());
        dbHandler.update(id, 1);
        UploadDBHelper helper = new UploadDBHelper(getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        int deletedRows = db.delete("upload_number", "number = ?", new String[]{String.valueOf(id)});

        db.close();

        // 업로드 완료 브로드캐스트 전송
        Intent intent = new Intent(Constants.BROADCAST_ACTION_UPLOADED);
        intent.putExtra("id", id);
        sendBroadcast(intent);
        Log.d(TAG, "removeUploadRecord: " + deletedRows + " rows deleted for id: " + id);
    }

    /**
     * Makes a single upload attempt for one photo. It does not touch uploadingIds and does not
     * retry. When the server answers not ok, it deletes the id's upload_number row.
     */
    public void upload(int id, String uploadMode)
    {
        Log.d("photo upload result", "upload start ------------------");
        Log.i("photo upload : ", String.valueOf(id));
        Log.i("photo upload : ", uploadMode);
        Photo p = Photo.get(getApplicationContext(), id);
        if (p == null) return;

        String thumb = p.getThumb();
        RequestParams params = new RequestParams();
        try {
            // The File constructor does not check that the path exists, so a missing thumbnail
            // surfaces as FileNotFoundException from put, and the method then returns without
            // logging.
            File file = new File(thumb);
            params.put("photo", file);
        } catch(FileNotFoundException exception) {
            return;
        }

        params.put("id", String.valueOf(id));
        params.put("constnm", p.getConstnm());
        params.put("memo", p.getMemo());
        params.put("gongjong", p.getGongjong());
        params.put("date", p.getDate());
        params.put("path_origin", p.getOrigin());
        params.put("path_thumb", p.getThumb());
        params.put("location", p.getLocation());
        params.put("upload_mode", uploadMode);
        params.put("subfolder", p.getSubfolder());

        MySharedPreferences pref = MySharedPreferences.getPref();
        final String mobile = pref.getValue("mobile", "");
        final String authtoken = pref.getValue("authtoken", "");

        params.put("mobile", mobile);
        params.put("authtoken", authtoken);

        // As in uploadWithRetry, an empty number means no request is sent, after all parameters
        // have already been built.
        if (mobile.isEmpty()) {
            return;
        }

        String url = getApplicationContext().getString(R.string.url_photo_upload_notsync) + "?mobile=" + mobile;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                String res = new String(response);
                Parser p = new Parser(res);
                // As above, the server's "id" field picks the photo that is marked uploaded or
                // whose row is deleted.
                int id = Integer.parseInt(p.getDataValue("id").toString());

                if( p.getOk() ) {
                    Log.d("photo upload result 2>", res);
                    // 성공일 때
                    Photo.update(getApplicationContext(), id, 1);
                    Intent intent = new Intent();
                    intent.setAction(Constants.BROADCAST_ACTION_UPLOADED);
                    intent.putExtra("id", id);
                    sendBroadcast(intent);
                } else {
                    // 실패일 때, 서버에서 실패값을 받으면
                    Log.d("gongmu-gongmu-failed", res + " (number : " + id + ")");

                    // sqlite에서 실패 항목 삭제.
                    UploadDBHelper helper = new UploadDBHelper(getApplicationContext());
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // Deleting the row means a later upload request for this id finds no record
                    // and inserts it again.
                    db.delete("upload_number", "number = ?", new String[] {id+""});
                    db.close();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure without a body is not logged, and nothing is retried or released.
                if( responseBody != null ) Log.d("photo upload result err", new String(responseBody, 0, responseBody.length));
            }
        });
    }
}
