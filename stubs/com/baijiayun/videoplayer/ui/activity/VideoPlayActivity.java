package com.baijiayun.videoplayer.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baijiayun.videoplayer.util.Utils;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the offline player screen, opened with videoPath and isOffline. It shows what it was opened with and plays nothing.
 */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.showExtras(this);
    }
}
