package com.tencent.connect;

import android.content.Context;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK (not served by any registry here). The unionid comes from QQ's server,
 * which the stand-in cannot reach: getUnionId logs the session it was asked for and answers
 * that QQ is not there.
 */
public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(IUiListener listener) {
        Log.i("UnionInfo", "getUnionId openid=" + token.getOpenId());
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }
}
