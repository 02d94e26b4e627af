package com.renroza.nothing.widgetspro.adapter;

/**
 * Positions come from getAdapterPosition; NO_POSITION is not passed on.
 */
public interface EditListener {
    void onEditDeleted(int position);
    void onEditSaved(int position, String newText);
}
