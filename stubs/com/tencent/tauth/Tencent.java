package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (not served by any registry here). QQ itself is not there, so login and
 * the shares answer onError; a session set with setOpenId and setAccessToken is kept and valid
 * until it expires. onActivityResultData hands the listener the JSON answer an activity result
 * carries in its "response" extra.
 */
public class Tencent {

    private String openId;
    private String accessToken;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * expiresIn: seconds from now, as QQ gives it.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresAt = 0;
        }
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("response") == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("response")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), data.getStringExtra("response")));
        }
    }
}
