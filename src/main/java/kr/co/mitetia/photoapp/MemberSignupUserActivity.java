/*
 * Registers a person under a business number handed over in the "businessNumber" extra. The phone
 * certification fragment supplies phoneNumber through its listener. The signup button checks in
 * turn for a certified phone, a business number, a name and the policy switch, stopping with a
 * toast at the first gap, then posts mobile, office number and name to the user signup URL. When
 * the response's "ok" is true the screen sets result 1000 and finishes so the check screen closes
 * too; otherwise it toasts the server's "msg".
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

public class MemberSignupUserActivity extends AppCompatActivity {
    /**
     * Null until the certification fragment calls onCert; the signup handler treats null or blank
     * as not certified.
     */
    public String phoneNumber  = null;
    /**
     * Sent as "officeno"; the business number field only displays it, so typing into that field
     * changes nothing that is submitted.
     */
    private String businessNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_signup_user);

        // 사업자번호 가져옴
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            businessNumber  = extras.getString("businessNumber");
        }
        setupView();
    }

    /**
     * 툴바(액션바) Setting
     */
    private void setupToolbar() {
        Util.setStatusBarColor(this, R.color.black);

        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        tv.setText("회원가입");

        ImageView iv = (ImageView) findViewById(R.id.imageBack);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 화면(UI) Setting
     */
    private void setupView() {
        Util.setStatusBarColor(this, R.color.color_d54404);
        setupToolbar();

        // 이름
        final EditText nameET = (EditText) findViewById(R.id.editTextName);

        // 핸드폰 인증 프래그먼트
        FragmentPhoneCert fpc = new FragmentPhoneCert();
        fpc.setOnCertListener(new FragmentPhoneCert.PhoneCertListener() {
            @Override
            public void onCert(String phoneNumber) {
                // Fills the activity's field, not the parameter of the same name.
                MemberSignupUserActivity.this.phoneNumber = phoneNumber;
            }
        });
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragmentPhoneCertLayout, fpc);
        ft.commit();

        // 회원가입 버튼을 눌렀을 경우.
        Button signupBtn = (Button)findViewById(R.id.signupBtn);
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 핸드폰 인증 여부 확인
                if(phoneNumber == null || phoneNumber.trim().equals("")) {
                    EtcHelper.toast("휴대폰 인증을 완료해주십시오.", getApplicationContext());
                    return;
                }

                // 사업자번호 받았는지 여부 확인
                if(businessNumber == null || businessNumber.trim().equals("")) {
                    EtcHelper.toast("사업자번호를 입력하십시오.", getApplicationContext());
                    return;
                }

                // 이름 입력 여부 확인
                if(nameET.getText().toString().trim().equals("")) {
                    EtcHelper.toast("이름을 입력하십시오.", getApplicationContext());
                    return;
                }

                // 개인정보 보호정책 동의 여부 확인
                if(checkPolicyAgree() == false) {
                    EtcHelper.toast("약관 및 개인정보 정책에 동의해 주십시오.", getApplicationContext());
                    return;
                }

                // 서버에 가입요청 함.
                HttpHelper hh = new HttpHelper();
                hh.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
                    @Override
                    public void onSuccess(String data) {
                        Log.d("가입처리", data);
                        try {
                            JSONObject json = new JSONObject(data);
                            if(json.getBoolean("ok")) {
                                EtcHelper.toast("가입신청이 완료되었습니다.", getApplicationContext());
                                // 1000 matches the code MemberSingupCheckMemberActivity checks
                                // before finishing itself.
                                MemberSignupUserActivity.this.setResult(1000);
                                finish();
                            } else {
                                // getString throws JSONException when "msg" is absent, which lands
                                // in the catch and shows the plain failure toast instead.
                                EtcHelper.toast("가입실패 (" + json.getString("msg") + ")", getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            EtcHelper.toast("가입실패", getApplicationContext());
                        }
                    }
                    @Override
                    public void onFailure(String data) {
                        EtcHelper.toast("가입실패", getApplicationContext());
                    }
                });

                // Params
                RequestParams params = new RequestParams();
                // Values are trimmed the same way the checks above trimmed them.
                params.add("mobile", phoneNumber.trim());
                params.add("officeno", businessNumber.trim());
                params.add("name", nameET.getText().toString().trim());
                hh.post(getString(R.string.url_user_signup), params);
            }
        });

        // 사업자번호 세팅
        EditText bn = (EditText)findViewById(R.id.editTextBusinessNumber);
        // Skips prefilling when no number was passed.
        if(businessNumber != null)
            bn.setText(businessNumber);

        // 약관 보기 버튼을 눌렀을 경우.
       Button b = (Button)findViewById(R.id.buttonViewTerms);
       b.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);
               startActivity(intent);
           }
       });
    }

    /**
     * 개인정보 보호정책에 동의했는지 확인
     */
    private Boolean checkPolicyAgree() {
        // Returns the switch state boxed; the caller's == false unboxes it.
        Switch s = (Switch)findViewById(R.id.switchPolicyAgree);
        if(s.isChecked())
            return true;
        else
            return false;
    }

}
