package com.baijiayun.download;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the network the device changed to.
 */
public interface OnNetChangeListener {
    void onWifi();

    void onMobile();

    void onDisConnect();

    void onNoAvailable();
}
