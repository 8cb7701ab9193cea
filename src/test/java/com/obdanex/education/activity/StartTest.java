/*
 * Starts the launcher screen in several ways and checks which portal page its web view loads. The
 * "isFirstRun" flag in the "share" preferences chooses between welcome1 and welcome2, and "tag"
 * extras 2 and 3 choose the login and register pages. The tests also check that a cookie saved
 * under "cook" is given back to the portal but not to other hosts, and that a finished page stores
 * its cookies. A title of "404 Not Found" must swap in the bundled error page, and the push
 * registration id must reach regId both at start-up and on broadcast.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import cn.jpush.android.api.JPushInterface;

/**
 * The application and the launcher screen start, and what the launcher screen loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Pages are compared by full url; the login and register paths hang off this base under
     * "Member/".
     */
    private static final String PORTAL = "https://www.portal.example/index.php/Mobile/";

    private final Context app = RuntimeEnvironment.getApplication();

    private WebView launch(Intent intent) {
        Activity activity = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        // Drained so that loads posted after setup are recorded before the url is read.
        TestSupport.idle();
        return activity.findViewById(R.id.webview);
    }

    private String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void launcherLoadsWelcome1OnFirstRunThenWelcome2() {
        // Resolves the launch intent from the manifest, so the test starts the screen the way the
        // launcher would and proves FirstActivity is that entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());

        assertEquals(PORTAL + "hello/welcome1.html", loaded(launch(launch)));
        // The first launch clears the flag, which reads as true when absent, so a second launch of
        // the same intent must load welcome2.
        assertFalse(app.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));

        assertEquals(PORTAL + "hello/welcome2.html", loaded(launch(launch)));
    }

    @Test
    public void laterRunSyncsTheSavedCookieBeforeWelcome2() {
        app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // The saved string holds two pairs, and both must come back from the cookie manager, so
        // each is checked separately.
        app.getSharedPreferences("UserDatabase", Context.MODE_PRIVATE).edit().putString("cook", "sid=42; lang=zh").commit();

        WebView webView = launch(new Intent());
        assertEquals(PORTAL + "hello/welcome2.html", loaded(webView));
        String cookie = CookieManager.getInstance().getCookie(PORTAL + "hello/welcome2.html");
        assertTrue(cookie, cookie.contains("sid=42") && cookie.contains("lang=zh"));

        // a picture of another host that the page loads gets none of the portal's cookies
        String foreign = "https://cdn.other.example/a.png";
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(foreign)));
        assertNull(CookieManager.getInstance().getCookie(foreign));
    }

    @Test
    public void tagsOpenLoginAndRegisterPages() {
        assertEquals(PORTAL + "Member/login.html", loaded(launch(new Intent().putExtra("tag", "2"))));
        // Neither tag launch clears isFirstRun here, so a tag of "9", which matches neither page,
        // still gets welcome1.
        assertEquals(PORTAL + "Member/register.html", loaded(launch(new Intent().putExtra("tag", "3"))));
        // tags go around the first-run page, which still shows once
        assertEquals(PORTAL + "hello/welcome1.html", loaded(launch(new Intent().putExtra("tag", "9"))));
    }

    @Test
    public void pushRegistrationIdReachesRegId() {
        SharedPreferences user = app.getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
        // No screen is launched in this test; draining the queue lets start-up work store the push
        // id.
        TestSupport.idle();
        String id = JPushInterface.getRegistrationID(app);
        // A non-empty id rules out the comparison below passing on two blank values.
        assertFalse(id.isEmpty());
        assertEquals(id, user.getString("regId", null));

        Intent registration = new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-0002");
        // The broadcast is limited to this package; its id "reg-0002" must replace the one stored
        // at start-up.
        app.sendBroadcast(registration);
        TestSupport.idle();
        assertEquals("reg-0002", user.getString("regId", null));
    }

    @Test
    public void finishedPageSavesCookiesAndA404TitleShowsTheErrorPage() throws Exception {
        WebView webView = launch(new Intent().putExtra("tag", "2"));
        CookieManager.getInstance().setCookie(PORTAL + "Member/login.html", "sid=7");
        // The cookie is set by hand and onPageFinished is called directly, since the shadow web
        // view fetches nothing; the screen must copy the page's cookie string into "cook".
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PORTAL + "Member/login.html");
        assertEquals("sid=7", app.getSharedPreferences("UserDatabase", Context.MODE_PRIVATE).getString("cook", null));

        // An ordinary title leaves the page alone; only the 404 title swaps in the error page.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "登录");
        assertEquals(PORTAL + "Member/login.html", loaded(webView));
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "404 Not Found");
        assertEquals(FirstActivity.NET_ERROR_PAGE, loaded(webView));
        // The error page must exist in the assets under webview/html for that load to show
        // anything.
        try (InputStream page = app.getAssets().open("webview/html/netError.html")) {
            assertNotNull(page);
        }
    }
}
