package com.renroza.nothing.widgetspro.adapter;

/**
 * Receives the index of the item that was picked.
 */
public interface SelectionListener {
    void onItemSelected(int position);
}
