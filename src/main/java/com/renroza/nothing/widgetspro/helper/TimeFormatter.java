package com.renroza.nothing.widgetspro.helper;

/**
 * Screen time as the widgets print it: "2h 5m", or "45m" under an hour.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String formatTime(long millis) {
        // Truncates: 59,999 ms gives "0m", and 7,500,000 ms (125 min) gives "2h 5m".
        long minutes = millis / 60000L;
        long hours = minutes / 60;
        return hours > 0 ? hours + "h " + (minutes % 60) + "m" : minutes + "m";
    }
}
