/*
 * First step of signup: the user enters a business number and it is posted as "officeno" to the
 * member check URL. When the response's "ok" is false MemberSignupUserActivity opens, when it is
 * true MemberSignupCompanyActivity opens, each given the number as the "businessNumber" extra and
 * started with request code 1000. If the started screen finishes with result 1000,
 * onActivityResult closes this screen too, so the user returns past the whole signup flow.
 */
package kr.co.mitetia.photoapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;

import kr.co.mitetia.photoapp.common.Util;
import kr.co.mitetia.photoapp.common.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberSingupCheckMemberActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_check);
        setupView();
    }

    /**
     * 툴바(액션바) Setting
     */
    private void setupToolbar() {
        Util.setStatusBarColor(this, R.color.black);

        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        // The back arrow closes the screen without a result.
        tv.setText("가입여부 확인");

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

        // Setup toolbar.
        setupToolbar();

        // EditText
        final EditText businessNumberET = (EditText) findViewById(R.id.editTextBusinessNumber);

        // Button
        Button b = (Button)findViewById(R.id.nextBtn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 사업자번호를 얻어서 가입여부를 확인한다.
                String tenantNo = businessNumberET.getText().toString().trim();
                checkMembership(tenantNo);
            }
        });
    }

    /**
     * 가입여부를 확인한다.
     */
    private void checkMembership(final String businessNumber) {
        RequestParams params = new RequestParams();
        params.add("officeno", businessNumber);

        HttpHelper hh = new HttpHelper();
        hh.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
            @Override
            public void onSuccess(String data) {
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                    Intent intent;
                    // A missing or non-boolean "ok" throws JSONException; the catch only prints
                    // the trace and no screen opens.
                    if(json.getBoolean("ok") == false) {
                        intent = new Intent(MemberSingupCheckMemberActivity.this, MemberSignupUserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("businessNumber",businessNumber);
                        intent.putExtras(bundle);
                        // Request code 1000 is matched in onActivityResult below.
                        startActivityForResult(intent, 1000);
                    } else {
                        intent = new Intent(MemberSingupCheckMemberActivity.this, MemberSignupCompanyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("businessNumber",businessNumber);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String data) {
            }
        });
        hh.post(getString(R.string.url_check_member), params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1000; leaving a signup screen with its back arrow gives no 1000, so
        // this screen stays open for another try.
        if(requestCode == 1000 &&  resultCode == 1000) {
            finish();
        }
    }

}
