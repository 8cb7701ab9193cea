package com.baijiayun.playback;

import android.text.TextUtils;

import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.videoplayer.IBJYVideoPlayer;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): a playback room, kept by id and token with the player bound to it. Entering checks the
 * room's id and token and reports to the listener; nothing is played.
 */
public class PBRoom {
    private final long roomId;
    private final String token;
    private IBJYVideoPlayer player;
    private boolean entered;

    public PBRoom(long roomId, String token) {
        this.roomId = roomId;
        this.token = token;
    }

    public void bindPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    public void enterRoom(LPLaunchListener listener) {
        if (roomId <= 0 || TextUtils.isEmpty(token)) {
            listener.onLaunchError(new LPError("room id or token missing"));
            return;
        }
        entered = true;
        listener.onLaunchSteps(1, 1);
        listener.onLaunchSuccess(this);
    }

    public void quitRoom() {
        entered = false;
    }
}
