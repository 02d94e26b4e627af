package com.renroza.nothing.widgetspro.activities;

import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds what the date result handler needs to update: the owner, the calendar, the dates array and
 * the text view; mode tells which owner type it is.
 */
public final class DatePickerTarget {
    public final int mode;
    public final Object owner;
    public final Calendar calendar;
    public final Date[] dates;
    public final TextView view;

    public DatePickerTarget(Object owner, Calendar calendar, Date[] dates, TextView view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.calendar = calendar;
        this.dates = dates;
        this.view = view;
    }
}
