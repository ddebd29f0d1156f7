package com.fenmero.util;

import java.util.Arrays;

public final class TimeFormatter {
    public static final TimeFormatter instance = new TimeFormatter();

    /**
     * Takes seconds, and minutes are not capped. 125 gives "02:05" and 3700 gives "61:40".
     */
    public final String formatMinutesSeconds(int duration) {
        int seconds = duration % 60;
        int minutes = duration / 60;
        String minutesText = (minutes < 10 ? "0" : "") + minutes;
        Object[] args = new Object[]{minutesText, Integer.valueOf(seconds)};
        String result = String.format("%s:%02d", Arrays.copyOf(args, args.length));
        return result;
    }

        /**
         * Takes milliseconds. For example, 3,725,000 gives "01:02:05".
         */
        public final String formatHoursMinutesSeconds(int duration) {
        int hours = duration / 3600000;
        // The char literal widens to 60000, the number of milliseconds in a minute.
        int minutes = duration / '\uea60' % 60;
        int seconds = duration / 1000 % 60;
        Object[] args = new Object[]{hours, minutes, seconds};
        String result = String.format("%02d:%02d:%02d", Arrays.copyOf(args, args.length));
        return result;
    }

    private TimeFormatter() {
    }
}
