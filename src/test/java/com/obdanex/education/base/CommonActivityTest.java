/*
 * Checks the shared base activity through concrete subclasses, playBackActivity and
 * DownLoadActivity, because each test needs a real activity built by Robolectric. The tests cover
 * the custom action bar title, dip-to-pixel rounding and the mobile number check. They also cover
 * back handling, which depends on the last configuration the activity was told about, and the
 * status bar set-up, which adds a tinted view to the decor.
 */
package com.obdanex.education.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdanex.education.R;
import com.obdanex.education.activity.DownLoadActivity;
import com.obdanex.education.activity.MainActivityTest;
import com.obdanex.education.activity.playBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The base screen: its custom bar, dip2px, isMobileNO, back in landscape and the status bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    @Test
    public void customBarShowsItsTitle() {
        // playBackActivity is started with a video intent built by the MainActivityTest helper,
        // plus a videoId extra.
        playBackActivity activity = Robolectric.buildActivity(playBackActivity.class,
                MainActivityTest.videoIntent("13500000003").putExtra("videoId", "5001")).setup().get();
        activity.setActionBarTitle("第二讲");
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.bar_title);
        assertEquals("第二讲", title.getText().toString());
        // isShown also requires every parent to be visible, so the custom bar itself must be
        // showing.
        assertTrue(title.isShown());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dip2pxRoundsToTheNearestPixel() {
        // The hdpi qualifier sets the density to 1.5, so each dip value is multiplied by 1.5 and
        // rounded to the nearest pixel.
        CommonActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        assertEquals(15, activity.dip2px(10));     // 15.0
        assertEquals(2, activity.dip2px(1));       // 1.5 rounds up
        assertEquals(1, activity.dip2px(0.9f));    // 1.35
    }

    @Test
    public void isMobileNoTakesElevenDigitsStarting13To19() {
        CommonActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        // These are valid: eleven digits, a leading 1 and a second digit from 3 to 9.
        for (String mobile : new String[]{"13812345678", "14712345678", "15012345678", "16612345678", "17012345678",
                "18899990000", "19912345678"}) {
            assertTrue(mobile, activity.isMobileNO(mobile));
        }
        // These are invalid: a second digit of 2, ten or twelve digits, a leading 2, a letter, the
        // empty string, the text null and a real null, which must give false rather than throw.
        for (String mobile : new String[]{"12012345678", "1381234567", "138123456789", "23812345678",
                "1381234567a", "", "null", null}) {
            assertFalse(mobile, activity.isMobileNO(mobile));
        }
    }

    @Test
    public void backInLandscapeTurnsPortrait() {
        ActivityController<DownLoadActivity> controller = Robolectric.buildActivity(DownLoadActivity.class).setup();
        // A copy of the current configuration with only the orientation changed, so that
        // onConfigurationChanged sees a landscape state.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.get().onConfigurationChanged(landscape);
        // In landscape, back only requests portrait and leaves the activity running.
        controller.get().onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        assertFalse(controller.get().isFinishing());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Once the activity has been told it is in portrait, back finishes it as usual.
        controller.get().onConfigurationChanged(portrait);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void statusBarIsTranslucentTintedAndDark() {
        CommonActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        activity.setStatusBar();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        View decor = activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        // The tint is found as the last child of the decor, where setStatusBar adds it, and its
        // colour must be live_white.
        View tint = ((ViewGroup) decor).getChildAt(((ViewGroup) decor).getChildCount() - 1);
        assertEquals(activity.getResources().getColor(R.color.live_white), ((ColorDrawable) tint.getBackground()).getColor());

        // setTranslucentStatus(false) clears the flag that setStatusBar set.
        activity.setTranslucentStatus(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
