/*
 * Sends each class-opening bridge code to the pages that handle it and checks the intent each
 * screen starts. It reuses the screens from PageBridgeTest, with the My page removed. setUp grants
 * permissions and stores the token and the mobile first, because the live room intent and the
 * signed reply read them from preferences. For code 10002 it also checks the reply the page
 * receives, and builds MainActivity from the intent to see that the player gets its video id and
 * token.
 */
package com.obdanex.education.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.baijiahulian.live.ui.activity.LiveRoomActivity;
import com.baijiayun.videoplayer.ui.playback.PBRoomActivity;
import com.baijiayun.videoplayer.ui.widget.BJYVideoView;
import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.activity.MainActivity;
import com.obdanex.education.bean.VideoList;
import com.obdanex.education.utils.ComSharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

/**
 * A page opens a class: video on demand (10002), a live room (10003) or a playback room
 * (10004), from every page that sends them (Home, KeJian and WebviewActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenClassTest {

    /**
     * The Home, KeJian and WebviewActivity screens, rebuilt for each test.
     */
    private List<PageBridgeTest.Screen> screens;

    @Before
    public void setUp() {
        TestSupport.grantPermissions();
        ComSharedPreferences.WriteSharedPreferences("user", "token", "tk-5");
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDatabase", Context.MODE_PRIVATE)
                .edit().putString("mobile", "13800000009").commit();
        screens = PageBridgeTest.screens();
        // Index 2 is My, because screens() lists Home, KeJian, My and then WebviewActivity.
        screens.remove(2); // the My page opens no class
    }

    @Test
    public void videoOnDemandOpensMainActivityWithTheChaptersAndAnswersASigned80003() throws Exception {
        // Two chapters, both with room_id 0; only the second is marked is_hf 1.
        String data = "{\"token\":\"vt\",\"videoId\":\"9001\",\"backUrl\":\"https://app.example/course/1.html\","
                + "\"access_key\":\"ak\",\"chapter_id\":31,\"title\":\"Lesson 1\",\"mobile\":\"13800000009\","
                + "\"c_id\":\"C7\",\"c_name\":\"Maths\",\"videoList\":["
                + "{\"id\":31,\"chapter_name\":\"Intro\",\"room_id\":0,\"is_hf\":0,\"zb_info\":{\"videoid\":9001}},"
                + "{\"id\":32,\"chapter_name\":\"Sets\",\"room_id\":0,\"is_hf\":1,\"zb_info\":{\"videoid\":9002}}]}";
        for (PageBridgeTest.Screen screen : screens) {
            TestSupport.page(screen.webView, "{\"code\":10002,\"data\":" + data + "}");
            // The first three screens share one NavigationActivity, so popping its started intent
            // each time keeps each check to that screen's own start.
            Intent video = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), video.getComponent().getClassName());
            // Numbers in the page JSON, such as chapter_id 31, reach the intent as strings, and
            // backUrl is renamed to url.
            String[][] extras = {{"token", "vt"}, {"videoId", "9001"}, {"url", "https://app.example/course/1.html"},
                    {"access_key", "ak"}, {"chapter_id", "31"}, {"title", "Lesson 1"}, {"mobile", "13800000009"},
                    {"c_id", "C7"}, {"c_name", "Maths"}};
            for (String[] extra : extras) {
                assertEquals(extra[0], extra[1], video.getStringExtra(extra[0]));
            }
            @SuppressWarnings("unchecked")
            List<VideoList> chapters = (List<VideoList>) video.getSerializableExtra("videoLists");
            assertEquals(2, chapters.size());
            assertEquals("32", chapters.get(1).getId());
            assertEquals("Sets", chapters.get(1).getChapter_name());
            assertEquals("9002", chapters.get(1).getVideoid());

            JSONObject answer = TestSupport.lastScriptArgument(screen.webView);
            JSONObject play = answer.getJSONObject("play");
            assertEquals(80003, answer.getInt("code"));
            // The reply, code 80003, carries the chapter and the stored token tk-5 from setUp, not
            // the token vt that the page sent.
            assertEquals("31", play.getString("chapter_id"));
            assertEquals("tk-5", play.getString("tk"));
            // It is signed like the code 1 reply: chapter_id, time and tk in that order, then the
            // partner key.
            assertEquals(TestSupport.md5("chapter_id=31&time=" + play.getString("time") + "&tk=tk-5&partner_key=YOUR_PARTNER_KEY"),
                    answer.getString("sign"));
        }
    }

    @Test
    public void videoOnDemandWithoutChaptersOpensMainActivityThatPlaysTheVideo() throws Exception {
        PageBridgeTest.Screen home = screens.get(0);
        // There is no videoList here, so no chapter list is put in the intent.
        TestSupport.page(home.webView, "{\"code\":10002,\"data\":{\"token\":\"vt\",\"videoId\":\"9005\","
                + "\"access_key\":\"ak\",\"chapter_id\":35,\"title\":\"Lesson 5\",\"mobile\":\"13800000009\"}}");
        Intent video = shadowOf(home.activity).getNextStartedActivity();
        assertNull(video.getSerializableExtra("videoLists"));

        // Building MainActivity from that intent shows that the player gets videoId 9005 as a long
        // together with the token, and that the chapter list is empty.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, video).setup().get();
        BJYVideoView videoView = activity.findViewById(R.id.activity_new_video_fl);
        assertEquals(9005L, (long) TestSupport.field(videoView, "videoId"));
        assertEquals("vt", TestSupport.field(videoView, "token"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void liveOpensTheLiveRoomWithTheUser() throws Exception {
        for (PageBridgeTest.Screen screen : screens) {
            TestSupport.page(screen.webView, "{\"code\":10003,\"data\":{\"user_name\":\"Li\",\"user_avatar\":\"https://a.example/1.png\","
                    + "\"user_number\":\"u-1\",\"user_role\":\"1\",\"sign\":\"sg\",\"room_id\":123456}}");
            Intent live = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(LiveRoomActivity.class.getName(), live.getComponent().getClassName());
            // roomId travels as a long, user_role goes out as the code extra, and the mobile comes
            // from preferences, since the message carries none.
            assertEquals(123456L, live.getLongExtra("roomId", 0));
            assertEquals("sg", live.getStringExtra("sign"));
            assertEquals("Li", live.getStringExtra("name"));
            assertEquals("https://a.example/1.png", live.getStringExtra("avatar"));
            assertEquals("1", live.getStringExtra("code"));
            assertEquals("13800000009", live.getStringExtra("mobile"));
            Serializable user = live.getSerializableExtra("user");
            assertEquals("Li", TestSupport.field(user, "name"));
            assertEquals("u-1", TestSupport.field(user, "number"));
            // Role 1 maps to the user type Teacher in the serialised user object.
            assertEquals("Teacher", TestSupport.field(user, "type").toString());
        }
    }

    @Test
    public void playbackOpensThePlaybackRoom() throws Exception {
        for (PageBridgeTest.Screen screen : screens) {
            // Here room_id becomes the string extra roomId, 778, unlike the live room's long, and
            // the mobile is the one in the message rather than the stored one.
            TestSupport.page(screen.webView, "{\"code\":10004,\"data\":{\"token\":\"pt\",\"room_id\":778,\"mobile\":\"13800000010\","
                    + "\"videoList\":[{\"id\":1,\"chapter_name\":\"A\"},{\"id\":2,\"chapter_name\":\"B\"}]}}");
            Intent room = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(PBRoomActivity.class.getName(), room.getComponent().getClassName());
            assertEquals("778", room.getStringExtra("roomId"));
            assertEquals("pt", room.getStringExtra("token"));
            assertEquals("13800000010", room.getStringExtra("mobile"));
        }
    }
}
