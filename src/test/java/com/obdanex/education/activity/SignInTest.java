/*
 * Checks what happens when the sign-in page calls into the login screen's script interface. Each
 * login, otherLogin and register call stores the mobile and token, answers the page with a signed
 * script result and posts the push registration id to the useragent endpoint. It then either opens
 * the main screen or loads the profile page. welcome2 routes by the answer's code and by whether
 * its token matches the stored one, while url and myInfo open their screens. setUp lets the screen
 * settle before writing regId, so the form must carry "reg-1".
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The sign-in page's calls into FirstActivity.JsApi.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Base that the loaded page urls are compared against.
     */
    private static final String PORTAL = "https://www.portal.example/";

    private MockWebServer server;
    private FirstActivity activity;
    private WebView webView;
    /**
     * The "UserDatabase" preferences in which the screen keeps mobile, tk, regId and the saved
     * cookie.
     */
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        user = app.getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
        activity = Robolectric.buildActivity(FirstActivity.class, new Intent().putExtra("tag", "2")).setup().get();
        // Drained before regId is written, so any id stored during start-up is overwritten by
        // "reg-1", the value the useragent form is checked for.
        TestSupport.idle();
        user.edit().putString("regId", "reg-1").commit();
        webView = activity.findViewById(R.id.webview);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when the screen started nothing, which the profile-page cases assert.
        return next == null ? null : next.getComponent().getClassName();
    }

    private void assertSignedIn(String mobile, String tk) throws Exception {
        assertEquals(mobile, user.getString("mobile", null));
        assertEquals(tk, user.getString("tk", null));
        // The token must be written twice, to "tk" in UserDatabase and to "token" in the "user"
        // preferences, which RoomScreensTest's chapter request signs with.
        assertEquals(tk, RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("token", null));

        // The answer sent back to the page is the argument of the last evaluated script; code
        // 80001 with res 1 marks a successful sign-in.
        JSONObject answer = TestSupport.lastScriptArgument(webView);
        JSONObject data = answer.getJSONObject("data");
        assertEquals(80001, answer.getInt("code"));
        assertEquals(1, data.getInt("res"));
        assertEquals(tk, data.getString("tk"));
        // Same signing scheme as the chapter request: for tk-a at time t the hashed text is
        // "res=1&time=t&tk=tk-a&partner_key=YOUR_PARTNER_KEY".
        assertEquals(TestSupport.md5("res=1&time=" + data.getString("time") + "&tk=" + tk
                + "&partner_key=YOUR_PARTNER_KEY"), answer.getString("sign"));

        // takeRequest blocks until a request arrives, so this also waits for the background post
        // of the registration id.
        RecordedRequest useragent = server.takeRequest();
        assertEquals("/Mobile/Member/useragent", useragent.getPath());
        assertEquals("POST", useragent.getMethod());
        String form = useragent.getBody().readUtf8();
        // The form is passed as the message so that a failing check shows the whole body.
        assertTrue(form, form.contains("registrationID=reg-1") && form.contains("tk=" + tk));
    }

    @Test
    public void loginWithCompleteProfileOpensTheMainScreen() throws Exception {
        // The useragent answer is queued first because the login call posts to that endpoint
        // during sign-in.
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        // is_wanshan true leads to the main screen; false keeps the login screen and loads the
        // profile page.
        TestSupport.dsCall(webView, "login", "{\"code\":1,\"data\":{\"mobile\":\"13800000001\",\"tk\":\"tk-a\",\"is_wanshan\":true}}");

        assertSignedIn("13800000001", "tk-a");
        assertEquals(NavigationActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithIncompleteProfileLoadsMyInfo() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        TestSupport.dsCall(webView, "login", "{\"code\":1,\"data\":{\"mobile\":\"13800000002\",\"tk\":\"tk-b\",\"is_wanshan\":false}}");

        assertSignedIn("13800000002", "tk-b");
        assertNull(nextScreen());
        assertEquals(PORTAL + "Mobile/Member/myInfo.html", loaded());
    }

    @Test
    public void otherLoginSignsInLikeLogin() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        TestSupport.dsCall(webView, "otherLogin", "{\"code\":1,\"data\":{\"mobile\":\"15800000003\",\"tk\":\"tk-c\",\"is_wanshan\":true}}");
        assertSignedIn("15800000003", "tk-c");
        assertEquals(NavigationActivity.class.getName(), nextScreen());

        // A 500 from the useragent endpoint must not stop the sign-in: the values are still stored
        // and the profile page still loads.
        server.enqueue(new MockResponse().setResponseCode(500));
        TestSupport.dsCall(webView, "otherLogin", "{\"code\":1,\"data\":{\"mobile\":\"15800000004\",\"tk\":\"tk-d\",\"is_wanshan\":false}}");
        assertSignedIn("15800000004", "tk-d");
        assertEquals(PORTAL + "Mobile/Member/myInfo.html", loaded());
    }

    @Test
    public void registerSignsInAndAlwaysLoadsMyInfo() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        // is_wanshan is true here, yet register must still load the profile page and start no
        // screen.
        TestSupport.dsCall(webView, "register", "{\"code\":1,\"data\":{\"mobile\":\"18800000005\",\"tk\":\"tk-e\",\"is_wanshan\":true}}");

        assertSignedIn("18800000005", "tk-e");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());
        assertEquals(PORTAL + "Mobile/Member/myInfo.html", loaded());
    }

    @Test
    public void welcome2RoutesByCodeAndStoredToken() throws Exception {
        String login = PORTAL + "index.php/Mobile/Member/login.html";
        // Resetting to about:blank before each call means a matching url proves that this call
        // loaded the login page, not an earlier one.
        webView.loadUrl("about:blank");
        // Code 0 goes to the login page with no toast; codes 2 and 3 go there too, each with its
        // own toast.
        TestSupport.dsCall(webView, "welcome2", "{\"code\":0}");
        assertEquals(login, loaded());

        webView.loadUrl("about:blank");
        TestSupport.dsCall(webView, "welcome2", "{\"code\":2}");
        assertEquals(login, loaded());
        assertEquals("您的账号被锁定，如有疑问，请联系客服", ShadowToast.getTextOfLatestToast());

        webView.loadUrl("about:blank");
        TestSupport.dsCall(webView, "welcome2", "{\"code\":3}");
        assertEquals(login, loaded());
        assertEquals("您的会员已被删除,原因请咨询管理员", ShadowToast.getTextOfLatestToast());

        // From here a code of 1 only counts when data.tk equals the stored tk; "tk-other" falls
        // back to the login page and starts nothing.
        user.edit().putString("tk", "tk-stored").commit();
        webView.loadUrl("about:blank");
        TestSupport.dsCall(webView, "welcome2", "{\"code\":1,\"data\":{\"tk\":\"tk-other\",\"is_wanshan\":true}}");
        assertEquals(login, loaded());
        assertNull(nextScreen());

        // With the token matching, is_wanshan then picks between the profile page and the main
        // screen, as it does for login.
        TestSupport.dsCall(webView, "welcome2", "{\"code\":1,\"data\":{\"tk\":\"tk-stored\",\"is_wanshan\":false}}");
        assertEquals(PORTAL + "Mobile/Member/myInfo.html", loaded());

        TestSupport.dsCall(webView, "welcome2", "{\"code\":1,\"data\":{\"tk\":\"tk-stored\",\"is_wanshan\":true}}");
        assertEquals(NavigationActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myInfoAndUrlOpenTheirScreens() throws Exception {
        // The argument is a JSON string, so the url arrives quoted.
        TestSupport.dsCall(webView, "url", "\"https://www.portal.example/detail/7.html\"");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.portal.example/detail/7.html", detail.getStringExtra("url"));
        // Opening the detail screen leaves the login screen open, whereas myInfo finishes it.
        assertFalse(activity.isFinishing());

        TestSupport.dsCall(webView, "myInfo", "{}");
        assertEquals(NavigationActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }
}
