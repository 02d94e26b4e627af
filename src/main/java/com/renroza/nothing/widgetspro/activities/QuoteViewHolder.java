package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fields are not set in the constructor; whoever creates the holder must assign them before
 * binding.
 */
public final class QuoteViewHolder extends RecyclerView.ViewHolder {
    public TextView quoteText;
    public TextView authorText;
    public ImageButton editButton;
    public ImageButton deleteButton;

    public QuoteViewHolder(View itemView) {
        super(itemView);
    }
}
