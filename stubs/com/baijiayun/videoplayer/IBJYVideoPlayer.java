package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.widget.BJYPlayerView;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): a video player.
 */
public interface IBJYVideoPlayer {
    void bindPlayerView(BJYPlayerView playerView);

    void stop();
}
