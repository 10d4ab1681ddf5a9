/*
 * Tests whether a fixed interval has passed since a stored millisecond timestamp, with one-day and
 * three-day shortcuts built on the same check.
 */
package com.ixlevia.telmelix.utils;

public class UpdateUtils {
    public static boolean isIntervalElapsed(long timeMs, long mSeconds) {
        // A zero or negative interval never counts as elapsed.
        if (mSeconds <= 0) {
            return false;
        }
        long currentTimeMills = System.currentTimeMillis();
        // The absolute difference makes a timestamp in the future count just like one in the past.
        // For example, a time 2 days ahead passes the one-day check.
        long delta = Math.abs(currentTimeMills - timeMs);
        return delta >= mSeconds;
    }

    public static boolean isThreeDaysElapsed(long time) {
        // 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms. The long literal keeps the product from
        // overflowing int arithmetic.
        return isIntervalElapsed(time, 1000l * 60 * 60 * 24 * 3);
    }

    public static boolean isDayElapsed(long time) {
        // 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
        return isIntervalElapsed(time, 1000l * 60 * 60 * 24);
    }
}
