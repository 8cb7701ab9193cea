/*
 * Feeds VideoQuality a run of warm-up samples and then the samples under test, and checks the
 * subjective grade from 1 to 5 that it reports, along with its roundToScale helper. The grade
 * tests fix how the spread of fps relative to its mean and a low mean fps set the grade, which
 * samples the grade ignores, and the grade of an empty run.
 */
package com.baijiayun.bjyrtcsdk.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The subjective grade from fps samples, and roundToScale.
 */
public class VideoQualityTest {

    /** A grade of 8 samples that are skipped, then the given fps. */
    private static int grade(int[] skipped, int... fps) {
        // Each call builds a fresh VideoQuality, so no samples carry over between assertions; only
        // the fps argument varies, and the size stays 640x360.
        VideoQuality quality = new VideoQuality();
        for (int f : skipped) {
            quality.addVideoInfo(0, 0, 640, 360, f);
        }
        for (int f : fps) {
            quality.addVideoInfo(0, 0, 640, 360, f);
        }
        return quality.getSubjectQuality();
    }

    /**
     * Half the samples are low and half high, so the mean is (low+high)/2 and the population
     * standard deviation is (high-low)/2; for 12 and 28 these are 20 and 8, a ratio of 0.4.
     */
    private static int[] alternating(int low, int high, int count) {
        int[] fps = new int[count];
        for (int i = 0; i < count; i++) {
            fps[i] = i % 2 == 0 ? low : high;
        }
        return fps;
    }

    private static final int[] STEADY = {20, 20, 20, 20, 20, 20, 20, 20};
    private static final int[] WILD = {0, 100, 0, 100, 0, 100, 0, 100};

    @Test
    public void gradesFollowTheSpreadOfTheFps() {
        assertEquals(5, grade(STEADY, alternating(20, 20, 12)));   // stdDev/avg 0
        assertEquals(4, grade(STEADY, alternating(18, 22, 12)));   // 0.1
        assertEquals(3, grade(STEADY, alternating(16, 24, 12)));   // 0.2
        assertEquals(2, grade(STEADY, alternating(12, 28, 12)));   // 0.4
        assertEquals(1, grade(STEADY, alternating(4, 36, 12)));    // 0.8
    }

    @Test
    public void lowFpsLowersTheGrade() {
        assertEquals(3, grade(STEADY, alternating(8, 8, 12)));     // V less 2 at 10 fps or less
        assertEquals(3, grade(STEADY, alternating(9, 11, 12)));    // IV less 1
        assertEquals(1, grade(STEADY, alternating(4, 4, 12)));     // V less 4 at 5 fps or less
        assertEquals(1, grade(STEADY, alternating(4, 6, 12)));     // III less 2
    }

    @Test
    public void firstEightAreSkippedAndOnlyTheLatestThirtyCount() {
        assertEquals(5, grade(WILD, alternating(20, 20, 12)));
        int[] noisyThenSteady = new int[40];
        System.arraycopy(alternating(4, 36, 10), 0, noisyThenSteady, 0, 10);
        System.arraycopy(alternating(20, 20, 30), 0, noisyThenSteady, 10, 30);
        assertEquals(5, grade(STEADY, noisyThenSteady));
        assertEquals(1, grade(STEADY));
    }

    @Test
    public void roundToScaleRoundsHalfUp() {
        assertEquals(1.3f, VideoQuality.roundToScale(1.25f, 1), 0f);
        assertEquals(1.2f, VideoQuality.roundToScale(1.24f, 1), 0f);
        assertEquals(3f, VideoQuality.roundToScale(2.5f, 0), 0f);
        assertEquals(-1.3f, VideoQuality.roundToScale(-1.25f, 1), 0f);
    }
}
