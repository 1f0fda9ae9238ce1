/*
 * Wraps AsyncHttpClient for one-shot GET and POST calls whose response bodies are handed as
 * strings to a single HttpHelperListener. The listener field is read when each callback runs, so
 * it must be set before the response arrives; with none set the body is dropped.
 */
package kr.co.mitetia.photoapp.common.helper;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpHelper {
    /**
     * Shared by every request this instance makes.
     */
    HttpHelperListener httpHelperListener;

    public HttpHelper(){
    }

    public void setHttpHelperListener(HttpHelperListener l){
        httpHelperListener = l;
    }

    public void get(String url){
        // A fresh client per request, with the same timeout and retry settings in get and post.
        AsyncHttpClient c = new AsyncHttpClient();
        c.setTimeout(15);
        c.setMaxRetriesAndTimeout(10, 15);


        c.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBytes) {
                // Bytes are decoded with the platform default charset.
                String body = new String(responseBytes);
                 if(httpHelperListener!=null) {
                     httpHelperListener.onSuccess(body);
                 }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {
                // no response body on timeouts or connection errors
                String body = errorResponse != null ? new String(errorResponse) : "";
                Log.d("http helper", body);

                if(httpHelperListener!=null) {
                    httpHelperListener.onFailure(body);
                }


            }
        });
    }
    /**
     * Sends rp as the form body; callbacks behave as in get, with failures logged and reported as
     * an empty string when no body came back.
     */
    public void post(String url, RequestParams rp) {
        AsyncHttpClient c = new AsyncHttpClient();
        c.setTimeout(15);
        c.setMaxRetriesAndTimeout(10, 15);

        c.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBytes) {
                String body = new String(responseBytes);
                if(httpHelperListener!=null) {
                    httpHelperListener.onSuccess(body);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorBytes, Throwable e) {
                // no response body on timeouts or connection errors
                String body = errorBytes != null ? new String(errorBytes) : "";
                Log.d("http helper", body);
                if (httpHelperListener != null) {
                    httpHelperListener.onFailure(body);
                }
            }
        });
    }


    /**
     * Both methods receive the decoded body; onFailure may receive "".
     */
    public interface HttpHelperListener{
        void onSuccess(String msg);
        void onFailure(String msg);
    }

}
