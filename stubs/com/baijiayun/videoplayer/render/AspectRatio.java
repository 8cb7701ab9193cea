package com.baijiayun.videoplayer.render;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): how a video fills its view.
 */
public enum AspectRatio {
    AspectRatio_16_9
}
