package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

/**
 * Stand-in for DanmakuFlameMaster (not served by any registry here): the settings of a danmaku view, kept as given.
 */
public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    private Map<Integer, Integer> maxLinesPair;
    private Map<Integer, Boolean> overlappingEnablePair;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maxLinesPair = pairs;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingEnablePair = pairs;
        return this;
    }
}
