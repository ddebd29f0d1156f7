/*
 * Formats durations as clock strings, one method taking seconds and the other taking milliseconds.
 */
package com.fenmero.util;

public final class TimeFormatter {
    public static final TimeFormatter instance = new TimeFormatter();

    /**
     * Takes seconds. For example, 125 gives "02:05". Minutes are not capped, so 6000 gives
     * "100:00".
     */
    public final String formatMinutesSeconds(int duration) {
        int seconds = duration % 60;
        int minutes = duration / 60;
        String minutesText = (minutes < 10 ? "0" : "") + minutes;
        return String.format("%s:%02d", minutesText, seconds);
    }

        /**
         * Takes milliseconds. Hours never wrap, so 90000000 ms gives "25:00:00".
         */
        public final String formatHoursMinutesSeconds(int duration) {
        int hours = duration / 3600000;
        int minutes = duration / 60000 % 60;
        int seconds = duration / 1000 % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private TimeFormatter() {
    }
}
