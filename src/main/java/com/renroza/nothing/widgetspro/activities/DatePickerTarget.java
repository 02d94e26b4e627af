package com.renroza.nothing.widgetspro.activities;

import android.widget.TextView;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds what the date result handler needs to update: the owner, the calendar, the dates array and
 * the text view; mode tells which owner type it is.
 */
public final class DatePickerTarget implements MaterialPickerOnPositiveButtonClickListener<Long> {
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

    /**
     * The picked day (UTC midnight, as the date picker gives it) becomes the calendar's day, the
     * dates array takes it for the confirm listener, and the view shows it in the owner's format.
     */
    @Override
    public final void onPositiveButtonClick(Long selection) {
        Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        picked.setTimeInMillis(selection);
        calendar.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        dates[0] = calendar.getTime();
        SimpleDateFormat format;
        switch (mode) {
            case 0:
                format = ((EventListActivity) owner).dateFormat;
                break;
            case 1:
                format = ((EventListActivity) ((EventViewHolder) owner).adapter.host).dateFormat;
                break;
            case 2:
                format = ((EventListActivityR) owner).dateFormat;
                break;
            default:
                format = ((EventListActivityR) ((GalleryItemViewHolder) owner).adapter.host).dateFormat;
                break;
        }
        view.setText(format.format(dates[0]));
    }
}
