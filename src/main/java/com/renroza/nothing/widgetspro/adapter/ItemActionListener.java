package com.renroza.nothing.widgetspro.adapter;

/**
 * What an item list screen does when a row is deleted or its edited text is saved; positions come
 * from the row's adapter position.
 */
public interface ItemActionListener {
    /**
     * Only the position is passed; the listener is not given the removed text.
     */
    void onItemRemoved(int position);

    void onItemEdited(int position, String newValue);
}
