/*
 * Handles the sign-up screen, using a mobile number passed in through the launching Intent's
 * "mobile" extra. Leaving a field runs an inline check for it, and leaving the office number field
 * with exactly 10 characters also sends a lookup request whose reply is shown under the field. The
 * sign-up button re-checks the fields in a fixed order, then posts the form to the sign-up URL. On
 * a reply that `Parser` marks ok, it logs in with the same mobile and password through
 * `LoginRequest`, whose callbacks either open `StartActivity` or show the error.
 */
package kr.co.mitetia.photoapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hasung.jarproject2.Parser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import kr.co.mitetia.photoapp.R;
import kr.co.mitetia.photoapp.StartActivity;
import kr.co.mitetia.photoapp.common.Util;

import org.apache.http.Header;

/**
 * Registers itself as the click, focus-change and `LoginRequest.LoginListener` handler, so every
 * UI and login event comes back to the methods below.
 */
public class SignupActivity extends AppCompatActivity
        implements LoginRequest.LoginListener, View.OnClickListener, View.OnFocusChangeListener {

    ProgressBar bar;
    EditText editOfficeno;
    EditText editName;
    EditText editPassword;
    EditText editPassword2;
    TextView nameErrorTV;
    TextView passwordErrorTV, password2ErrorTV;
    /**
     * Read once in `onCreate` and sent both in the sign-up form and to the login; it is null if
     * the Intent lacked the extra.
     */
    String mobile;
    TextView officenameTV;

    boolean okUseridcheck = false, okOfficenocheck = false;
    EditText mobileEdit;
    String myAuthNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        //툴바설정
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("회원가입");
        bar = findViewById(R.id.toolbar_progress);

        ImageView imageBack = findViewById(R.id.imageBack);
        imageBack.setVisibility(View.VISIBLE);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Util.setStatusBarColor(this, R.color.color_d54404);


        officenameTV = (TextView) findViewById(R.id.officename);
        // Read here rather than from an input field, so the sign-up form always sends the number
        // the previous screen supplied.
        mobile = getIntent().getStringExtra("mobile");


        editOfficeno = (EditText) findViewById(R.id.officeno);
        editName = (EditText) findViewById(R.id.name);
        editPassword = (EditText) findViewById(R.id.password);
        editPassword2 = (EditText) findViewById(R.id.password2);
        nameErrorTV = (TextView) findViewById(R.id.name_error);
        passwordErrorTV = (TextView) findViewById(R.id.password_error);
        password2ErrorTV = (TextView) findViewById(R.id.password2_error);

        // Each of the four fields shares the one `onFocusChange` handler, which switches on the
        // view id.
        editOfficeno.setOnFocusChangeListener(this);
        editName.setOnFocusChangeListener(this);
        editPassword.setOnFocusChangeListener(this);
        editPassword2.setOnFocusChangeListener(this);

        findViewById(R.id.btn_view_privacy).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Acts only when a field loses focus (`hasFocus` false) and writes its message into that
     * field's error or info `TextView`, with an empty string meaning valid.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final View contentView = this.findViewById(android.R.id.content);
        switch(v.getId()) {
            case R.id.officeno:
                if (hasFocus == false) {
                    final View inputView = contentView.findViewById(R.id.officeno);
                    String officeno = ((EditText) inputView).getText().toString();

                    // Any length but 10 stops here without a request, so "123456789" (9 chars)
                    // shows the prompt. The text color is not set on this path, so it keeps
                    // whichever color was set last: red after a failed submit, blue after a
                    // lookup.
                    if (officeno.length() != 10) {
                        officenameTV.setText("사업자번호를 입력해주세요.");
                        return;
                    }

                    officenameTV.setText("");

                    // A new client is made for each focus loss; `setMaxRetriesAndTimeout` allows
                    // up to 10 retries.
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(15);
                    client.setMaxRetriesAndTimeout(10, 15);

                    String url = getResources().getString(R.string.url_search_officeno);
                    RequestParams params = new RequestParams();
                    params.add("officeno", officeno);
                    client.get(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Decodes with the platform default charset, and whatever message
                            // `Parser` extracts is shown in blue whether or not the lookup found
                            // an office. A failed request clears the line instead.
                            String responseMe = new String(responseBody);
                            Parser parser = new Parser(responseMe);
                            officenameTV.setText(parser.getMsg());
                            officenameTV.setTextColor(getResources().getColor(R.color.blue));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            officenameTV.setText("");
                        }
                    });
                }
                break;
            case R.id.name:
                if (hasFocus == false) {
                    if (editName.getText().length() == 0) {
                        nameErrorTV.setText("이름을 입력해주세요.");
                    } else {
                        nameErrorTV.setText("");
                    }
                }
                break;

            case R.id.password:
                if (hasFocus == false) {
                    if (editPassword.getText().length() == 0) {
                        passwordErrorTV.setText("비밀번호를 입력해주세요.");
                    } else if (editPassword.getText().length() < 4 ||editPassword.getText().length() > 14) {
                        passwordErrorTV.setText("비밀번호는 4~14자로 입력해주세요.");
                    } else {
                        passwordErrorTV.setText("");
                    }
                }
                break;

            case R.id.password2:
                if (hasFocus == false) {
                    if (editPassword2.getText().length() == 0) {
                        password2ErrorTV.setText("비밀번호를 입력해주세요.");
                    } else if (editPassword2.getText().length() < 4 ||editPassword2.getText().length() > 14) {
                        password2ErrorTV.setText("비밀번호는 4~14자로 입력해주세요.");
                    } else if (!editPassword.getText().toString().equals(editPassword2.getText().toString())){
                        password2ErrorTV.setText("비밀번호값이 같지 않습니다");
                    } else {
                        password2ErrorTV.setText("");
                    }
                }
                break;
        }
    }

    /**
     * The sign-up branch stops at the first failing check and returns, leaving that message
     * visible. Only when every check passes and the privacy box is ticked does it send a request.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_view_privacy) {
            Intent privacyIntent = new Intent(this, PrivacyActivity.class);
            startActivity(privacyIntent);
        } else if (v.getId() == R.id.btn_signup) {
            String officeno = editOfficeno.getText().toString();
            String name = editName.getText().toString();
            String password = editPassword.getText().toString();
            final String password2 = editPassword2.getText().toString();

            // Only a 10-character office number passes. On failure, the red message is cleared by
            // a delayed task two seconds later, even if other text has been written there
            // meanwhile.
            if (!officeno.isEmpty() && officeno.length() == 10) {
                officenameTV.setText("");
            } else {
                officenameTV.setText("10자리를 정확히 입력해주세요");
                officenameTV.setTextColor(getResources().getColor(R.color.red));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        officenameTV.setText("");
                    }
                }, 2000);
                return;
            }

            if (name.isEmpty()) {
                nameErrorTV.setText("이름을 입력해주세요.");
                return;
            } else {
                nameErrorTV.setText("");
            }

            // Unlike the other checks, this one does not return. With password "" and confirmation
            // "abcd", both the "enter password" prompt and the later mismatch message end up shown
            // before the mismatch check returns.
            if (password.isEmpty()) {
                passwordErrorTV.setText("비밀번호를 입력해주세요.");
            } else {
                passwordErrorTV.setText("");
            }

            if (password2.isEmpty()) {
                password2ErrorTV.setText("비밀번호를 입력해주세요.");
                return;
            } else {
                password2ErrorTV.setText("");
            }

            // Case counts here, as in the focus check: "Abcd" and "abcd" do not match.
            if (!password.equals(password2)) {
                password2ErrorTV.setText("비밀번호값이 같지 않습니다");
                return;
            } else {
                password2ErrorTV.setText("");
            }

            // Runs only after the two passwords are known to be equal, so an empty password that
            // reaches here is rejected as shorter than 4.
            if (password.length() < 4 ||password.length() > 14) {
                passwordErrorTV.setText("비밀번호는 4자이상 14자 이하로 입력해주세요.");
                return;
            } else {
                passwordErrorTV.setText("");
            }


            if (password2.length() < 4 ||password2.length() > 14) {
                password2ErrorTV.setText("비밀번호는 4자이상 14자 이하로 입력해주세요.");
                return;
            } else {
                password2ErrorTV.setText("");
            }

            // The agreement box is checked last, after all text fields are valid, and failing it
            // shows a toast instead of an inline message.
            CheckBox privacyCheckbox = (CheckBox) findViewById(R.id.privacyCheckbox);
            if (privacyCheckbox.isChecked() == false) {
                Toast.makeText(this, "약관및 개인정보취급방침에 동의해주세요", Toast.LENGTH_LONG).show();
                return;
            }

            // The progress bar stays visible until the sign-up or login callback hides it.
            bar.setVisibility(View.VISIBLE);
            // Passes 80 and 443 as the client's HTTP and HTTPS ports.
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            client.setTimeout(15);
            client.setMaxRetriesAndTimeout(10, 15);

            String url=getResources().getString(R.string.url_signup);
            RequestParams postParams = new RequestParams();
            // The keys use the bracketed `AddMobileUserForm[...]` names, and the password is sent
            // as entered.
            postParams.add("AddMobileUserForm[officeno]", officeno);
            postParams.add("AddMobileUserForm[mobile]", mobile);
            postParams.add("AddMobileUserForm[name]", name);
            postParams.add("AddMobileUserForm[pass]", password);
            // The anonymous handler captures `password` from this click, and that value is reused
            // for the follow-up login.
            client.post(url, postParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseMe = new String(responseBody);
                    Parser parser = new Parser(responseMe);
                    // An HTTP success can still be a rejection. When `getOk()` is false, the
                    // server's message from `getMsg()` is shown in a toast and the bar is hidden.
                    if (parser.getOk()) {

                        bar.setVisibility(View.VISIBLE);
                        final LoginRequest login = new LoginRequest(SignupActivity.this);
                        String url = getResources().getString(R.string.url_login_nosync);
                        login.activityCallback = SignupActivity.this;

                        // `activityCallback` is assigned before the start is posted, so it is in
                        // place when `start` runs 100 ms later on this thread's looper. `start` is
                        // given the login URL, the Intent's mobile number and the password just
                        // registered.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                login.start(url, mobile, password);
                            }
                        }, 100);
                    } else {
                        bar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), parser.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    bar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), "오류가 발생하였습니다. 다시 시도해주세요", Toast.LENGTH_LONG).show();

                }
            });

        }
    }

    /**
     * Called through `activityCallback` when the automatic login after sign-up fails. The account
     * may already exist at that point, and the user stays on this screen with the error in a
     * toast.
     */
    @Override
    public void loginFailed(String errorMessage) {
        bar.setVisibility(View.GONE);
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens `StartActivity`, then calls `finish()` so that pressing back there does not return to
     * this form.
     */
    @Override
    public void loginCompleted() {
        bar.setVisibility(View.INVISIBLE);

        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }
}
