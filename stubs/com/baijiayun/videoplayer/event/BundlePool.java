package com.baijiayun.videoplayer.event;

import android.os.Bundle;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the Bundle that carries an event's value.
 */
public class BundlePool {

    public static Bundle obtain(boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bool_data", value);
        return bundle;
    }
}
