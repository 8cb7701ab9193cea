package com.obdanex.education.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Lays the content out under the status bar and draws the status bar's icons dark.
 */
public class StatusUtil {

    public static void setStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
