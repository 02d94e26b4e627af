package com.renroza.nothing.widgetspro.adapter;

/**
 * Positions are the ones captured at bind time.
 */
public interface ImageActionListener {
    void onItemClick(int position);
    void onRemoveClick(int position);
}
