package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster (not served by any registry here): one comment drawn over the video.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    public CharSequence text;
    public int padding;
    public int textColor;
    public float textSize;
    public int borderColor;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
