/*
 * Plays recorded lessons in a playback room. onCreate reads the room id, token and chapter list
 * from the launching intent, binds one video player to its view and enters the first room. Tapping
 * a chapter calls getPlay, which posts a signed JSON request; from the reply's data it builds a
 * new room around the same player and shows that room's title. mRoom holds the room most recently
 * created, and onDestroy quits it. Any key other than the volume keys stops the player, broadcasts
 * the page url and finishes.
 */
package com.obdanex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.obdanex.education.R;
import com.obdanex.education.adapter.ScheduleAdapter;
import com.obdanex.education.base.CommonActivity;
import com.obdanex.education.bean.Play;
import com.obdanex.education.bean.VideoList;
import com.obdanex.education.bean.WebViewPlay;
import com.obdanex.education.handler.Handler_Json;
import com.obdanex.education.myokhttp.MyOkHttp;
import com.obdanex.education.myokhttp.response.JsonResponseHandler;
import com.obdanex.education.utils.AppMD5Util;
import com.obdanex.education.utils.ComSharedPreferences;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class playBackActivity extends CommonActivity {

    /**
     * Current playback room; getPlay replaces it each time a reply yields a room.
     */
    private PBRoom mRoom;
    /**
     * Created once in onCreate and bound to every room in turn, so switching chapters reuses the
     * same player and view.
     */
    private IBJYVideoPlayer videoPlayer;
    private ScheduleAdapter scheduleAdapter;
    private ListView listview;
    /**
     * Chapters passed in the intent; the tapped row's position indexes into this list.
     */
    private List<VideoList> videoLists;
    private Context context;
    private String token;
    private String videoId;
    private String chapter_id;
    private String access_key;
    private String title;
    /**
     * Given by the launcher and sent back unchanged in the broadcast from onKeyDown.
     */
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        context = this;
        listview = (ListView) findViewById(R.id.listview);
        videoLists = (List<VideoList>) getIntent().getSerializableExtra("videoLists");
        scheduleAdapter = new ScheduleAdapter(videoLists, context);
        listview.setAdapter(scheduleAdapter);
        token = getIntent().getStringExtra("token");
        videoId = getIntent().getStringExtra("videoId");
        access_key = getIntent().getStringExtra("access_key");
        chapter_id = getIntent().getStringExtra("chapter_id");
        title = getIntent().getStringExtra("title");
        Log.e("TAG", "title====" + title);
        Log.e("TAG", "room_id====" + videoId);
        url = getIntent().getStringExtra("url");
        // The player is bound to its view first, then to the room, and only then is the room
        // entered; getPlay repeats the room steps in the same order.
        videoPlayer = VideoPlayerFactory.createDefaultVideoPlayer();
        BJYPlayerView videoView = (BJYPlayerView) findViewById(R.id.activity_new_video_fl);
        videoPlayer.bindPlayerView(videoView);
        videoView.setRenderType(0);
        videoView.setAspectRatio(AspectRatio.AspectRatio_16_9);
        // The first room id is the videoId extra parsed as a long; a non-numeric value throws
        // NumberFormatException here and onCreate stops.
        mRoom = BJYPlayerSDK.newPlayBackRoom(this,
                Long.parseLong(videoId),
                token);
        mRoom.bindPlayer(videoPlayer);
        mRoom.enterRoom(launchListener);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's VideoList id is sent as the chapter id; the reply, not the intent,
                // decides which room is loaded.
                getPlay(videoLists.get(position).getId());
            }
        });
    }

    /**
     * Entering the first room and each room getPlay switches to: errors are only logged.
     */
    private final LPLaunchListener launchListener = new LPLaunchListener() {
        @Override
        public void onLaunchSteps(int step, int totalSteps) {
        }

        // Nothing is done on success; both callers bind the player before calling enterRoom.
        @Override
        public void onLaunchSuccess(PBRoom playBackRoom) {
        }

        @Override
        public void onLaunchError(LPError lpError) {
            Log.e("TAG", "error====" + lpError);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quits the room mRoom holds at this point: the last one getPlay entered, or the first if
        // none replaced it.
        if (mRoom != null) {
            mRoom.quitRoom();
        }
    }

    /**
     * The request body is WebViewPlay with code 80007, a sign and a Play carrying time, tk and
     * chapter_id; the same time and token feed both the sign and the Play, so the two must stay in
     * step.
     */
    public void getPlay(String chapter_id) {
        HashMap<String, Object> map = new HashMap();
        WebViewPlay webViewPlay = new WebViewPlay();
        webViewPlay.setCode(80007);
        // Milliseconds since the epoch as text, fixed once so the signed string and Play.time
        // match.
        String time = System.currentTimeMillis() + "";
        // Fields are signed in a fixed order: for chapter 12, time T and token K the hashed text
        // is chapter_id=12&time=T&tk=K&partner_key= followed by the key.
        String md5 = AppMD5Util.getMD5("chapter_id=" + chapter_id + "&" +
                "time=" + time + "&" +
                "tk=" + ComSharedPreferences.getValueByName("user", "token", 0) + "&" +
                "partner_key=YOUR_PARTNER_KEY");
        webViewPlay.setSign(md5);
        Log.e("TAG", "med====" + "chapter_id=" + chapter_id + "&" +
                "time=" + time);
        Play play = new Play();
        play.setTime(time);
        // The stored token is read a second time here and cast to String, separately from the read
        // used for the sign.
        play.setTk((String) ComSharedPreferences.getValueByName("user", "token", 0));
        play.setChapter_id(chapter_id);
        webViewPlay.setPlay(play);
        Gson gson = new Gson();
        MyOkHttp.getInstance().postJson("https://edu-server.example/Mobile/Apibjy/appRequest", gson.toJson(webViewPlay), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("TAG", "res====" + response);
                try {
                    // If data is missing or room_id is not numeric, a toast says so.
                    // mRoom and the title then stay as they were.
                    HashMap map = (HashMap) Handler_Json.JsonToCollection(response + "");
                    HashMap data = (HashMap) map.get("data");
                    // The new room is built from data.room_id and data.token and entered with the
                    // shared player and listener; mRoom now refers to it.
                    mRoom = BJYPlayerSDK.newPlayBackRoom(context,
                            Long.parseLong(data.get("room_id") + ""),
                            data.get("token") + ""
                    );
                    mRoom.bindPlayer(videoPlayer);
                    mRoom.enterRoom(launchListener);
                    // The header text changes only after the new room was created and entered
                    // without an exception.
                    bar_title.setText(data.get("title") + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Shows the error text only; mRoom and the title are left unchanged.
                Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key but the volume keys, not just back, stops playback, broadcasts the page url and
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        // Stops playback directly; the room itself is quit later in onDestroy, after finish.
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        // Receivers of this action get the url extra given at launch.
        Intent intent = new Intent("com.zbc.jcm.RefrushMessageReceiver");
        intent.putExtra("url", url);
        sendBroadcast(intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
