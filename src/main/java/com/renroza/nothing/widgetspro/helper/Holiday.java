package com.renroza.nothing.widgetspro.helper;

/**
 * One entry of assets/holidays.json: its id, its date as "d MMMM" (e.g. "25 December") and its name.
 */
public class Holiday {
    private final int id;
    private final String date;
    private final String dayName;

    public Holiday(int id, String date, String dayName) {
        this.id = id;
        this.date = date;
        this.dayName = dayName;
    }

    /**
     * Kept as text, e.g. "25 December", with no year. Nothing here parses it.
     */
    public String getDate() {
        return date;
    }

    public String getDayName() {
        return dayName;
    }
}
