/*
 * Shows the page named by the "url" extra in a WebView with JavaScript and multiple windows
 * enabled, with a progress bar visible from page start to page finish. The cache and history are
 * cleared on every resume and on destroy. Pages that open a window get a second WebView, set up
 * the same way and stacked in the same parent. Alerts with any of four fixed messages show a
 * native dialog whose button finishes the activity, and window.close also finishes it.
 */
package kr.co.mitetia.photoapp;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Null until setupView runs in onCreate, which is why clearCache checks it.
     */
    private WebView  webview = null;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        this.setupView();

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and the WebView stays blank.
        if ( extras != null ) {
            String url = extras.getString("url");
            Log.d( getLocalClassName(), url );
            webview.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        // Also runs on the first resume, right after onCreate has started loading the url.
        clearCache();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        clearCache();
        super.onDestroy();
    }

    private void clearCache() {
        if ( webview == null ) return;

        // true also deletes the disk cache files, not just the in-memory cache.
        webview.clearCache(true);
        webview.clearHistory();
    }


    private void setupView() {
        this.webview = this.setupWebView(findViewById(R.id.webview));

        this.progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Shared by the main view and every popup so they get identical settings and clients; returns
     * the same instance it was given.
     */
    private WebView setupWebView(final WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With multiple windows supported, window.open from the page goes to onCreateWindow
        // instead of replacing the current page.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        return webView;
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(progressBar != null) { // 웹뷰 로딩 완료시
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(progressBar != null) { // 웹뷰 로딩 시작시
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * The popup gets the same settings and clients and is shown over the page in this
         * activity's layout. Its page events therefore also toggle this activity's progress bar,
         * and its alerts and window.close act on this activity.
         */
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(view.getContext());
            // The new view is then added to the parent of the main webview, not of the requesting
            // view, so it sits over the main page.
            newWebView = setupWebView(newWebView);
            ((ViewGroup) webview.getParent()).addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            // Handing the new view through the transport and sending the message is what makes the
            // requested page load into it; returning true reports the window as created.
            resultMsg.sendToTarget();
            return true;
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.e("onJsConfirm", "onJsConfirm");
            return super.onJsConfirm(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Log.e("onJsPrompt", "onJsPrompt");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            Log.e("onJsAlert", "onJsAlert");
            // The page's alert() returns as soon as this runs, before any native dialog is
            // dismissed.
            result.confirm();
            String contents = "기업회원 등록을 요청하였습니다.";
            String contents_re = "전환신청이 완료되었습니다. 로그아웃 후 로그인 해주세요.";
            String contents_er = "전환신청중 오류가 발생했습니다. 고객센터에 문의 바랍니다.";
            String contents_err = "로딩시 오류가 발생했습니다. 다시 시도해주세요.";
            // A message containing none of the four texts falls back to the default handling; one
            // containing any of them gets the dialog below.
            if (!message.contains(contents) && !message.contains(contents_re) && !message.contains(contents_er) && !message.contains(contents_err)) {
                return super.onJsAlert(view, url, message, result);
            } else {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        }

        public void onCloseWindow(WebView window) {
            finish();
            super.onCloseWindow(window);
        }
     }
}
