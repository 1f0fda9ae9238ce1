package kr.co.mitetia.photoapp.login;

import android.content.Context;

import com.example.hasung.jarproject2.MySharedPreferences;
import com.example.hasung.jarproject2.Parser;
import com.loopj.android.http.RequestParams;

import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.helper.HttpHelper;

/**
 * Posts mobile and password to the login url. On success the session is stored in the app's
 * preferences, where the other screens read it, and activityCallback hears loginCompleted;
 * otherwise it hears loginFailed with the server's message.
 */
public class LoginRequest {
    public LoginListener activityCallback;
    private Context context;
    private int code;

    public LoginRequest(Context context) {
        this.context = context;
    }

    /**
     * The code of the last answer, e.g. Constants.LOGIN_CLOUDUSER_NOT_FOUND for an unknown mobile.
     */
    public int getCode() {
        return code;
    }

    public void start(String url, final String mobile, final String password) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("password", password);
        params.add("client", Constants.LOGIN_CLIENT);

        HttpHelper hh = new HttpHelper();
        hh.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
            @Override
            public void onSuccess(String body) {
                Parser p = new Parser(body);
                code = p.getCode();
                if (!p.getOk()) {
                    activityCallback.loginFailed(p.getMsg());
                    return;
                }
                MySharedPreferences prefs = MySharedPreferences.init(context, Constants.PREF_NAME);
                prefs.put("mobile", mobile);
                prefs.put("password", password);
                prefs.put("authtoken", String.valueOf(p.getDataValue("authtoken")));
                prefs.put("member_type", String.valueOf(p.getDataValue("member_type")));
                prefs.put("available_size", Integer.parseInt(String.valueOf(p.getDataValue("available_size"))));
                prefs.put("name", String.valueOf(p.getDataValue("name")));
                activityCallback.loginCompleted();
            }

            @Override
            public void onFailure(String body) {
                activityCallback.loginFailed("로그인에 실패하였습니다. 다시 시도해주세요.");
            }
        });
        hh.post(url, params);
    }

    public interface LoginListener {
        void loginCompleted();
        void loginFailed(String message);
    }
}
