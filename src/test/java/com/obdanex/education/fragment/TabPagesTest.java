/*
 * Builds a NavigationActivity before each test and reaches each tab's WebView through tab. tab
 * clicks the tab's radio button, lets the looper run and takes the fragment's view from the
 * ViewPager's adapter. The tests then call the WebViewClient and WebChromeClient the pages
 * registered, fire bridge calls through TestSupport.dsCall, drag the pull-to-refresh frame with
 * made-up touch events and send the reload broadcasts. They check the loaded URL, the next started
 * activity, the dialog and the saved login. Course_Fragment.Course_url is a static that some tests
 * change, so its value outlives a single test.
 */
package com.obdanex.education.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.activity.DetailActivity;
import com.obdanex.education.activity.FirstActivity;
import com.obdanex.education.activity.NavigationActivity;
import com.obdanex.education.widget.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The tab pages: their pages, links, pull-to-refresh, loading dialog, expired session, the
 * home and my pages' bridges, and the broadcasts that reload them.
 */
@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {

    /**
     * First pages expected in tab 0, tab 2 and tab 3; the course tab, 1, takes its URL from
     * Course_Fragment.Course_url instead.
     */
    static final String HOME = "https://www.course-portal.example/index.php/Mobile/Index/index.html";
    static final String KEJIAN = "https://app.example/index.php/Mobile/Forum/index.html";
    static final String MY = "https://app.example/index.php/Mobile/Member/index.html";

    private NavigationActivity activity;

    @Before
    public void setUp() {
        TestSupport.grantPermissions();
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TestSupport.idle();
    }

    /** Shows a tab by its button and gives its page's WebView. */
    static WebView tab(NavigationActivity activity, int index) {
        ((RadioGroup) activity.findViewById(R.id.rg)).getChildAt(index).performClick();
        // idle runs the work the click left pending, so the fragment's view exists before it is
        // looked up.
        TestSupport.idle();
        ViewPager vp = activity.findViewById(R.id.vp);
        // This relies on getItem giving back the fragment already shown for that index, since its
        // view is read directly.
        Fragment fragment = ((FragmentPagerAdapter) vp.getAdapter()).getItem(index);
        return fragment.getView().findViewById(R.id.webview);
    }

    private static String loaded(WebView webView) {
        // The shadow records the last URL passed to loadUrl, so this is what the page asked for,
        // not what a browser would show.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Intent next() {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one,
        // and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pull(View frame) {
        // Every event shares down time t, while the event times move forward, so the frame sees
        // movement over time.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // 23 moves from y=40 to y=700 in 30-pixel steps, a drag of 690 pixels down from the down
        // point at y=10.
        for (int y = 40; y <= 700; y += 30) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        // the header scrolls back by the clock, frame after frame
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        TestSupport.idle();
    }

    @Test
    public void eachTabLoadsItsPageAndLinksLeaveForDetail() {
        // Entry i is the page tab i must load; the course entry is read from Course_url when the
        // test runs.
        String[] pages = {HOME, Course_Fragment.Course_url, KEJIAN, MY};
        for (int i = 0; i < pages.length; i++) {
            WebView webView = tab(activity, i);
            assertEquals(pages[i], loaded(webView));
            String link = "https://app.example/index.php/Mobile/Course/detail/" + i + ".html";
            // true means the client handled the link itself: it must start DetailActivity with the
            // link as the url extra and keep the tab's own page loaded.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
            Intent detail = next();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(link, detail.getStringExtra("url"));
            assertEquals(pages[i], loaded(webView));
        }

        // the tabs' own pages stay in them
        WebView home = tab(activity, 0);
        // Loading about:blank first lets the next check prove the client loaded HOME itself rather
        // than finding it still there.
        home.loadUrl("about:blank");
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, HOME));
        assertEquals(HOME, loaded(home));
        WebView my = tab(activity, 3);
        // For its own page the my tab answers false, leaving the WebView to load it.
        assertFalse(shadowOf(my).getWebViewClient().shouldOverrideUrlLoading(my, MY));
        WebView keJian = tab(activity, 2);
        // An address ending in undefined is taken (true) yet starts nothing, as the assertNull
        // below shows.
        assertTrue(shadowOf(keJian).getWebViewClient().shouldOverrideUrlLoading(keJian, "https://x.example/undefined"));
        assertNull(next());
    }

    @Test
    public void homeAndKeJianAskForThePermissionsWhenOneIsMissing() throws Exception {
        // Only CAMERA is denied; every other permission granted in setUp stays granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Building the activity alone asks for permissions, with request code 5.
        assertEquals(5, shadowOf(navigation).getLastRequestedPermission().requestCode);
        // Clearing the shadow's recorded request lets the next check see only what showing tab 1
        // asks for.
        TestSupport.setField(shadowOf(navigation), "lastRequestedPermission", null);
        tab(navigation, 1);
        // The four permissions go out in one request.
        assertEquals(4, shadowOf(navigation).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void pullToRefreshReloadsHomeCourseAndKeJianAndClosesWhenLoaded() {
        // The my tab, 3, has no pull-to-refresh check here.
        for (int i : new int[]{0, 1, 2}) {
            WebView webView = tab(activity, i);
            String page = loaded(webView);
            // Blanking the page first lets the check after the pull show that the pull reloaded
            // it.
            webView.loadUrl("about:blank");
            // The WebView's parent is the refresh frame, so the drag is sent to it.
            PtrFrameLayout frame = (PtrFrameLayout) webView.getParent();
            frame.setLoadingMinTime(0); // ultra-ptr times it by the wall clock, not the looper's
            pull(frame);
            assertEquals(page, loaded(webView));
            // The frame keeps refreshing until the page reports it has finished.
            assertTrue(frame.isRefreshing());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
            // Moving the clock lets the header's closing animation run to its end before
            // isRefreshing is checked.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            TestSupport.idle();
            assertFalse(frame.isRefreshing());
        }
    }

    @Test
    public void loadingDialogShowsWhilePagesLoad() {
        // The course tab, 1, is not checked here.
        for (int i : new int[]{0, 2, 3}) {
            WebView webView = tab(activity, i);
            // Each pass checks that the dialog closes both on a finished page and on a load error.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, MY, null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, MY);
            assertFalse(dialog.isShowing());

            shadowOf(webView).getWebViewClient().onPageStarted(webView, MY, null);
            // A new start may bring a new dialog, so it is fetched again before the error case.
            dialog = ShadowDialog.getLatestDialog();
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, passed through the older four-argument
            // onReceivedError.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", MY);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void expiredSessionTitleReturnsToLogin() {
        // UserDatabase holds the login; mobile and tk are written only after the tab is shown.
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
        for (int i : new int[]{0, 2, 3}) {
            // A new activity per tab, because a passing pass finishes the one it used.
            NavigationActivity screen = Robolectric.buildActivity(NavigationActivity.class).setup().get();
            WebView webView = tab(screen, i);
            user.edit().putString("mobile", "13700000000").putString("tk", "tk").commit();

            // Any other title leaves the activity running. 请登录 must set mobile and tk to "" rather
            // than remove them, start FirstActivity with tag "2" and finish.
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "课程");
            assertFalse(screen.isFinishing());
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "请登录");
            assertEquals("", user.getString("mobile", null));
            assertEquals("", user.getString("tk", null));
            Intent login = shadowOf(screen).getNextStartedActivity();
            assertEquals(FirstActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("2", login.getStringExtra("tag"));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void homeDiquChangesTheHomeAndCoursePages() throws Exception {
        // The course tab is shown first so its WebView exists when diqu changes its URL.
        WebView course = tab(activity, 1);
        WebView home = tab(activity, 0);
        // The slashes in the arguments are escaped, while the expected URLs below are the plain
        // ones.
        TestSupport.dsCall(home, "diqu", "{\"url_index\":\"https:\\\\/\\\\/www.course-portal.example\\\\/city\\\\/5.html\","
                + "\"url_course\":\"https:\\\\/\\\\/www.course-portal.example\\\\/city\\\\/5\\\\/course.html\"}");
        assertEquals("https://www.course-portal.example/city/5.html", loaded(home));
        // diqu also rewrites the static Course_url, which the course tab then loads.
        assertEquals("https://www.course-portal.example/city/5/course.html", Course_Fragment.Course_url);
        assertEquals(Course_Fragment.Course_url, loaded(course));
    }

    @Test
    public void homeIndexOpensTheCourseTab() throws Exception {
        // Set to a city URL first, so the reset to the default course page is visible.
        Course_Fragment.Course_url = "https://www.course-portal.example/city/5/course.html";
        TestSupport.dsCall(tab(activity, 0), "index", "{\"url\":\"https://www.course-portal.example/x.html\"}");
        Intent navigation = next();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        assertEquals("2", navigation.getStringExtra("type"));
        assertEquals("https://www.course-portal.example/index.php/Mobile/Course/index.html", Course_Fragment.Course_url);
    }

    @Test
    public void myQuitAndChangePwdReturnToLogin() throws Exception {
        WebView my = tab(activity, 3);
        // Code 0 leaves everything as it is; code 1 goes back to login the way an expired session
        // does.
        TestSupport.dsCall(my, "changePwd", "{\"code\":0}");
        assertNull(next());
        assertFalse(activity.isFinishing());

        TestSupport.dsCall(my, "changePwd", "{\"code\":1}");
        Intent login = next();
        assertEquals(FirstActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("2", login.getStringExtra("tag"));
        assertTrue(activity.isFinishing());

        // quit needs no arguments and also starts login with tag "2".
        TestSupport.dsCall(my, "quit", "{}");
        assertEquals("2", next().getStringExtra("tag"));
    }

    @Test
    public void broadcastsReloadTheirTabs() {
        WebView home = tab(activity, 0);
        WebView keJian = tab(activity, 2);
        WebView my = tab(activity, 3);
        // Blanked so the reloads the broadcasts cause can be seen.
        keJian.loadUrl("about:blank");
        my.loadUrl("about:blank");

        // Only the index broadcast carries a URL, in its url extra. The index.course and my
        // broadcasts carry none and reload KEJIAN and MY.
        activity.sendBroadcast(new Intent("com.zbc.jcm.RefrushMessageReceiver.index").putExtra("url", HOME + "?city=2"));
        activity.sendBroadcast(new Intent("com.zbc.jcm.RefrushMessageReceiver.index.course"));
        activity.sendBroadcast(new Intent("com.zbc.jcm.RefrushMessageReceiver.my"));
        // idle lets the looper deliver all three broadcasts before the checks.
        TestSupport.idle();
        assertEquals(HOME + "?city=2", loaded(home));
        assertEquals(KEJIAN, loaded(keJian));
        assertEquals(MY, loaded(my));
    }
}
