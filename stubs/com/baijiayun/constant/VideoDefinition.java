package com.baijiayun.constant;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the qualities a video can be had in.
 */
public enum VideoDefinition {
    Audio, _720P, SHD, HD, SD, _1080P
}
