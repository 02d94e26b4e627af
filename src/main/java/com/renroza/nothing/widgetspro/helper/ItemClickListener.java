package com.renroza.nothing.widgetspro.helper;

import android.view.View;

/**
 * Click listener for adapter rows. Type 0 expects the item to be a WidgetCategory, and any other
 * type expects a WidgetItem.
 */
public final class ItemClickListener implements android.view.View.OnClickListener {
    public final int type;
    public final FilterableAdapter adapter;
    public final Object item;

    public ItemClickListener(FilterableAdapter adapter, Object item, int type) {
        this.type = type;
        this.adapter = adapter;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The item is cast only when clicked, so pairing the wrong type with an item fails then
        // with ClassCastException, not at construction.
        switch (this.type) {
            case 0:
                WidgetCategory category = (WidgetCategory) this.item;
                FilterableAdapter.onCategoryClicked(this.adapter, category, view);
                return;
            default:
                WidgetItem widgetItem = (WidgetItem) this.item;
                FilterableAdapter.onWidgetClicked(this.adapter, widgetItem, view);
                return;
        }
    }
}
