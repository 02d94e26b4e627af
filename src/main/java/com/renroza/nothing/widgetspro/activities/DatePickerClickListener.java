package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;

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
        Object owner = this.target;
        // Modes 0 and 2 take the activity itself as owner, mode 1 an EventViewHolder, and any
        // other value a GalleryItemViewHolder.
        switch (mode) {
            case 0:
                EventListActivity eventListActivity = (EventListActivity) owner;

                // Every branch builds the picker the same way, with the same title and today's
                // date preselected.
                MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                builder.setTitleText("Select Date");
                builder.setSelection(MaterialDatePicker.todayInUtcMilliseconds());

                MaterialDatePicker<Long> picker = builder.build();
                // The fragment tag "DATE_PICKER" is the same in all branches, so the picker is
                // always shown through an activity's fragment manager.
                picker.show(eventListActivity.getSupportFragmentManager(), "DATE_PICKER");

                // The target gets this branch's mode number, so the result handler can tell which
                // owner to update.
                picker.addOnPositiveButtonClickListener(new DatePickerTarget(eventListActivity, calendar, dates, view, 0));
                break;
            case 1:
                EventViewHolder holder = (EventViewHolder) owner;
                holder.getClass();

                MaterialDatePicker.Builder<Long> holderBuilder = MaterialDatePicker.Builder.datePicker();
                holderBuilder.setTitleText("Select Date");
                holderBuilder.setSelection(MaterialDatePicker.todayInUtcMilliseconds());

                MaterialDatePicker<Long> holderPicker = holderBuilder.build();
                // A holder has no fragment manager of its own, so its adapter's host is cast to
                // the activity; that host must really be an EventListActivity.
                holderPicker.show(((EventListActivity) holder.adapter.host).getSupportFragmentManager(), "DATE_PICKER");

                holderPicker.addOnPositiveButtonClickListener(new DatePickerTarget(holder, calendar, dates, view, 1));
                break;
            case 2:
                EventListActivityR eventListActivityR = (EventListActivityR) owner;

                MaterialDatePicker.Builder<Long> builderR = MaterialDatePicker.Builder.datePicker();
                builderR.setTitleText("Select Date");
                builderR.setSelection(MaterialDatePicker.todayInUtcMilliseconds());

                MaterialDatePicker<Long> pickerR = builderR.build();
                pickerR.show(eventListActivityR.getSupportFragmentManager(), "DATE_PICKER");

                pickerR.addOnPositiveButtonClickListener(new DatePickerTarget(eventListActivityR, calendar, dates, view, 2));
                break;
            default:
                GalleryItemViewHolder holder2 = (GalleryItemViewHolder) owner;

                MaterialDatePicker.Builder<Long> holderBuilderR = MaterialDatePicker.Builder.datePicker();
                holderBuilderR.setTitleText("Select Date");
                holderBuilderR.setSelection(MaterialDatePicker.todayInUtcMilliseconds());

                MaterialDatePicker<Long> holderPickerR = holderBuilderR.build();
                // The gallery holder's host must be an EventListActivityR for this cast to
                // succeed.
                holderPickerR.show(((EventListActivityR) holder2.adapter.host).getSupportFragmentManager(), "DATE_PICKER");

                int mask = 4 & 3;

                // Any mode above 2 is passed on as 3, keeping the target's mode within 0..3.
                holderPickerR.addOnPositiveButtonClickListener(new DatePickerTarget(holder2, calendar, dates, view, 3));
                break;
        }
    }
}
