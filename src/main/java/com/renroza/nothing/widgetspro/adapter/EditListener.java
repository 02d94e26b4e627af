package com.renroza.nothing.widgetspro.adapter;

/**
 * Positions come from getAdapterPosition and can be NO_POSITION.
 */
public interface EditListener {
    void onEditDeleted(int position);
    void onEditSaved(int position, String newText);
}
