package com.baijiayun.videoplayer.ui.playback;

import android.app.Activity;
import android.os.Bundle;

import com.baijiayun.videoplayer.util.Utils;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the playback room screen, opened by PBRoomUI.enterPBRoom. It shows what it was opened with and plays nothing.
 */
public class PBRoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.showExtras(this);
    }
}
