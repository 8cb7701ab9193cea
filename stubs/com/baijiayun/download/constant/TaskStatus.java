package com.baijiayun.download.constant;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the state of a download task.
 */
public enum TaskStatus {
    New, Downloading, Pause, Finish, Error
}
