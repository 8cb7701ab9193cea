/*
 * Covers sign-in through WeChat and QQ started from the login page. For WeChat, the page's wxLogin
 * call leaves the screen open and the answer arrives through WXEntryActivity. The code is then
 * exchanged at the mock server's access_token endpoint, and the unionid reaches the page through
 * getUnionid. A code delivered by onNewIntent goes to the same exchange, and a failing token
 * service shows its status in a toast. For QQ, the page's qqLogin call sets up a Tencent instance
 * whose session is filled from the activity result, after which the unionid lookup is logged.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * WeChat and QQ sign-in from the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {

    /**
     * TestSupport.server supplies the server the app's calls go to, so the token exchange is
     * recorded here.
     */
    private MockWebServer server;
    private FirstActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        activity = Robolectric.buildActivity(FirstActivity.class, new Intent().putExtra("tag", "2")).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** WeChat's answer to a sign-in request, as WeChat hands it to WXEntryActivity. */
    private static Intent weChatAnswer(Context context, String code) {
        // errCode 0 marks a granted sign-in; the cancelled case below reuses this builder with a
        // null code and an errcode extra.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "198321";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // This content string is both sent as an extra and fed to the checksum extra, so changing
        // one means changing the other.
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        return new Intent(context, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    @Test
    public void weChatAnswerReachesThePageAsUnionid() throws Exception {
        // This only starts the sign-in; the answer comes later through WXEntryActivity.
        TestSupport.dsCall(webView, "wxLogin", "{}");
        assertFalse(activity.isFinishing());

        // Queued before WXEntryActivity starts, because handling its answer sends the token
        // exchange.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"AT\",\"openid\":\"O1\",\"unionid\":\"U-77\"}"));
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                weChatAnswer(RuntimeEnvironment.getApplication(), "CODE-1")).setup().get();
        // The entry screen finishes once it has passed the code on.
        assertTrue(entry.isFinishing());
        TestSupport.idle();

        RecordedRequest token = server.takeRequest();
        assertEquals("POST", token.getMethod());
        assertTrue(token.getPath(), token.getPath().startsWith("/sns/oauth2/access_token?"));
        // The code from the answer goes into the query together with grant_type
        // authorization_code, and the request is a POST.
        assertTrue(token.getPath(), token.getPath().contains("code=CODE-1&grant_type=authorization_code"));
        // The exchange completes in the background, so the test waits until a script calling
        // getUnionid has been evaluated.
        TestSupport.await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("getUnionid"));
        JSONObject unionid = TestSupport.lastScriptArgument(webView);
        // The page receives type "wx" with the unionid from the token answer, not the openid.
        assertEquals("wx", unionid.getString("type"));
        assertEquals("U-77", unionid.getString("unionid"));
    }

    @Test
    public void codeByNewIntentAndFailingTokenServiceToast() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        // A "tag" of "1" with a "code" extra is handled as a WeChat code and sent to the same
        // token exchange.
        activity.onNewIntent(new Intent().putExtra("tag", "1").putExtra("code", "CODE-2"));
        assertTrue(server.takeRequest().getPath().contains("code=CODE-2"));
        // The toast is posted only after the failed response, so the test waits for it; its text
        // must include the status 503.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("503"));

        // a cancelled WeChat answer sends no code on
        Intent cancelled = weChatAnswer(RuntimeEnvironment.getApplication(), null);
        // With this errcode the answer must not reach the token exchange, so the request count
        // stays at the single 503 call.
        cancelled.putExtra("_wxapi_baseresp_errcode", -2);
        Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup();
        TestSupport.idle();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void qqSignInSetsTheSessionAndAsksForTheUnionid() throws Exception {
        TestSupport.dsCall(webView, "qqLogin", "{}");
        // Read by reflection after qqLogin, which must have created the instance; its session
        // starts out invalid.
        Tencent tencent = TestSupport.field(activity, "mTencent");
        assertFalse(tencent.isSessionValid());

        Intent answer = new Intent().putExtra("response",
                "{\"openid\":\"QQ-OPEN-1\",\"access_token\":\"QAT\",\"expires_in\":7776000}");
        // The response JSON carries openid, token and expiry, and a result with this request code
        // must set the session on that same Tencent instance.
        activity.onActivityResult(11101, Activity.RESULT_OK, answer);

        assertTrue(tencent.isSessionValid());
        // The unionid lookup is seen through its log line under the "UnionInfo" tag, which must
        // contain the openid from the response.
        assertNotNull(ShadowLog.getLogsForTag("UnionInfo").stream()
                .filter(log -> log.msg.contains("openid=QQ-OPEN-1")).findFirst().orElse(null));

        // A cancelled result with no data intent must show the cancel toast.
        activity.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
    }
}
