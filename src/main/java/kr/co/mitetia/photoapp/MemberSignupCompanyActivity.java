/*
 * Collects a business signup form and sends it to the server. The embedded phone certification
 * fragment reports a verified number through its listener into phoneNumber, and until that happens
 * every submit attempt stops with a toast. The signup button runs quick checks, then
 * signupCompany, which asks getSignupParams to validate the whole form and build the request; a
 * null result means a toast was already shown and nothing is sent. On a response whose "ok" is
 * true the screen sets result 1000 and finishes, which MemberSingupCheckMemberActivity takes as
 * its signal to close as well.
 */
package kr.co.mitetia.photoapp;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;

import kr.co.mitetia.photoapp.common.Util;
import kr.co.mitetia.photoapp.common.helper.EtcHelper;
import kr.co.mitetia.photoapp.common.helper.HttpHelper;
import kr.co.mitetia.photoapp.fragments.FragmentPhoneCert;
import kr.co.mitetia.photoapp.login.PrivacyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberSignupCompanyActivity extends AppCompatActivity {
    /**
     * Stays null until the certification fragment calls onCert; null or blank means not certified.
     */
    public String phoneNumber  = null;
    /**
     * Taken from the "businessNumber" extra and used only to prefill the field; the value actually
     * sent is read back from the field, so user edits count.
     */
    private String businessNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_signup_company);

        // 사업자번호 가져옴
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            businessNumber = extras.getString("businessNumber");
        }
        // Must run after businessNumber is read, because setupView copies it into the form.
        setupView();
    }

    /**
     * 툴바(액션바) Setting
     */
    private void setupToolbar() {
        // setupView calls this right after setting its own status bar color, so this black color
        // is the one that stays.
        Util.setStatusBarColor(this, R.color.black);

        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        tv.setText("회원가입");

        ImageView iv = (ImageView) findViewById(R.id.imageBack);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the calling screen gets no 1000 result and stays
                // open.
                finish();
            }
        });
    }

    /**
     * 화면 Setting.
     */
    private void setupView() {
        Util.setStatusBarColor(this, R.color.color_d54404);
        setupToolbar();

        EditText bn = (EditText)findViewById(R.id.editTextBusinessNumber);
        bn.setText(businessNumber);

        FragmentPhoneCert fpc = new FragmentPhoneCert();
        fpc.setOnCertListener(new FragmentPhoneCert.PhoneCertListener() {
            @Override
            public void onCert(String phoneNumber) {
                // Fills the activity's field, not the parameter of the same name.
                MemberSignupCompanyActivity.this.phoneNumber = phoneNumber;
            }
        });
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragmentPhoneCertLayout, fpc);
        ft.commit();

        Button b = (Button)findViewById(R.id.signupBtn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 핸드폰 인증 여부 확인
                if(phoneNumber == null || phoneNumber.trim().equals("")) {
                    EtcHelper.toast("휴대폰 인증을 완료해주십시오.", getApplicationContext());
                    return;
                }

                // 개인정보 보호정책 동의 여부 확인
                Switch s = (Switch)findViewById(R.id.switchPolicyAgree);
                if(! s.isChecked()) {
                    EtcHelper.toast("약관 및 개인정보 정책에 동의해 주십시오.", getApplicationContext());
                    return;
                }

                // Past this point getSignupParams rechecks certification and the switch, then adds
                // the blank and password checks.
                signupCompany();
            }
        });

        b = (Button)findViewById(R.id.buttonViewTerms);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 고객사 가입.
     */
    private void signupCompany() {
        RequestParams params = this.getSignupParams();
        // Null means a check failed and its toast has already been shown.
        if(params == null)
            return;

        HttpHelper hh = new HttpHelper();
        hh.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
            @Override
            public void onSuccess(String data) {
                Log.d("signup company", data);
                try {
                    JSONObject json = new JSONObject(data);
                    // getBoolean throws JSONException if "ok" is missing or not a boolean; the
                    // catch below only prints the trace, so the user sees no message.
                    if(json.getBoolean("ok")) {
                        EtcHelper.toast("가입이 완료되었습니다.", getApplicationContext());
                        // Result code 1000 is the value the check screen's onActivityResult waits
                        // for before finishing itself.
                        MemberSignupCompanyActivity.this.setResult(1000);
                        finish();
                    } else {
                        EtcHelper.toast("가입실패.", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String data) {
            }
        });
        hh.post(getString(R.string.url_master_signup), params);
    }

    /**
     * 가입을 위한 각종 파라미터를 생성한다.
     */
    private RequestParams getSignupParams() {
        // 핸드폰 인증 여부 확인
        if(phoneNumber == null || phoneNumber.trim().equals("")) {
            EtcHelper.toast("휴대폰 인증을 완료해주십시오.", getApplicationContext());
            return null;
        }

        // 각종 폼 EditText를 얻는다.
        EditText editTextBusinessNumber = (EditText)findViewById(R.id.editTextBusinessNumber);
        EditText editTextCompName = (EditText)findViewById(R.id.editTextCompName);
        EditText editTextOwnerName = (EditText)findViewById(R.id.editTextOwnerName);
        EditText editTextName = (EditText)findViewById(R.id.editTextName);
        EditText editTextPassword1 = (EditText)findViewById(R.id.editTextPassword1);
        EditText editTextPassword2 = (EditText)findViewById(R.id.editTextPassword2);

        // 개인정보 보호정책 동의 여부 확인
        Switch s = (Switch)findViewById(R.id.switchPolicyAgree);
        if(! s.isChecked()) {
            EtcHelper.toast("약관 및 개인정보 정책에 동의해 주십시오.", getApplicationContext());
            return null;
        }

        // 채워진지 확인
        if(!(checkEmpty(editTextBusinessNumber.getText().toString()) &&
            checkEmpty(editTextCompName.getText().toString()) &&
            checkEmpty(editTextOwnerName.getText().toString()) &&
            checkEmpty(editTextName.getText().toString()) &&
            checkEmpty(editTextPassword1.getText().toString()) &&
            checkEmpty(editTextPassword2.getText().toString()))
        ) {
            EtcHelper.toast("비어있는 항목이 있습니다.", getApplicationContext());
            return null;
        }

        // 비밀번호 일치 검사
        if(editTextPassword1.getText().toString().equals(editTextPassword2.getText().toString()) == false) {
            EtcHelper.toast("비밀번호가 일치하지 않습니다.", getApplicationContext());
            return null;
        }

        // 파라미터 생성 후 반환
        RequestParams p = new RequestParams();
        p.add("officeno", editTextBusinessNumber.getText().toString().trim());
        p.add("officename", editTextCompName.getText().toString().trim());
        p.add("pre_name", editTextOwnerName.getText().toString().trim());
        // The mobile number comes from the certification callback, not from a form field.
        p.add("mobile", phoneNumber.trim());
        p.add("name", editTextName.getText().toString().trim());
        p.add("password", editTextPassword1.getText().toString().trim());
        p.add("password_repeat", editTextPassword2.getText().toString().trim());
        // Fixed to "Y" because the switch was confirmed checked above.
        p.add("agree", "Y");

        return p;
    }

    /**
     * EditText에 주어진 값이 빈셀인지 확인하는 함수.
     * @return 참이면 값이 채워진 것. 거짓이면 값이 빈셀.
     */
    private Boolean checkEmpty(String str) {
        if (str.trim().equals(""))
            return false;
        return true;
    }

}
