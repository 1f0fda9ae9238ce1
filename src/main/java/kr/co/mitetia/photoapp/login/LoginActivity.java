/*
 * Checks that both fields are filled, then runs a LoginRequest whose callbacks land back here. On
 * success it saves the autologin choice and replaces this screen with StartActivity. On failure it
 * either goes to signup or shows the message. The toolbar progress bar shows from the click until
 * either callback.
 */
package kr.co.mitetia.photoapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hasung.jarproject2.MySharedPreferences;

import kr.co.mitetia.photoapp.MemberSingupCheckMemberActivity;
import kr.co.mitetia.photoapp.R;
import kr.co.mitetia.photoapp.StartActivity;
import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.Util;

/**
 * Login with mobile and password. An unknown mobile (code 101) goes on to SignupActivity with the
 * typed number; the links open member signup and password finding.
 */
public class LoginActivity extends AppCompatActivity implements LoginRequest.LoginListener, View.OnClickListener {

    ProgressBar bar;
    EditText mobileEdit;
    CheckBox autologinCheck;
    MySharedPreferences prefs;
    LoginRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Util.setStatusBarColor(this, R.color.color_d54404);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("로그인");
        bar = (ProgressBar) findViewById(R.id.toolbar_progress);

        prefs = MySharedPreferences.init(this, Constants.PREF_NAME);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        // Prefilled with the number stored by the last successful login, and empty the first time.
        mobileEdit.setText(prefs.getValue("mobile", ""));
        autologinCheck = (CheckBox) findViewById(R.id.login_autologin);
        autologinCheck.setChecked(prefs.getValue(Constants.PREF_PROP_AUTOLOGIN, false));

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_goto_signup).setOnClickListener(this);
        findViewById(R.id.btn_find_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            View contentView = findViewById(android.R.id.content);
            // An empty result ends the click; the password is only checked once a mobile is
            // present.
            String mobile = Util.ifEmptySetRequest(this, contentView, R.id.mobile, "휴대폰번호를 입력해주세요.");
            if (mobile.isEmpty()) return;
            String password = Util.ifEmptySetRequest(this, contentView, R.id.password, "비밀번호를 입력해주세요.");
            if (password.isEmpty()) return;

            bar.setVisibility(View.VISIBLE);
            // A new request is made per press. loginFailed reads its code, so this field must
            // point at the request whose answer arrives.
            request = new LoginRequest(this);
            request.activityCallback = this;
            request.start(getString(R.string.url_login_nosync), mobile, password);
        } else if (v.getId() == R.id.btn_goto_signup) {
            startActivity(new Intent(this, MemberSingupCheckMemberActivity.class));
        } else if (v.getId() == R.id.btn_find_password) {
            startActivityForResult(new Intent(this, SignupCheckMobileActivity.class), Constants.REQCODE_FIND_IDPASS);
        }
    }

    @Override
    public void loginCompleted() {
        bar.setVisibility(View.INVISIBLE);
        // The autologin choice is stored only after a successful login, never on failure.
        prefs.put(Constants.PREF_PROP_AUTOLOGIN, autologinCheck.isChecked());
        startActivity(new Intent(this, StartActivity.class));
        // finish keeps back from returning to the login form.
        finish();
    }

    @Override
    public void loginFailed(String message) {
        bar.setVisibility(View.INVISIBLE);
        // LoginRequest sets the code only when the server answers. After a network failure it
        // stays at its initial 0, so only a server answer with code 101 sends the user to signup.
        if (request.getCode() == Constants.LOGIN_CLOUDUSER_NOT_FOUND) {
            Intent intent = new Intent(this, SignupActivity.class);
            // The trimmed number is passed so signup starts with it; no toast is shown on this
            // path.
            intent.putExtra("mobile", mobileEdit.getText().toString().trim());
            startActivity(intent);
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
