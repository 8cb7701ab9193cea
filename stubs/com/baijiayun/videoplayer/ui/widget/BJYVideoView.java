package com.baijiayun.videoplayer.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.IBJYVideoPlayer;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the on-demand player view with its controls. It keeps the player, the video it is set up
 * with (online: id, token and access key; or a local file) and the last custom event, and shows
 * nothing of its own. The controls' events (-80007 back, -80006 full screen) reach the
 * component event listener.
 */
public class BJYVideoView extends FrameLayout {

    public interface IComponentEventListener {
        void onReceiveEvent(int eventCode, Bundle bundle);
    }

    private IBJYVideoPlayer player;
    private IComponentEventListener componentEventListener;
    private long videoId;
    private String token;
    private String accessKey;
    private String localFilePath;
    private boolean playing;
    private int customEventCode;
    private Bundle customEventBundle;

    public BJYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    public void setComponentEventListener(IComponentEventListener listener) {
        componentEventListener = listener;
    }

    public void setupOnlineVideoWithId(long videoId, String token, String accessKey) {
        this.videoId = videoId;
        this.token = token;
        this.accessKey = accessKey;
        localFilePath = null;
        playing = true;
    }

    public void setupLocalVideoWithFilePath(String path) {
        localFilePath = path;
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public void sendCustomEvent(int eventCode, Bundle bundle) {
        customEventCode = eventCode;
        customEventBundle = bundle;
    }

    public void onDestroy() {
        playing = false;
        player = null;
    }
}
