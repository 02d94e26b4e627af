package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.Event;

/**
 * Holds the views of one event row of EventListActivityR; the adapter is kept so binding can reach its month
 * formatter.
 */
public final class EditEventHolderR extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final AppListAdapter2 adapter;
    public Event event;

    public final TextView titleView, dayView, monthView;
    public final ImageView recurringIcon;
    /** The row's tap (the edit / delete dialog), wired by the list's GalleryItemViewHolder over the same row view. */
    public final GalleryItemViewHolder rowTap;

    public EditEventHolderR(AppListAdapter2 adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = view.findViewById(R.id.eventRowTitle);
        dayView = view.findViewById(R.id.eventRowDay);
        monthView = view.findViewById(R.id.eventRowMonth);
        recurringIcon = view.findViewById(R.id.eventRowRecurring);
        rowTap = new GalleryItemViewHolder(adapter, view);
    }
}
