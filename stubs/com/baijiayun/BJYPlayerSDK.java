/*
 * The Builder only stores its settings, build uses none of them, and newPlayBackRoom ignores the
 * context.
 */
package com.baijiayun;

import android.app.Application;
import android.content.Context;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.PBConstants;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): keeps the SDK's settings and opens playback rooms.
 */
public class BJYPlayerSDK {

    public static PBConstants.LPDeployType DEPLOY_TYPE = PBConstants.LPDeployType.Product;

    public static PBRoom newPlayBackRoom(Context context, long roomId, String token) {
        return new PBRoom(roomId, token);
    }

    public static class Builder {
        private final Application application;
        private boolean developMode;
        private String customDomain;
        private boolean encrypt;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setDevelopMode(boolean developMode) {
            this.developMode = developMode;
            return this;
        }

        public Builder setCustomDomain(String customDomain) {
            this.customDomain = customDomain;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public void build() {
        }
    }
}
