/*
 * Opens FirstActivity with tag 3, whose WebView last loaded the portal's register page, and sends
 * it broadcasts through the application. A logout broadcast of type 1, 2 or 3 empties the session
 * preferences and shows a dialog titled for its type; the dialog's OK button loads the login page.
 * A refresh broadcast loads its url only when it is https on the portal's host.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The broadcasts the login screen listens to: forced logout, and refresh with a url.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBroadcastTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences user;
    private WebView webView;

    @Before
    public void setUp() {
        user = app.getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, new Intent().putExtra("tag", "3")).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    @Test
    public void forcedLogoutClearsTheSessionAndOkLoadsTheLoginPage() {
        String[][] types = {{"1", "强制下线"}, {"2", "账号锁定"}, {"3", "账号被删除"}};
        for (String[] type : types) {
            // The session is filled again on every pass, so each type is seen to empty it on its
            // own.
            user.edit().putString("mobile", "13900000000").putString("tk", "tk").putString("cook", "sid=1").commit();
            // Loading about:blank first shows that nothing loads until OK is tapped, since it is
            // still the last url after the dialog appears.
            webView.loadUrl("about:blank");
            app.sendBroadcast(new Intent(FirstActivity.MESSAGE_LOGIN_EXIT_ACTION).putExtra("type", type[0]));
            TestSupport.idle();

            assertEquals("", user.getString("mobile", null));
            assertEquals("", user.getString("tk", null));
            assertEquals("", user.getString("cook", null));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(type[1], shadowOf(dialog).getTitle().toString());
            assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

            // The dialog closes on OK, and only then is the login page loaded.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            assertFalse(dialog.isShowing());
            assertEquals("https://www.portal.example/index.php/Mobile/Member/login.html", shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void refreshLoadsOnlyPortalHttpsUrls() {
        String page = "https://www.portal.example/index.php/Mobile/Course/detail/9.html";
        // A missing url, an empty one, plain http on the portal and https on another host are each
        // ignored, leaving the register page loaded.
        String[] ignored = {null, "", "http://www.portal.example/x.html", "https://evil.example/x.html"};
        for (String url : ignored) {
            app.sendBroadcast(new Intent("com.zbc.jcm.RefrushMessageReceiver").putExtra("url", url));
            TestSupport.idle();
            assertEquals("https://www.portal.example/index.php/Mobile/Member/register.html",
                    shadowOf(webView).getLastLoadedUrl());
        }
        // A portal https url is loaded exactly as sent.
        app.sendBroadcast(new Intent("com.zbc.jcm.RefrushMessageReceiver").putExtra("url", page));
        TestSupport.idle();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
