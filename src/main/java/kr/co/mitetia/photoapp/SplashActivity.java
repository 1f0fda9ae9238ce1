/*
 * Launch screen that checks network access, then either signs in automatically or moves on after
 * one second to the intro or login screen. The intro-passed preference chooses the window styling
 * and, without auto-login, the next screen. When auto-login is on, LoginRequest reports back
 * through loginCompleted or loginFailed. When connected, it also clears the upload_number table.
 * With no connection, a dialog's button closes the activity and onCreate returns before that table
 * is cleared.
 */
package kr.co.mitetia.photoapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hasung.jarproject2.MySharedPreferences;

import kr.co.mitetia.photoapp.DB.UploadDBHelper;
import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.Util;
import kr.co.mitetia.photoapp.login.LoginActivity;
import kr.co.mitetia.photoapp.login.LoginRequest;

public class SplashActivity extends AppCompatActivity implements LoginRequest.LoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MySharedPreferences prefs = MySharedPreferences.init(this, Constants.PREF_NAME);
        boolean intro = prefs.getValue(Constants.PREF_INTRO_PASSED, false);

        // Before the intro has been passed, the navigation and status bars are hidden, with sticky
        // immersive mode added from KitKat on.
        if ( intro ) {
            Util.setStatusBarColor(this, R.color.color_statusbar);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }

        // 네트워크 연결 확인
        int connStatus = Util.isNetworkConnected(this);

        // 네트워크 연결 상태가 아닌 경우
        if ( connStatus == Util.NETWORK_DISCONNECTED ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_network_disabled_message)
                    .setCancelable(true)
                    .setTitle(R.string.dialog_network_disabled_title);
            builder.setCancelable(false)
                    .setNeutralButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            // Returning here skips the table cleanup at the end of onCreate.
            return;

        } else {
            // bar is assigned only in this connected branch. The login callbacks that use it can
            // only be reached from here.
            bar = (ProgressBar)findViewById(R.id.bar_splash);

            Boolean autologin = prefs.getValue(Constants.PREF_PROP_AUTOLOGIN, false);


            if(autologin){
                bar.setVisibility(View.VISIBLE);
                LoginRequest req = new LoginRequest(this);
                String url = getResources().getString(R.string.url_login_nosync);
                // Registering this activity as the callback routes the login result to
                // loginCompleted or loginFailed.
                req.activityCallback = this;
                req.start(url, prefs.getValue("mobile", ""), prefs.getValue("password", ""));
            }else{
                // Without auto-login, a one-second delay leads to IntroActivity if the intro flag
                // is false, or to LoginActivity otherwise.
                if(!intro){
                    // 기본 1초 후에 인트로 액티비티를 실행

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);

                }
            }
        }

        // The upload_number table is emptied right after the branch above has started, without
        // waiting for the login to finish.
        UploadDBHelper helper = new UploadDBHelper(getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        db.delete("upload_number", null, null);

        db.close();
        helper.close();
        Log.i("splash activity", "upload_number 임시db 삭제");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings item is consumed and nothing else happens.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    ProgressBar bar;

    @Override
    public void loginCompleted() {
        bar.setVisibility(View.GONE);

        // On success the app moves to StartActivity, and finish() keeps the splash screen out of
        // the back stack.
        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    public void loginFailed(String message) {
        // On failure the message is shown as a toast and the user is sent to LoginActivity.
        bar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);

        finish();
    }
}
