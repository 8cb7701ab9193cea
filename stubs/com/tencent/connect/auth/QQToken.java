package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK (not served by any registry here): the signed-in session.
 */
public class QQToken {
    private final String openId;
    private final String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
