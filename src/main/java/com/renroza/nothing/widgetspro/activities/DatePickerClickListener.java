package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.datepicker.A_2;
import com.google.android.material.datepicker.n_2;
import com.google.android.material.datepicker.o_2;
import com.google.android.material.datepicker.x_2;

import java.util.Calendar;
import java.util.Date;

/**
 * Opens a date picker for one of four owner kinds chosen by mode; the owner must be the matching
 * type or the cast throws ClassCastException.
 */
public final class DatePickerClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Calendar calendar;
    public final Date[] dates;
    public final TextView view;

    public DatePickerClickListener(Object target, Calendar calendar, Date[] dates, TextView view, int mode) {
        this.mode = mode;
        this.target = target;
        this.calendar = calendar;
        this.dates = dates;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        Object obj = this.target;
        // Modes 0 and 2 take the activity itself as owner, mode 1 an EventViewHolder, and any
        // other value a GalleryItemViewHolder.
        switch (mode) {
            case 0:
                int defaultValue = EventListActivity.DEFAULT_VALUE;
                EventListActivity eventListActivity = (EventListActivity) obj;

                // Every branch builds the picker the same way, with the same title and today's
                // date preselected.
                n_2 builder = new n_2(new x_2());
                builder.d = "Select Date";
                builder.c = 0;
                builder.e = A_2.d().getTimeInMillis();

                o_2 picker = builder.a();
                // The fragment tag "DATE_PICKER" is the same in all branches, so the picker is
                // always shown through an activity's fragment manager.
                picker.k(eventListActivity.getSupportFragmentManager(), "DATE_PICKER");

                // The target gets this branch's mode number, so the result handler can tell which
                // owner to update.
                DatePickerTarget t = new DatePickerTarget(eventListActivity, calendar, dates, view, 0);
                picker.x.add(t);
                break;
            case 1:
                EventViewHolder holder = (EventViewHolder) obj;
                holder.getClass();

                n_2 builder_ = new n_2(new x_2());
                builder_.d = "Select Date";
                builder_.c = 0;
                builder_.e = A_2.d().getTimeInMillis();

                o_2 picker_ = builder_.a();
                // A holder has no fragment manager of its own, so its adapter's host is cast to
                // the activity; that host must really be an EventListActivity.
                picker_.k(((EventListActivity) holder.adapter.host).getSupportFragmentManager(), "DATE_PICKER");

                DatePickerTarget t_ = new DatePickerTarget(holder, calendar, dates, view, 1);
                picker_.x.add(t_);
                break;
            case 2:
                int defaultValueR = EventListActivityR.DEFAULT_VALUE;
                EventListActivityR eventListActivityR = (EventListActivityR) obj;

                com.google.android.material.datepicker.n_2 builder2 = new com.google.android.material.datepicker.n_2(new x_2());
                builder2.d = "Select Date";
                builder2.c = 0;
                builder2.e = com.google.android.material.datepicker.A_2.d().getTimeInMillis();

                o_2 picker2 = builder2.a();
                picker2.k(eventListActivityR.getSupportFragmentManager(), "DATE_PICKER");

                DatePickerTarget t2 = new DatePickerTarget(eventListActivityR, calendar, dates, view, 2);
                picker2.x.add(t2);
                break;
            default:
                GalleryItemViewHolder holder2 = (GalleryItemViewHolder) obj;

                n_2 builder_2 = new n_2(new x_2());
                builder_2.d = "Select Date";
                builder_2.c = 0;
                builder_2.e = A_2.d().getTimeInMillis();

                o_2 picker_2 = builder_2.a();
                // The gallery holder's host must be an EventListActivityR for this cast to
                // succeed.
                picker_2.k(((EventListActivityR) holder2.adapter.host).getSupportFragmentManager(), "DATE_PICKER");

                int mask = 4 & 3;

                // Any mode above 2 is passed on as 3, keeping the target's mode within 0..3.
                DatePickerTarget t_2 = new DatePickerTarget(holder2, calendar, dates, view, 3);
                picker_2.x.add(t_2);
                break;
        }
    }
}
