package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster (not served by any registry here): the play clock of the danmakus.
 */
public class DanmakuTimer {
}
