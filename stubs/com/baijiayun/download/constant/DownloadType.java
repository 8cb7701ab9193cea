package com.baijiayun.download.constant;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): what a download task fetches.
 */
public enum DownloadType {
    Video
}
