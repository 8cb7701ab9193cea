/*
 * Runs the shared bridge codes against every screen whose WebView uses the same page bridge: three
 * tabs of one NavigationActivity and one WebviewActivity. screens() builds these screens, and
 * OpenClassTest reuses it, so its order of Home, KeJian, My, then WebviewActivity is relied on
 * there. Each test sends a JSON message with TestSupport.page and checks the screen's reaction: a
 * script reply, a field on the owner, a started intent or a toast. setUp grants permissions and
 * stores token tk-9, which code 3 hands back.
 */
package com.obdanex.education.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.activity.DownLoadActivity;
import com.obdanex.education.activity.FirstActivity;
import com.obdanex.education.activity.NavigationActivity;
import com.obdanex.education.activity.WebviewActivity;
import com.obdanex.education.utils.ComSharedPreferences;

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

import cn.jpush.android.api.JPushInterface;

/**
 * Bridge codes 2, 3, 25 and 26, in every screen whose page sends them (Home, KeJian, My and
 * WebviewActivity), and messages the bridge ignores.
 */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    /** A screen whose page talks through JSUserInfoInterface: who handles it, and its page. */
    static class Screen {
        /**
         * The fragment or activity that handles the page's messages; tests read its fields and
         * check its type.
         */
        final Object owner;
        /**
         * The activity whose started intents are read; the three tabs share one.
         */
        final Activity activity;
        final WebView webView;

        Screen(Object owner, Activity activity, WebView webView) {
            this.owner = owner;
            this.activity = activity;
            this.webView = webView;
        }
    }

    /** Home, KeJian and My in the main screen, then WebviewActivity. */
    static List<Screen> screens() {
        List<Screen> screens = new ArrayList<>();
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Tab indices 0, 2 and 3 are used, in the order the class comment lists them; tab 1 is not
        // included.
        for (int tab : new int[]{0, 2, 3}) {
            WebView webView = TabPagesTest.tab(navigation, tab);
            ViewPager vp = navigation.findViewById(R.id.vp);
            // The owner is the adapter's item for the tab, the object whose url field code 2
            // checks and whose type code 26 checks.
            screens.add(new Screen(((FragmentPagerAdapter) vp.getAdapter()).getItem(tab), navigation, webView));
        }
        WebviewActivity webviewActivity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        screens.add(new Screen(webviewActivity, webviewActivity, webviewActivity.findViewById(R.id.webview)));
        // Idling runs the main-looper work queued while the screens were built, so the tests start
        // from settled pages.
        TestSupport.idle();
        return screens;
    }

    @Before
    public void setUp() {
        TestSupport.grantPermissions();
        ComSharedPreferences.WriteSharedPreferences("user", "token", "tk-9");
    }

    @Test
    public void codeThreeHandsThePageTheTokenAndRegistrationId() throws Exception {
        for (Screen screen : screens()) {
            TestSupport.page(screen.webView, "{\"code\":3,\"data\":{}}");
            // The reply carries the stored token and the JPush registration ID, compared with what
            // the library returns for the same application.
            JSONObject devise = TestSupport.lastScriptArgument(screen.webView);
            assertEquals("tk-9", devise.getString("tk"));
            assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()),
                    devise.getString("registrationID"));
        }
    }

    @Test
    public void bridgedPagesLetNoFilePageOrHttpScriptIn() {
        List<WebView> pages = new ArrayList<>();
        for (Screen screen : screens()) {
            pages.add(screen.webView);
        }
        // FirstActivity's WebView is added only for the settings checks below.
        pages.add(Robolectric.buildActivity(FirstActivity.class).setup().get().findViewById(R.id.webview));
        for (WebView page : pages) {
            // Every page refuses script access from file URLs and uses compatibility mode for
            // mixed content.
            assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
            assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
        }
    }

    @Test
    public void codeTwoKeepsTheBackUrl() throws Exception {
        for (Screen screen : screens()) {
            TestSupport.page(screen.webView, "{\"code\":2,\"data\":{\"backUrl\":\"https://app.example/back/1.html\"}}");
            // Code 2 stores backUrl in the owner's url field.
            assertEquals("https://app.example/back/1.html", TestSupport.field(screen.owner, "url"));
        }
    }

    @Test
    public void codeTwentyFiveOpensQqOnlyWhenInstalled() throws Exception {
        List<Screen> screens = screens();
        for (Screen screen : screens) {
            // The toast is reset for each screen, so each screen must show its own toast.
            ShadowToast.reset();
            TestSupport.page(screen.webView, "{\"code\":25,\"data\":{\"url\":\"mqqwpa://im/chat?uin=10001\"}}");
            // With the chat app's package absent, code 25 only shows a toast and starts nothing.
            assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen.activity).getNextStartedActivity());
        }
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new android.content.pm.ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Adding a package with that name to Robolectric's package manager is enough for the
        // check; after that, code 25 opens the given address with ACTION_VIEW.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        for (Screen screen : screens) {
            TestSupport.page(screen.webView, "{\"code\":25,\"data\":{\"url\":\"mqqwpa://im/chat?uin=10001\"}}");
            Intent chat = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, chat.getAction());
            assertEquals(Uri.parse("mqqwpa://im/chat?uin=10001"), chat.getData());
        }
    }

    @Test
    public void codeTwentySixOpensDownloadsWhereHandled() throws Exception {
        List<Screen> screens = screens();
        for (Screen screen : screens) {
            TestSupport.page(screen.webView, "{\"code\":26,\"data\":{}}");
            Intent next = shadowOf(screen.activity).getNextStartedActivity();
            // Only the MyFragment and WebviewActivity owners start DownLoadActivity; the Home and
            // KeJian owners start nothing for code 26.
            boolean handles = screen.owner instanceof MyFragment || screen.owner instanceof WebviewActivity;
            assertEquals(handles ? DownLoadActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void messagesWithoutACodeDoNothing() throws Exception {
        for (Screen screen : screens()) {
            // The last script before these messages; any reply from the bridge would replace it.
            String script = shadowOf(screen.webView).getLastEvaluatedJavascript();
            // A message with no code, one with an empty code, and text that is not JSON.
            for (String message : new String[]{"{\"data\":{\"url\":\"x\"}}", "{\"code\":\"\"}", "not json"}) {
                TestSupport.page(screen.webView, message);
            }
            // None of them starts an activity or evaluates a script.
            assertNull(shadowOf(screen.activity).getNextStartedActivity());
            assertEquals(script, shadowOf(screen.webView).getLastEvaluatedJavascript());
        }
    }
}
