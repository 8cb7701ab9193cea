package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Stand-in for DanmakuFlameMaster (not served by any registry here): a set of danmakus.
 */
public class Danmakus implements IDanmakus {
}
