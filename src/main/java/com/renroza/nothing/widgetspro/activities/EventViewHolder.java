package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.Event;

import app.icons.ClearSearchClickListener;

/**
 * Holds the views of one event row; the adapter is kept so listeners can reach its host activity.
 */
public final class EventViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final AppListAdapter2 adapter;
    public Event event;

    public final TextView dateView, titleView, timeView, detailView;

    public EventViewHolder(AppListAdapter2 adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = view.findViewById(R.id.title_edit);
        dateView = view.findViewById(R.id.date_text);
        timeView = view.findViewById(R.id.time_text);
        detailView = view.findViewById(R.id.detail_edit);

        // The dispatcher gets code 7 and this holder to handle taps on the whole row.
        view.setOnClickListener(new ClearSearchClickListener(7, this));
    }
}
