package com.baijiahulian.live.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baijiayun.videoplayer.util.Utils;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the live room screen, opened with the room id, the sign and the user model. It shows what it was opened with and plays nothing.
 */
public class LiveRoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.showExtras(this);
    }
}
