package com.baijiayun.videoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here).
 */
public class Utils {

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The stand-in's screens show what they were opened with, one extra a line.
     */
    public static void showExtras(Activity activity) {
        StringBuilder text = new StringBuilder();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView view = new TextView(activity);
        view.setText(text);
        activity.setContentView(view);
    }
}
