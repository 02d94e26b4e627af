package com.renroza.nothing.widgetspro.helper;

import java.util.Calendar;
import java.util.Date;

/**
 * One row of the event list (data.EventRepository): its id, title, date and whether it comes
 * back every year. The list screens show the day of month, dim past events and mark yearly ones.
 */
public class Event {
    private final long id;
    private final String title;
    private final Date date;
    private final boolean recurringYearly;

    public Event(long id, String title, Date date, boolean recurringYearly) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.recurringYearly = recurringYearly;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public boolean isRecurringYearly() {
        return recurringYearly;
    }

    /** Day of the month of the event's date. */
    public int getDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** A one-off event whose day is before today; a yearly event always comes again. */
    public boolean isPastEvent() {
        if (recurringYearly) {
            return false;
        }
        // Compared against the start of today, so only days before today count as past. An event
        // at 08:00 today is still not past at 20:00.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return date.before(today.getTime());
    }
}
