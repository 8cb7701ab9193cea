/*
 * Full-screen web page started with a "url" extra: onCreate sets up the WebView and its progress
 * bar, then loads the page, and the back key walks the WebView's own history before it closes the
 * activity.
 */
package com.obdanex.education.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdanex.education.R;
import com.obdanex.education.base.CommonActivity;

/**
 * 详情页: shows the url it is opened with; links load in place.
 */
public class DetailActivity extends CommonActivity {

    private WebView webView;
    private ProgressBar pb_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview);
        pb_progress = findViewById(R.id.pb_progress);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps clicked links inside this WebView rather than handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at exactly 100, so at 80 it shows 80% and it disappears
                // when loading completes.
                pb_progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                pb_progress.setProgress(newProgress);
            }
        });
        // Callers such as Course_Fragment put the address under the key "url".
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView; the activity closes only when
        // no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
