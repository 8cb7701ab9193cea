package com.baijiayun.videoplayer;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;

import com.baijiayun.videoplayer.widget.BJYPlayerView;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): makes players. A player keeps its settings and the view it is bound to, and plays nothing.
 */
public class VideoPlayerFactory {

    public static IBJYVideoPlayer createDefaultVideoPlayer() {
        return new Builder().build();
    }

    public static class Builder {
        private boolean supportBackgroundAudio;
        private boolean supportLooping;
        private boolean supportBreakPointPlay;
        private Lifecycle lifecycle;

        public Builder setSupportBackgroundAudio(boolean support) {
            supportBackgroundAudio = support;
            return this;
        }

        public Builder setSupportLooping(boolean support) {
            supportLooping = support;
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean support, Context context) {
            supportBreakPointPlay = support;
            return this;
        }

        public Builder setLifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public IBJYVideoPlayer build() {
            return new IBJYVideoPlayer() {
                private BJYPlayerView playerView;
                private boolean stopped;

                @Override
                public void bindPlayerView(BJYPlayerView playerView) {
                    this.playerView = playerView;
                }

                @Override
                public void stop() {
                    stopped = true;
                }
            };
        }
    }
}
