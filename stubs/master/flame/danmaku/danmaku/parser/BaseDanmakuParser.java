package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Stand-in for DanmakuFlameMaster (not served by any registry here): where the first danmakus of a view come from.
 */
public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();
}
