package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.icons.ClearSearchClickListener;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.Event;

/**
 * Row holder for a gallery-app list item, and it keeps a reference to the adapter for click
 * handling.
 */
public final class GalleryItemViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;

    public final AppListAdapter2 adapter;

    public final TextView subtitleView;

    public final TextView detailView;

    public final TextView statusView;

    public Event event;

    /**
     * The four text views are looked up once here so binding does not repeat findViewById for
     * every row.
     */
    public GalleryItemViewHolder(AppListAdapter2 adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.titleView = view.findViewById(R.id.textTitle);
        this.subtitleView = view.findViewById(R.id.textSubtitle);
        this.detailView = view.findViewById(R.id.textDetail);
        this.statusView = view.findViewById(R.id.textStatus);

        // The dispatcher receives this holder, so click handling can reach the adapter and the
        // event bound to the row.
        view.setOnClickListener(new ClearSearchClickListener('\t', this));
    }
}
