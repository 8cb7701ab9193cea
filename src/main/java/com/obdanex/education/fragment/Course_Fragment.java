/*
 * A DWebView inside a pull-to-refresh frame that loads the static Course_url when the view is
 * created, on each pull and on each matching broadcast. Only Course_url itself loads in place. The
 * receiver is registered in onCreateView and removed in onDestroy, and the frame's spinner stops
 * when any page finishes.
 */
package com.obdanex.education.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdanex.education.Manifest;
import com.obdanex.education.R;
import com.obdanex.education.activity.DetailActivity;
import com.obdanex.education.widget.PtrClassicFrameLayout;
import com.obdanex.education.widget.PtrDefaultHandler;
import com.obdanex.education.widget.PtrFrameLayout;
import com.obdanex.education.widget.PtrHandler;

import wendu.dsbridge.DWebView;

/**
 * 课程Fragment: shows Course_url, and shows it again when the home page has changed it (broadcast
 * com.zbc.jcm.RefrushMessageReceiver.index) or when pulled down. Links open in DetailActivity.
 */
public class Course_Fragment extends Fragment {

    /**
     * This field is public, static and not final, so other code can change it, and the next reload
     * here shows the new address.
     */
    public static String Course_url = HomeFragment.home_url;

    private DWebView webView;
    private PtrClassicFrameLayout mPtrFrame;
    private RefrushReceiver refrushReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        webView = (DWebView) view.findViewById(R.id.webview);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the web view is scrolled to its top, so scrolling up
                // inside a long page is not taken for a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                webView.loadUrl(Course_url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the refresh animation after every finished load, whether it came from a
                // pull, a broadcast or the first show.
                mPtrFrame.refreshComplete();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load Course_url itself; any other url opens a
                // new DetailActivity, and returning true keeps this view where it is.
                if (url.equals(Course_url)) {
                    return false;
                }
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }
        });
        // onCreateView runs again whenever the view is rebuilt; the null check keeps it from
        // registering a second receiver. Only senders holding JPUSH_MESSAGE reach it.
        if (refrushReceiver == null) {
            refrushReceiver = new RefrushReceiver();
            getActivity().registerReceiver(refrushReceiver, new IntentFilter("com.zbc.jcm.RefrushMessageReceiver.index"),
                    Manifest.permission.JPUSH_MESSAGE, null);
        }
        webView.loadUrl(Course_url);
        return view;
    }

    public class RefrushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Course_url is read at delivery, so a value changed just before the broadcast is the
            // one that loads.
            webView.loadUrl(Course_url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering makes a repeated call do nothing.
        if (refrushReceiver != null) {
            getActivity().unregisterReceiver(refrushReceiver);
            refrushReceiver = null;
        }
    }
}
