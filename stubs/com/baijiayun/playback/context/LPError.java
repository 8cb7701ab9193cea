package com.baijiayun.playback.context;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): why a room could not be entered.
 */
public class LPError {
    private final String message;

    public LPError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LPError: " + message;
    }
}
