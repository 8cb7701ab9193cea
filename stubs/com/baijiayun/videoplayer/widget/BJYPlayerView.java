package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.render.AspectRatio;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): the view a player draws into; it keeps its settings and shows nothing of its own.
 */
public class BJYPlayerView extends FrameLayout {
    private int renderType;
    private AspectRatio aspectRatio;

    public BJYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
