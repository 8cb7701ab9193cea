package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster (not served by any registry here): a set of danmakus.
 */
public interface IDanmakus {
}
