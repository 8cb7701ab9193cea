/*
 * Creates one coloured view over the status bar on the first enable, and after that only shows or
 * hides that same view. Its colour is set later by resource. setStatusBarDarkMode separately flips
 * the light-status-bar flag on the activity it is given.
 */
package com.obdanex.education.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints a translucent status bar: a coloured view of the status bar's height at the top of the
 * window's decor view.
 */
public class SystemStatusManager {

    private Activity activity;
    private View statusBarTintView;

    public SystemStatusManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && statusBarTintView == null) {
            int height = 0;
            // Looks up the platform dimension status_bar_height; if it is missing, resourceId is 0
            // and the view gets height 0.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = activity.getResources().getDimensionPixelSize(resourceId);
            }
            statusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTintView, params);
        }
        // Disabling before any enable does nothing, because no view has been made yet.
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        // This has no effect until setStatusBarTintEnabled(true) has created the view.
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundResource(res);
        }
    }

    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // OR sets the light-status-bar bit and AND-NOT clears it, keeping the other flags
            // already on the decor view.
            decor.setSystemUiVisibility(darkmode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
