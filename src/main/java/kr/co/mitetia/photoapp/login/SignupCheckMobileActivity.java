/*
 * Lets a user enter a mobile number, have an authentication code sent to it by SMS, and confirm
 * that code so the server sends a temporary password to the phone. Tapping the send button goes
 * through onClick to sendSms2 after a one-second delay, and a successful reply reveals the code
 * field and confirm button. While the screen is started, mSmsReceiver reads incoming SMS and fills
 * the code field, whose watcher recolours the confirm button once six characters are present. The
 * confirm button runs passwordReset, which posts number and code and closes the screen on success.
 * The two text fields and the progress bar are activity fields that the request callbacks read and
 * change after onCreate has bound them.
 */
package kr.co.mitetia.photoapp.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.example.hasung.jarproject2.Parser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.mitetia.photoapp.R;
import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.Util;
import kr.co.mitetia.photoapp.common.helper.EtcHelper;
import kr.co.mitetia.photoapp.common.helper.HttpHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the View.OnClickListener for both buttons, so one onClick tells them apart by view id.
 */
public class SignupCheckMobileActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Number typed by the user; sendSms2 and passwordReset trim it before sending, and it is also
     * passed on to SignupActivity trimmed.
     */
    EditText mobileEdit;
    /**
     * Code field, filled by hand or by mSmsReceiver; its text drives the confirm button colour and
     * is sent as authnum or smsmsg depending on the request.
     */
    EditText authnumEdit;

    /**
     * Kept as a field because the text watcher and sendSms2 change its background and visibility
     * long after onCreate returns.
     */
    Button btnConfirmAuthnum;

    Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_check_mobile);

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText("가입여부 확인");

        // bar is declared further down but must be bound here, before onClick or any request
        // callback shows or hides it.
        bar = (ProgressBar) findViewById(R.id.toolbar_progress);

        ImageView imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setVisibility(View.VISIBLE);
        // The back arrow only finishes the activity; no request is sent.
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Util.setStatusBarColor(this, R.color.color_d54404);

        mobileEdit = (EditText) findViewById(R.id.mobile);
        authnumEdit = (EditText) findViewById(R.id.edittext_authnum);

        btnConfirmAuthnum = (Button) findViewById(R.id.btn_confirm_authnum);
        // Both buttons share the activity's onClick, which dispatches on their ids.
        btnConfirmAuthnum.setOnClickListener(this);

        Button btnSendAuthnum = (Button) findViewById(R.id.btn_send_authnum);
        btnSendAuthnum.setOnClickListener(this);

        // Starts empty, so pressing send before typing stops at the empty-number check in onClick.
        mobileEdit.setText("");

        // mSmsReceiver hears the SMS only once this is granted; refused, the number is typed.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECEIVE_SMS"}, 16);


        authnumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fewer than six characters gives the dark gray background, six or more the blue
                // one: "12345" stays gray, "123456" turns blue. Only the look changes; the button
                // stays clickable, and passwordReset itself checks only for an empty code.
                if (s.toString().isEmpty() || s.toString().length() < 6) {
                    btnConfirmAuthnum.setBackgroundResource(R.drawable.btn_round_darkgray);
                } else {
                    btnConfirmAuthnum.setBackgroundResource(R.drawable.btn_blue_round);
                }
            }
        });
    }

    /**
     * Toolbar progress indicator; shown for the delay before the send request and hidden by the
     * delayed runnable and by the callbacks of sendSms2 and checkRegistStatus.
     */
    ProgressBar bar;

    /**
     * 수신된 인증 문자에서 6자리 인증번호를 추출해 입력란에 채운다.
     */
    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver(){

        public void onReceive(Context context, Intent intent) {
            // Checks the action even though the filter registered in onStart admits only this one.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
            {
                abortBroadcast();
                Bundle extras = intent.getExtras();
                // Each pdu is one raw SMS part and is turned into a SmsMessage, but only the first
                // part's body is searched below, so a code carried in a later part of a split
                // message is not found.
                Object[] pdus = (Object[])extras.get("pdus");
                SmsMessage[] messages = new SmsMessage[pdus.length];

                for (int i =0;i<pdus.length;i++)
                    messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);

                String smsContent = messages[0].getMessageBody();



                // Expects optional spaces, the literal [Web발신] line, a newline, then the code in
                // square brackets: for the body "[Web발신]\n[123456] ..." group 1 is "123456". A
                // code of another length, or one without brackets, does not match, and the field
                // is left unchanged.
                String regex = "\\s*\\[Web발신\\]\\s*\n\\s*\\[(\\d{6})\\]\\s*.*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(smsContent);


                // find is used, so any text before the pattern is allowed; only the first match is
                // taken.
                if (matcher.find()) {
                    String authNum = matcher.group(1);
                    // A receiver registered without a handler runs onReceive on the main thread,
                    // so the view can be set directly, and the text watcher then turns the confirm
                    // button blue.
                    authnumEdit.setText(authNum);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so codes are picked up only while the screen
        // is visible; the two calls must stay paired, because unregistering a receiver that is not
        // registered throws.
        registerReceiver(mSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mSmsReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_authnum) {
            // An empty number stops here with a toast and moves focus to the field; the soft
            // keyboard is only requested if focus was actually taken.
            if(mobileEdit.getText().toString().isEmpty())
            {
                Toast.makeText(this, "휴대폰번호를 입력해주세요.", Toast.LENGTH_LONG).show();
                if (mobileEdit.requestFocus())
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mobileEdit, InputMethodManager.SHOW_IMPLICIT);
                }

                return;
            }
            // Clears any earlier code before a new one is requested, which also turns the confirm
            // button gray again through the watcher.
            authnumEdit.setText("");
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The bar shows during the one-second delay; the runnable hides it right after
            // sendSms2 starts its asynchronous request, and sendSms2's callbacks hide it again
            // when a reply or failure arrives.
            bar.setVisibility(View.VISIBLE);
            // A Handler built on the main thread runs the posted runnable on that thread, so
            // sendSms2 may touch views.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendSms2();
                    bar.setVisibility(View.INVISIBLE);
                }
            }, 1000);

        } else if (v.getId() == R.id.btn_confirm_authnum) {
            passwordReset();
        }
    }

    /**
     * Asks the server at url_sms_cert to send a code to the number, with type "find". On ok it
     * clears the code field and reveals the code layout and confirm button; when ok is false and
     * msg is "dmobile" or "mobile" it toasts that the number is unregistered and hides them again.
     * Any other false reply changes nothing on screen.
     */
    private void sendSms2() {

        // Same view as mobileEdit; the number is trimmed, as in passwordReset.
        final EditText mobile = (EditText) findViewById(R.id.mobile);

        RequestParams params = new RequestParams();
        params.add("type", "find");
        params.add("mobile", mobile.getText().toString().trim());

        HttpHelper http = new HttpHelper();
        http.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
            @Override
            public void onSuccess(String response) {
                Log.e("sendsms", response);
                bar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject json = new JSONObject(response);
                    // getBoolean and getString throw JSONException when the key is missing or of
                    // the wrong type; that lands in the catch below, which only prints the trace.
                    if (json.getBoolean("ok")) {
                        Toast.makeText(SignupCheckMobileActivity.this, "인증번호가 발송되었습니다.", Toast.LENGTH_LONG).show();
                        authnumEdit.setText("");
                        findViewById(R.id.layout_authnum).setVisibility(View.VISIBLE);
                        btnConfirmAuthnum.setVisibility(View.VISIBLE);
                    } else {

                        if (json.getString("msg").equals("dmobile") || json.getString("msg").equals("mobile")) {
                            Toast.makeText(SignupCheckMobileActivity.this, "등록되지 않은 모바일 번호입니다.", Toast.LENGTH_LONG).show();
                            authnumEdit.setText("");
                            findViewById(R.id.layout_authnum).setVisibility(View.GONE);
                            btnConfirmAuthnum.setVisibility(View.GONE);
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Log.e("sendsms err", response);
                bar.setVisibility(View.INVISIBLE);
            }
        });
        http.post( getString(R.string.url_sms_cert), params );
    }

    /**
     * Confirms the code by posting the trimmed number and the code as typed to url_password_reset.
     * On ok it toasts that a temporary password was sent to the phone and finishes the activity;
     * otherwise it toasts that the code does not match and stays, so the user can retype.
     */
    private void passwordReset() {
        final String mobile = mobileEdit.getText().toString().trim();
        final String authNum = authnumEdit.getText().toString();



        if(mobile.isEmpty())
        {
            Toast.makeText(this, "휴대폰번호를 입력해주세요.", Toast.LENGTH_LONG).show();
            if (mobileEdit.requestFocus())
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mobileEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }

        // An empty code only moves focus to its field and shows no toast, unlike the empty-number
        // case above.
        if(authNum.isEmpty())
        {
            if (authnumEdit.requestFocus())
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(authnumEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }



        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("authnum", authNum);

        HttpHelper http = new HttpHelper();
        http.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
            @Override
            public void onSuccess(String response) {

                Log.e("pw reset", response);

                try {
                    JSONObject json = new JSONObject(response);


                    if(json.getBoolean("ok"))
                    {
                        EtcHelper.toast("임시 비밀번호를 휴대폰으로 전송하였습니다.", getApplicationContext());
                        finish();
                    }
                    else
                    {
                        EtcHelper.toast("인증번호가 일치하지 않습니다.", getApplicationContext());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
            }
        });
        http.post( getString(R.string.url_password_reset), params );

    }

    /**
     * Sends the number and code to url_confirm_authnum by GET and branches on the parsed reply: ok
     * with code MODE_SEND_TEMP_PASS offers a temporary-password dialog, not ok with
     * LOGIN_CLOUDUSER_NOT_FOUND offers sign-up, and any other not-ok reply toasts the server
     * message. An ok reply with another code shows nothing beyond hiding the bar.
     */
    private void checkRegistStatus() {
        final String mobile = mobileEdit.getText().toString();
        final String authNum = authnumEdit.getText().toString();

        if(mobile.isEmpty())
        {
            Toast.makeText(this, "휴대폰번호를 입력해주세요.", Toast.LENGTH_LONG).show();
            if (mobileEdit.requestFocus())
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mobileEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }

        if(authNum.isEmpty())
        {
            if (authnumEdit.requestFocus())
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(authnumEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }

        bar.setVisibility(View.VISIBLE);

        // Arguments: no fix for the no-response exception, port 80 for http and 443 for https;
        // each call builds its own client.
        AsyncHttpClient mHttpclient = new AsyncHttpClient(false, 80, 443);
        mHttpclient.setTimeout(15);
        // Allows up to 10 retries, with the second argument as the pause between them.
        mHttpclient.setMaxRetriesAndTimeout(10, 15);

        RequestParams params = new RequestParams();
        String url = getString(R.string.url_confirm_authnum);

        // 사용자 정보 채크
        params.add("mobile", mobile);
        // The code goes under the name smsmsg here, not authnum as in passwordReset, and checkmode
        // carries MODE_CHECK_MOBILE_IN_LOGINPAGE as text.
        params.add("smsmsg", authNum);
        params.add("checkmode", String.valueOf(Constants.MODE_CHECK_MOBILE_IN_LOGINPAGE));

        mHttpclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                bar.setVisibility(View.INVISIBLE);
                String res = new String(response);

                // The reply text is handed to Parser, whose getOk, getCode and getMsg results
                // choose the branch below.
                Parser parser = new Parser(res);

                if(parser.getOk())
                {
                    if(parser.getCode() == Constants.MODE_SEND_TEMP_PASS)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignupCheckMobileActivity.this);
                        builder.setMessage(parser.getMsg()).setTitle("임시비번");
                        // With cancelable off, the OK or Cancel button is the only way out; OK
                        // starts requestTempPass, Cancel just closes the dialog.
                        builder
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialog_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // 비동기 임시 비번 받기..
                                                requestTempPass();
                                            }
                                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }

                }
                else {
                    if(parser.getCode() == Constants.LOGIN_CLOUDUSER_NOT_FOUND)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignupCheckMobileActivity.this);
                        builder.setMessage("등록되지 않은 번호입니다.\n\n회원가입으로 이동합니다.").setCancelable(true).setTitle(R.string.dialog_regist_title);
                        // The later setCancelable(false) overrides the true set one line earlier,
                        // so the dialog closes only through its button.
                        builder.setCancelable(false).setNeutralButton(R.string.dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        // 회원가입 화면으로 이동
                                        Intent intent = new Intent(SignupCheckMobileActivity.this, SignupActivity.class);
                                        // SignupActivity receives the trimmed number under the
                                        // extra "mobile"; this activity is not finished, so it
                                        // stays below the sign-up screen.
                                        intent.putExtra("mobile", mobileEdit.getText().toString().trim());
                                        startActivity(intent);
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                    else
                    {
                        Toast.makeText(SignupCheckMobileActivity.this, parser.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A transport failure only hides the bar; no message is shown.
                bar.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Reached from the temporary-password dialog in checkRegistStatus; sends the number as typed,
     * ismobile "YES" and the code as smsmsg to url_request_temppass. Whatever the reply, its
     * message is shown in a dialog whose OK finishes the activity; a transport failure only toasts
     * a request to try again.
     */
    private void requestTempPass() {

        final String mobile = mobileEdit.getText().toString();

        AsyncHttpClient mHttpclient = new AsyncHttpClient(false, 80, 443);
        mHttpclient.setTimeout(15);
        mHttpclient.setMaxRetriesAndTimeout(10, 15);

        String url = getResources().getString(R.string.url_request_temppass);

        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("ismobile", "YES");
        params.add("smsmsg", authnumEdit.getText().toString());

        // No progress bar is shown here, so nothing on screen marks the pending request until the
        // dialog or toast appears.
        mHttpclient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response);

                Parser parser = new Parser(res);

                AlertDialog.Builder builder = new AlertDialog.Builder(SignupCheckMobileActivity.this);
                builder.setMessage(parser.getMsg()).setCancelable(true).setTitle("임시비번 받기");
                builder.setCancelable(false).setNeutralButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Toast.makeText(getApplicationContext(), "오류가 발생하였습니다. 다시 시도해주세요", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Checks the number at url_check_mobile with ismobile "YES". Only a reply with ok false leads
     * to UI: the not-found code offers the sign-up screen as checkRegistStatus does, and any other
     * code toasts the server message; an ok reply changes nothing.
     */
    private void sendsms() {
        final String mobile = mobileEdit.getText().toString();

        AsyncHttpClient mHttpclient = new AsyncHttpClient(false, 80, 443);
        mHttpclient.setTimeout(15);
        mHttpclient.setMaxRetriesAndTimeout(10, 15);


        String url = getResources().getString(R.string.url_check_mobile);
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("ismobile", "YES");

        mHttpclient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response);

                Parser parser = new Parser(res);

                // The ok case falls through with no action, so a registered number gives no
                // feedback from this method.
                if (!parser.getOk())
                {
                    if(parser.getCode() == Constants.LOGIN_CLOUDUSER_NOT_FOUND)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignupCheckMobileActivity.this);
                        builder.setMessage("등록되지 않은 모바일 번호입니다.").setCancelable(true).setTitle(R.string.dialog_regist_title);
                        builder.setCancelable(false).setNeutralButton(R.string.dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        // 회원가입 화면으로 이동
                                        Intent intent = new Intent(SignupCheckMobileActivity.this, SignupActivity.class);
                                        intent.putExtra("mobile", mobileEdit.getText().toString().trim());
                                        startActivity(intent);
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                    else
                    {
                        Toast.makeText(SignupCheckMobileActivity.this, parser.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                String res = new String(errorResponse);

                Toast.makeText(getApplicationContext(), "오류가 발생하였습니다. 다시 시도해주세요", Toast.LENGTH_LONG).show();

            }
        });
    }
}
