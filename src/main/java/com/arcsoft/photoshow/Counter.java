/*
 * Keeps two sets of tallies in fixed int arrays: eight function-usage counters keyed by Type codes
 * 1 to 8, and twenty template-play counters keyed by template IDs starting at 1001. Increments and
 * reset are synchronized, while the read methods hand back the arrays themselves.
 */
package com.arcsoft.photoshow;

/**
 * Counts function usage and template plays.
 */
public class Counter {
    static final String TAG = "Counter";
    private static final int FUNCTION_MIN_VALUE = 1;
    private static final int COUNT = 8;
    private static final int TEMPLATE_MIN_VALUE = 1001;
    private static final int TEMPLATE_COUNT = 20;

    /**
     * Slot i holds the count for Type code i + 1.
     */
    private int[] mCounterValue = new int[COUNT];
    private int[] mCounterPlay = new int[TEMPLATE_COUNT];

    public synchronized void increase(int iType) {
        if (iType >= Type.MUNUAL_CREATE) {
            // Codes are shifted down by one, so SHARE_PHOTOSHOW (6) lands in slot 5.
            mCounterValue[iType - FUNCTION_MIN_VALUE]++;
        }
    }

    public synchronized void reset() {
        for (int i = 0; i < COUNT; i++) {
            mCounterValue[i] = 0;
        }
        for (int i = 0; i < TEMPLATE_COUNT; i++) {
            mCounterPlay[i] = 0;
        }
    }

    public int[] count() {
        return mCounterValue;
    }

    public synchronized void increasePlay(int iTemplateID) {
        if (iTemplateID >= TEMPLATE_MIN_VALUE) {
            // Template 1005 increments slot 4.
            mCounterPlay[iTemplateID - TEMPLATE_MIN_VALUE]++;
        }
    }

    public int[] countPlay() {
        return mCounterPlay;
    }

    public static final class Type {

        public static final int MUNUAL_CREATE = 1;
        public static final int AUTO_CREATE = 2;
        public static final int DOWNLOAD_TEMPLATE = 3;
        public static final int PLAY_PHOTOSHOW = 4;
        public static final int RECEIVE_PHOTOSHOW = 5;
        public static final int SHARE_PHOTOSHOW = 6;
        public static final int PUBLISH_PHOTOSHOW = 7;
        public static final int PRINT_PHOTOSHOW = 8;
    }
}
