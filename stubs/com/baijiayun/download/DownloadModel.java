package com.baijiayun.download;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): a download task's video and the file it is saved to (targetFolder + targetName).
 */
public class DownloadModel {
    public String videoName;
    public long videoId;
    public String targetFolder;
    public String targetName;
}
