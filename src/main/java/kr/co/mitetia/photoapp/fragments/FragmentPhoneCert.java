/*
 * Phone verification screen: the user enters a mobile number, asks for a code by SMS, then submits
 * the code, and the fragment reports the verified number to its PhoneCertListener. Both requests
 * are form POSTs through HttpHelper whose responses are JSON with a boolean "ok" field. Any edit
 * to the number clears the code field and reports null, so a host holding an earlier verified
 * number loses it as soon as the number changes.
 */
package kr.co.mitetia.photoapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import kr.co.mitetia.photoapp.R;
import kr.co.mitetia.photoapp.common.helper.EtcHelper;
import kr.co.mitetia.photoapp.common.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPhoneCert extends Fragment {
    /**
     * Optional; every call site checks it for null first.
     */
    private PhoneCertListener certListener = null;
    public interface PhoneCertListener{
        void onCert(String phoneNumber);
    }

    public void setOnCertListener(PhoneCertListener certListener){
        this.certListener = certListener;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so setup must come
     * through setters, not constructor parameters.
     */
    public FragmentPhoneCert(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_phone_cert, container, false);
        setupView(v);
        return v;
    }

    private void setupView(View v){
        final Button receiveBtn = (Button) v.findViewById(R.id.receiveBtn);
        final EditText phoneNum = (EditText) v.findViewById(R.id.editTextPhoneNum);
        final EditText certNum = (EditText) v.findViewById(R.id.editTextCertNum);
        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                certNum.setText("");
                if(certListener!=null) {
                    certListener.onCert(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper per click, so each request carries its own listener.
                HttpHelper httpHelper = new HttpHelper();
                httpHelper.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d("http in phone cert",msg);
                        try {
                            JSONObject result = new JSONObject(msg);
                            // A body that is not JSON or lacks "ok" throws JSONException, which is
                            // only printed, so the user sees no toast.
                            if(result.getBoolean("ok")){ //성공
                                // Here v is the clicked button, shadowing the root view; its
                                // context hosts the toast.
                                EtcHelper.toast("인증번호가 발송되었습니다.", v.getContext());
                            }else{
                                EtcHelper.toast("인증번호 발송실패 (" + result.getString("msg") + ")", v.getContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d("http in phone cert",msg);
                        EtcHelper.toast("인증번호 발송실패", v.getContext());
                    }
                });
                RequestParams rp = new RequestParams();
                rp.add("type", "join");
                // Dashes and surrounding spaces are removed, so " 000-1234-5678 " is sent as
                // "00012345678".
                rp.add("mobile", phoneNum.getText().toString().trim().replaceAll("-", ""));
                // getString needs the fragment attached to its activity when the click happens.
                httpHelper.post(getString(R.string.url_sms_cert), rp);
            }
        });


        final Button phoneCertBtn = (Button) v.findViewById(R.id.phoneCertBtn);//인증번호 입력 버튼
        phoneCertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured when the button is pressed; this cleaned value, not the field's later
                // text, is sent and passed to onCert.
                final String mobile = phoneNum.getText().toString().trim().replaceAll("-", "");
                HttpHelper httpHelper = new HttpHelper();
                httpHelper.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
                    @Override
                    public void onSuccess(String msg) {
                        try {
                            JSONObject result = new JSONObject(msg);
                            // Only a true "ok" reports the number; other outcomes toast without
                            // calling onCert, so the host keeps whatever it last received.
                            if(result.getBoolean("ok")){
                                EtcHelper.toast("인증이 완료되었습니다.", v.getContext());
                                if(certListener!=null){
                                    certListener.onCert(mobile);
                                }
                            }else{
                                EtcHelper.toast("인증실패", v.getContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        EtcHelper.toast("인증실패", v.getContext());
                    }
                });
                RequestParams rp = new RequestParams();
                // The code is trimmed but otherwise sent as typed, paired with the same cleaned
                // mobile.
                rp.add("authnum", certNum.getText().toString().trim());
                rp.add("mobile", mobile);
                httpHelper.post(getString(R.string.url_sms_confirm), rp);
            }
        });


    }



}
