package com.baijiayun.playback.context;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here).
 */
public class PBConstants {

    /**
     * Which of the SDK's server environments is used.
     */
    public enum LPDeployType {
        Test, Beta, Product
    }
}
