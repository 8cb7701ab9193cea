/*
 * Builds a spinner-and-text layout in code and shows it in a Dialog straight away; callers keep
 * the returned dialog to dismiss it.
 */
package com.obdanex.education.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A shown dialog with a spinner and a message, while a page loads.
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, 40 on each side.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView tipTextView = new TextView(context);
        tipTextView.setText(msg);
        layout.addView(tipTextView);

        Dialog loadingDialog = new Dialog(context);
        // Cancelable, so the back key closes the dialog even if loading never ends.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout);
        loadingDialog.show();
        return loadingDialog;
    }
}
