/*
 * Exercises the recorded-playback screen and the live screen, both started with a "url" extra that
 * points back at the portal. setUp starts a mock server through TestSupport and stores the user
 * token that the chapter request signs with. It also opens the login screen with tag "2", so that
 * screen's web view is alive to load the url the rooms broadcast when they are left. The playback
 * test enters a room, clicks a chapter, checks the signed request and the room switch, and then
 * leaves. The live test checks the intent handed to the live room and the toast shown when the
 * sign is empty.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.baijiahulian.live.ui.activity.LiveRoomActivity;
import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.utils.ComSharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The playback screen and the live screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomScreensTest {

    /**
     * Both rooms are given this url; anyKeyLeaves checks that the login screen's web view ends up
     * loading it.
     */
    private static final String BACK = "https://www.portal.example/index.php/Mobile/Course/back/3.html";

    private MockWebServer server;
    /**
     * Kept so anyKeyLeaves can read its last loaded url; the login screen must already exist when
     * a room broadcasts, or nothing would load the url.
     */
    private WebView login;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The token "tk-p" is what the chapter request must sign with, as the md5 check in the
        // playback test shows.
        ComSharedPreferences.WriteSharedPreferences("user", "token", "tk-p");
        login = Robolectric.buildActivity(FirstActivity.class, new Intent().putExtra("tag", "2")).setup().get()
                .findViewById(R.id.webview);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The volume keys keep the screen; any other key broadcasts the page url (the login screen
     * loads it) and closes the screen.
     */
    private void anyKeyLeaves(Activity activity) {
        for (int volume : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            activity.onKeyDown(volume, new KeyEvent(KeyEvent.ACTION_DOWN, volume));
        }
        // Drains queued work after the volume keys so that a finish posted by either of them would
        // already show.
        TestSupport.idle();
        assertFalse(activity.isFinishing());
        // The menu key serves as the non-volume case: it must both finish the screen and make the
        // login screen load the back url.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(BACK, shadowOf(login).getLastLoadedUrl());
    }

    @Test
    public void playbackEntersTheRoomAndSwitchesChapters() throws Exception {
        // Reuses MainActivityTest's video intent for the number "13500000002", retargets it at the
        // playback screen and adds the room id, token and back url that screen reads.
        Intent intent = MainActivityTest.videoIntent("13500000002").setClass(login.getContext(), playBackActivity.class)
                .putExtra("videoId", "5001").putExtra("token", "pt").putExtra("url", BACK);
        playBackActivity activity = Robolectric.buildActivity(playBackActivity.class, intent).setup().get();
        // mRoom and the fields below are read by reflection through TestSupport.field, so renaming
        // them breaks this test without a compile error.
        Object room = TestSupport.field(activity, "mRoom");
        // The string extra "5001" must arrive as the long room id 5001.
        assertEquals(5001L, (long) TestSupport.field(room, "roomId"));
        assertTrue(TestSupport.field(room, "entered"));

        // Queued before the click because the item click sends the chapter request; its room_id
        // 6002 and token pt2 are what the switched room must carry.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"room_id\":6002,\"token\":\"pt2\",\"title\":\"Sets\"}}"));
        ListView list = activity.findViewById(R.id.listview);
        // Row 1 is clicked and the request must carry chapter_id "32", so the list's second entry
        // has to map to that chapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        RecordedRequest request = server.takeRequest();
        assertEquals("/Mobile/Apibjy/appRequest", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        JSONObject play = body.getJSONObject("play");
        assertEquals(80007, body.getInt("code"));
        assertEquals("32", play.getString("chapter_id"));
        // The sign is the md5 of the play fields in key order, then tk, with partner_key appended
        // last; time is read back from the body because it changes on every call.
        assertEquals(TestSupport.md5("chapter_id=32&time=" + play.getString("time") + "&tk=tk-p&partner_key=YOUR_PARTNER_KEY"),
                body.getString("sign"));
        // The title is set only after the response comes back, so the test polls for it instead of
        // reading it at once.
        TestSupport.await(() -> "Sets".contentEquals(activity.bar_title.getText()));
        Object switched = TestSupport.field(activity, "mRoom");
        assertEquals(6002L, (long) TestSupport.field(switched, "roomId"));
        assertEquals("pt2", TestSupport.field(switched, "token"));
        assertTrue(TestSupport.field(switched, "entered"));

        // Taken before leaving so the stopped flag can be checked on the same player object after
        // the screen finishes.
        Object player = TestSupport.field(activity, "videoPlayer");
        anyKeyLeaves(activity);
        assertTrue(TestSupport.field(player, "stopped"));
    }

    /**
     * Builds the extras the live screen reads; only sign varies, so the empty-sign case differs
     * from the signed one in that field alone.
     */
    private static Intent liveIntent(String sign) {
        return new Intent().putExtra("roomId", "20019").putExtra("user_number", "u-9").putExtra("user_name", "Wang")
                .putExtra("user_avatar", "https://a.example/9.png").putExtra("sign", sign).putExtra("user_role", "0")
                .putExtra("url", BACK);
    }

    @Test
    public void liveEntersTheLiveRoomOrToastsItsError() throws Exception {
        LiveBroadcastActivity activity = Robolectric.buildActivity(LiveBroadcastActivity.class, liveIntent("sg-9")).setup().get();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The string room id "20019" must reach the live room as the long 20019.
        assertEquals(20019L, room.getLongExtra("roomId", 0));
        assertEquals("sg-9", room.getStringExtra("sign"));
        assertEquals("Wang", TestSupport.field(room.getSerializableExtra("user"), "name"));
        // A user_role of "0" is expected to become the Student type.
        assertEquals("Student", TestSupport.field(room.getSerializableExtra("user"), "type").toString());
        anyKeyLeaves(activity);

        // An empty sign must keep the screen from starting the live room and show the error toast
        // instead.
        LiveBroadcastActivity unsigned = Robolectric.buildActivity(LiveBroadcastActivity.class, liveIntent("")).setup().get();
        assertNull(shadowOf(unsigned).getNextStartedActivity());
        assertEquals("进入房间失败：房间号或签名为空", ShadowToast.getTextOfLatestToast());
    }
}
