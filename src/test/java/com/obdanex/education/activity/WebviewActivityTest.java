/*
 * Drives WebviewActivity under Robolectric. Each test builds the activity once, takes its WebView
 * and feeds it page messages through TestSupport.page. It then reads back what the activity did:
 * the URL it loaded, the services and activities it started, the preferences it wrote, the scripts
 * it evaluated and the toasts it showed. setUp has already taken the activity through its whole
 * start-up, so the first page load and the service start are in place before any test body runs.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.service.CustomDownloadService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * WebviewActivity: its start, sign-in data (code 1), WeChat and QQ sign-in (22, 23), the back
 * key, permission results and its refresh broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /**
     * The shared Robolectric application; its shadow records started services, and its preference
     * files are where the activity's sign-in data lands.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private WebviewActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and visible, so the welcome page load and the
        // download service start both happen here, before the test body.
        activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    @Test
    public void startLoadsWelcomeAndStartsTheDownloadService() throws Exception {
        assertEquals("https://app.example/index.php/Mobile/hello/welcome1.html", shadowOf(webView).getLastLoadedUrl());
        // getNextStartedService pops the first queued service intent, which is the one the
        // activity start in setUp queued.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CustomDownloadService.class.getName(), service.getComponent().getClassName());
        // Building the service from the captured intent and delivering one start command shows
        // that it goes into the foreground with a notification.
        Service running = Robolectric.buildService(CustomDownloadService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());

        // A second build in the same application loads the second welcome page, so which page
        // loads depends on state that the first build left behind.
        WebviewActivity again = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        assertEquals("https://app.example/index.php/Mobile/hello/welcome2.html",
                shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl());

        // The refresh broadcast carries the next address in its url extra; idling the main looper
        // delivers it, and the first activity's WebView then loads it.
        app.sendBroadcast(new Intent("com.zbc.jcm.RefrushMessageReceiver").putExtra("url", "https://other.example/a.html"));
        TestSupport.idle();
        assertEquals("https://other.example/a.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void codeOneStoresTheSignInAndAnswersASigned80001() throws Exception {
        // Code 1 carries the mobile and the token, and they end up in two different preference
        // files, UserDatabase and user.
        TestSupport.page(webView, "{\"code\":1,\"data\":{\"mobile\":\"13600000001\",\"tk\":\"tk-w\"}}");
        assertEquals("13600000001", app.getSharedPreferences("UserDatabase", Context.MODE_PRIVATE).getString("mobile", null));
        assertEquals("tk-w", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null));
        // The activity answers the page through a script, and the JSON argument of the last
        // evaluated script is that answer.
        JSONObject answer = TestSupport.lastScriptArgument(webView);
        JSONObject data = answer.getJSONObject("data");
        assertEquals(80001, answer.getInt("code"));
        assertEquals("tk-w", data.getString("tk"));
        // The sign is an MD5 over res, time and tk in that fixed order, followed by the partner
        // key; the activity picks the time, so the test reads it back from the answer rather than
        // fixing it.
        assertEquals(TestSupport.md5("res=1&time=" + data.getString("time") + "&tk=tk-w&partner_key=YOUR_PARTNER_KEY"),
                answer.getString("sign"));
    }

    @Test
    public void codesTwentyTwoAndTwentyThreeStartWeChatAndQqSignIn() throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        // Replacing the iwxapi field with the installed API from TestSupport records every request
        // the activity sends into the list sent.
        TestSupport.setField(activity, "iwxapi", TestSupport.installedWeChat(sent));
        TestSupport.page(webView, "{\"code\":22,\"data\":{}}");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        TestSupport.page(webView, "{\"code\":23,\"data\":{}}");
        // Nothing is installed to serve the code 23 sign-in, so its failure comes back as a toast
        // carrying error code -1.
        assertEquals("errorCode: -1, errorMsg: QQ is not installed, errorDetail: null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAsksThePageFirst() {
        // The back key does not act at once: it evaluates the page's _Native_backListener and
        // decides what to do in the callback.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:_Native_backListener()", shadowOf(webView).getLastEvaluatedJavascript());

        // the page handles it
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        // An answer of true means the page consumed the key, so nothing native happens and no
        // toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        // no answer: back in the page's history
        shadowOf(webView).setCanGoBack(true);
        // An answer of null means the page gave no answer; because the WebView can go back, the
        // activity steps back once in its history.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // the page says leave: the first press only warns (a second within 2 s ends the app)
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The goBack count stays at the 1 left by the null answer, which shows that a false answer
        // never steps back in history.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void deniedPermissionToasts() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(WebviewActivity.CHECKPERMISSIONALL, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        // For CHECKPERMISSIONALL, all permissions granted gives no toast, while one denial among
        // the two is enough to show it.
        activity.onRequestPermissionsResult(WebviewActivity.CHECKPERMISSIONALL, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("此应用需要这些权限!", ShadowToast.getTextOfLatestToast());
    }
}
