/*
 * Robolectric tests of two screens. WebViewActivity loads the URL from its "url" extra, shows
 * popup windows in its own layout and closes only after one fixed JavaScript alert is confirmed.
 * YoutubeActivity plays a bundled raw video when its play button is tapped.
 */
package kr.co.mitetia.photoapp;

import static kr.co.mitetia.photoapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import kr.co.mitetia.photoapp.intro.YoutubeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = newProcess();
    }

    @Test
    public void webPageLoadsUrlAndOnlyFixedAlertsClose() throws Exception {
        String url = "http://localhost/member/convert";
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", url)).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // onCreateWindow returns true and fills the transport with a new WebView, which is
        // attached to the same parent as the page.
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertSame(web.getParent(), transport.getWebView().getParent()); // the popup shows in the page's layout

        // An ordinary alert is left to the page (false), so no dialog is shown.
        assertFalse(chrome.onJsAlert(web, url, "저장되었습니다.", new JsResult(r -> {})));
        assertNull(ShadowDialog.getLatestDialog());
        // Only the conversion-complete message is handled. It opens a dialog whose positive button
        // finishes the activity after the looper runs.
        assertTrue(chrome.onJsAlert(web, url, "전환신청이 완료되었습니다. 로그아웃 후 로그인 해주세요.", new JsResult(r -> {})));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void introVideoPlaysRawVideoOnTap() throws Exception {
        YoutubeActivity a = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        VideoView video = a.findViewById(R.id.videoView);
        ShadowVideoView sv = shadowOf(video);
        // The video URI names a resource by its number; the next lines check that this number is
        // the raw intro_video resource.
        assertEquals("android.resource://kr.co.mitetia.photoapp/2131689472", sv.getVideoURIString());
        Resources res = app.getResources();
        assertEquals("raw/intro_video", res.getResourceTypeName(2131689472) + "/" + res.getResourceEntryName(2131689472));
        assertFalse(video.isPlaying());
        a.findViewById(R.id.btn_play).performClick();
        // Tapping play hides the button and starts playback.
        assertEquals(View.GONE, a.findViewById(R.id.btn_play).getVisibility());
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        assertTrue(video.isPlaying());
    }
}
