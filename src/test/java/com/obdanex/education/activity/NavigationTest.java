/*
 * Drives the main navigation screen under Robolectric and checks three things: its radio buttons
 * and its page view stay in step, a "type" extra of "2" picks the course page, and the detail
 * screen loads the url it is handed. Each test opens the screen through open, which runs the full
 * lifecycle and then lets pending work settle. The page on view is read through shown, which asks
 * the pager's adapter for the item at the current index.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.fragment.Course_Fragment;
import com.obdanex.education.fragment.HomeFragment;
import com.obdanex.education.fragment.KeJianFragment;
import com.obdanex.education.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's four tabs, and the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Expected fragment class for each tab index, in the order the pager holds them; index 1 is
     * the course tab.
     */
    private static final Class<?>[] TABS = {HomeFragment.class, Course_Fragment.class, KeJianFragment.class, MyFragment.class};

    private NavigationActivity open(Intent intent) {
        // setup runs create, start and resume before the screen is returned; TestSupport.idle then
        // drains queued work so the first page is attached before any assertion.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static Object shown(ViewPager vp) {
        // Casts the adapter to FragmentPagerAdapter and calls getItem on it, so the class compared
        // is that of the fragment the adapter returns for the current index.
        return ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
    }

    @Test
    public void tabButtonsSwitchThePages() {
        NavigationActivity activity = open(new Intent());
        ViewPager vp = activity.findViewById(R.id.vp);
        RadioGroup rg = activity.findViewById(R.id.rg);
        assertEquals(4, vp.getAdapter().getCount());
        assertEquals(0, vp.getCurrentItem());
        assertTrue(((RadioButton) rg.getChildAt(0)).isChecked());

        // This order jumps both ways, 0 to 3 to 1 to 2 and back to 0, so a mapping that only
        // worked for neighbouring or ascending tabs would fail.
        for (int tab : new int[]{3, 1, 2, 0}) {
            rg.getChildAt(tab).performClick();
            // The click reaches the pager through a listener, so the queue is drained before the
            // page index is read.
            TestSupport.idle();
            assertEquals(tab, vp.getCurrentItem());
            assertEquals(TABS[tab], shown(vp).getClass());
        }

        // a swipe keeps the buttons in step
        vp.setCurrentItem(2);
        TestSupport.idle();
        assertTrue(((RadioButton) rg.getChildAt(2)).isChecked());
    }

    @Test
    public void typeTwoOpensTheCourseTab() {
        NavigationActivity activity = open(new Intent().putExtra("type", "2"));
        ViewPager vp = activity.findViewById(R.id.vp);
        // The extra "2" maps to index 1, the course tab, and the matching button must be checked
        // as well.
        assertEquals(1, vp.getCurrentItem());
        assertEquals(Course_Fragment.class, shown(vp).getClass());
        assertTrue(((RadioButton) ((RadioGroup) activity.findViewById(R.id.rg)).getChildAt(1)).isChecked());
    }

    @Test
    public void detailShowsTheUrlItIsGiven() {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("url", "https://www.portal.example/detail/3.html")).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The shadow records the last url passed to loadUrl, so this proves the extra was loaded
        // without any real network fetch.
        assertEquals("https://www.portal.example/detail/3.html", shadowOf(webView).getLastLoadedUrl());
    }
}
