package com.baijiayun.livecore.context;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): an entered live room.
 */
public interface LiveRoom {
    void quitRoom();
}
