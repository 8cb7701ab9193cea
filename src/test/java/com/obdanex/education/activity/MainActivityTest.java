/*
 * Opens MainActivity from an intent like the one a page builds for playing a chapter, with
 * MyOkHttp sent to a local server and a token in the user preferences. The player view is read
 * through its fields, and the posted requests through posted, which checks the path and request
 * code. The watermark is read through the danmaku view's list and the thread that feeds it.
 * videoIntent is also used by the download tests, so its three chapters (31 Intro, 32 Sets, 33
 * Maps) and its course C7 Maths are shared with them.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiayun.videoplayer.ui.widget.BJYVideoView;
import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.bean.VideoList;
import com.obdanex.education.utils.ComSharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.ui.widget.DanmakuView;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The video-on-demand screen: playing, the watermark, switching chapters, rotation,
 * the study reports it posts, and its network notices.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MockWebServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BJYVideoView videoView;

    /** MainActivity's intent as a page's code 10002 builds it, for the viewer mobile. */
    public static Intent videoIntent(String mobile) {
        // Each row is id, chapter name and videoid, in list order, so positions 0, 1 and 2 are
        // Intro, Sets and Maps.
        List<VideoList> chapters = new ArrayList<>();
        String[][] rows = {{"31", "Intro", "9001"}, {"32", "Sets", "9002"}, {"33", "Maps", "9003"}};
        for (String[] row : rows) {
            VideoList chapter = new VideoList();
            chapter.setId(row[0]);
            chapter.setChapter_name(row[1]);
            chapter.setVideoid(row[2]);
            chapters.add(chapter);
        }
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("token", "vt").putExtra("videoId", "9001").putExtra("access_key", "ak")
                .putExtra("chapter_id", "31").putExtra("url", "https://app.example/course/1.html")
                .putExtra("title", "Intro").putExtra("mobile", mobile).putExtra("c_id", "C7")
                .putExtra("c_name", "Maths").putExtra("videoLists", (Serializable) chapters);
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // This token is the tk that the requests carry and sign with.
        ComSharedPreferences.WriteSharedPreferences("user", "token", "tk-v");
        controller = Robolectric.buildActivity(MainActivity.class, videoIntent("13500000001")).setup();
        activity = controller.get();
        videoView = activity.findViewById(R.id.activity_new_video_fl);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits up to 10 s for the next request, then checks that it went to the one endpoint the
     * screen posts to and carries the expected code.
     */
    private JSONObject posted(int code) throws Exception {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request", request);
        assertEquals("/Mobile/Apibjy/appRequest", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals(code, body.getInt("code"));
        return body;
    }

    /**
     * The row view is built from the adapter and passed with its position as id to
     * performItemClick, as a tap would.
     */
    private void tapChapter(int position) {
        ListView list = activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void playsTheOnlineVideoOrTheOfflineFileWithTheMobileWatermark() throws Exception {
        // The intent's videoId, token and access_key reach the player, with the id parsed to a
        // long.
        assertEquals(9001L, (long) TestSupport.field(videoView, "videoId"));
        assertEquals("vt", TestSupport.field(videoView, "token"));
        assertEquals("ak", TestSupport.field(videoView, "accessKey"));

        DanmakuView danmaku = activity.findViewById(R.id.danmu_ku);
        List<?> shown = TestSupport.field(danmaku, "danmakus");
        // The watermark arrives later from another thread, so the test waits for the list to fill;
        // its text is the viewer's mobile.
        TestSupport.await(() -> !shown.isEmpty());
        assertEquals("13500000001", TestSupport.<Object>field(shown.get(0), "text").toString());

        // With isOffline and videoPath set, the player is given the local file instead.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, videoIntent("13500000001")
                .putExtra("isOffline", true).putExtra("videoPath", "/sdcard/v/Intro_9001.ev1")).setup().get();
        assertEquals("/sdcard/v/Intro_9001.ev1",
                TestSupport.field(offline.findViewById(R.id.activity_new_video_fl), "localFilePath"));
    }

    @Test
    public void theWatermarkThreadEndsWithTheScreen() throws Exception {
        // Threads alive before the screen are noted, so the watermark thread is the new one whose
        // stack runs through MainActivity.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, videoIntent("13500000001")).setup();
        List<?> shown = TestSupport.field(screen.get().findViewById(R.id.danmu_ku), "danmakus");
        TestSupport.await(() -> !shown.isEmpty());
        Thread watermark = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).contains(MainActivity.class.getName())) {
                watermark = thread;
            }
        }
        screen.pause().stop().destroy();
        watermark.interrupt(); // wakes it from its minute's sleep
        watermark.join(5000);
        // It must end once the screen is destroyed and it wakes, rather than loop on.
        assertFalse(watermark.isAlive());
    }

    @Test
    public void chapterTapPlaysTheSignedAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"videoId\":9102,\"token\":\"t2\",\"access_key\":\"a2\",\"title\":\"Sets\"}}"));
        tapChapter(1);
        // Tapping row 1 posts code 80005 asking to play chapter 32.
        JSONObject request = posted(80005);
        JSONObject play = request.getJSONObject("play");
        assertEquals("32", play.getString("chapter_id"));
        // The sign is the MD5 of the fields in alphabetical order of key, joined as key=value with
        // &, followed by the partner key; time is taken from the request itself, since the screen
        // sets it.
        assertEquals(TestSupport.md5("chapter_id=32&time=" + play.getString("time") + "&tk=tk-v&partner_key=YOUR_PARTNER_KEY"),
                request.getString("sign"));
        // The answer's title reaches the title view, and its id and token reach the player.
        TestSupport.await(() -> "Sets".contentEquals(activity.bar_title.getText()));
        assertEquals(9102L, (long) TestSupport.field(videoView, "videoId"));
        assertEquals("t2", TestSupport.field(videoView, "token"));
        // bar_title is the same view as the one in the action bar's custom view.
        assertEquals(((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.bar_title)), activity.bar_title);

        // An answer without data, and then a 500, must each leave the player and title on Sets;
        // the failure shows a toast.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        tapChapter(2);
        posted(80005);
        server.enqueue(new MockResponse().setResponseCode(500));
        tapChapter(0);
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(9102L, (long) TestSupport.field(videoView, "videoId"));
        assertEquals("Sets", activity.bar_title.getText().toString());
    }

    @Test
    public void rotationResizesThePlayerAndBackTurnsPortrait() throws Exception {
        View player = activity.findViewById(R.id.rl_VG);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // -1 is MATCH_PARENT, so in landscape the player fills the screen, and the player also
        // gets event -80006 with bool_data true.
        assertEquals(-1, player.getLayoutParams().width);
        assertEquals(-1, player.getLayoutParams().height);
        assertEquals(-80006, (int) TestSupport.field(videoView, "customEventCode"));
        assertTrue(((Bundle) TestSupport.field(videoView, "customEventBundle")).getBoolean("bool_data"));

        // Back in landscape asks for portrait and does not leave the screen; the control event
        // -80006 does the same while the configuration is still landscape.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        BJYVideoView.IComponentEventListener controls = TestSupport.field(videoView, "componentEventListener");
        controls.onReceiveEvent(-80006, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, player.getLayoutParams().width);
        // In portrait the player is as wide as the screen at 16:9, e.g. 480 px wide gives 270 px
        // high.
        assertEquals(width * 9 / 16, player.getLayoutParams().height);

        // In portrait, -80006 asks for landscape, and -80007 closes the screen.
        controls.onReceiveEvent(-80006, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        controls.onReceiveEvent(-80007, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadButtonPausesAndOpensDownloads() throws Exception {
        // The download button stops playback and opens DownLoadActivity.
        activity.findViewById(R.id.btn_download).performClick();
        assertFalse(TestSupport.field(videoView, "playing"));
        assertEquals(DownLoadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoEndAndLeavingSendSignedStudyReports() throws Exception {
        BJYVideoView.IComponentEventListener controls = TestSupport.field(videoView, "componentEventListener");
        // Event -80011 posts code 80004, marking chapter 31 as ended.
        controls.onReceiveEvent(-80011, null);
        JSONObject finish = posted(80004);
        JSONObject data = finish.getJSONObject("data");
        assertEquals("31", data.getString("chapter_id"));
        assertEquals("1", data.getString("is_end"));
        assertEquals(TestSupport.md5("chapter_id=31&is_end=1&time=" + data.getString("time") + "&tk=tk-v&partner_key=YOUR_PARTNER_KEY"),
                finish.getString("sign"));

        // The position is read before pausing, since leaving reports it as studyTime in code 80002
        // and stops the player.
        int position = videoView.getCurrentPosition();
        controller.pause().stop();
        JSONObject pause = posted(80002);
        data = pause.getJSONObject("data");
        assertEquals(position, data.getInt("studyTime"));
        // The report also carries the stored token in its data.
        assertEquals("tk-v", data.getString("tk"));
        assertEquals(TestSupport.md5("chapter_id=31&studyTime=" + position + "&time=" + data.getString("time") + "&tk=tk-v&partner_key=YOUR_PARTNER_KEY"),
                pause.getString("sign"));
        assertFalse(TestSupport.field(videoView, "playing"));
    }

    @Test
    public void networkChangesGiveTheirNotices() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each pair is the active network and the toast expected; wifi connected expects none.
        Object[][] changes = {
                {ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED), "当前使用手机流量"},
                {ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED), "网络断开，请检查网络"},
                {null, "当前无可用网络"},
                {ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED), null}};
        for (Object[] change : changes) {
            // Toasts are reset on each pass, so a null expectation means no toast at all was
            // shown.
            ShadowToast.reset();
            shadowOf(connectivity).setActiveNetworkInfo((NetworkInfo) change[0]);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.idle();
            assertEquals(change[1], ShadowToast.getTextOfLatestToast());
        }

        // Once the screen is destroyed, a connectivity broadcast shows no toast, so the screen no
        // longer reacts to it.
        controller.pause().stop().destroy();
        ShadowToast.reset();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
