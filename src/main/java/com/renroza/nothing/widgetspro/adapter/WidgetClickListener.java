package com.renroza.nothing.widgetspro.adapter;

import android.view.View;

import com.renroza.nothing.widgetspro.helper.WidgetItem;

/**
 * Both modes take the same path and ask the owner to check the item's permission and then pin its
 * widget class.
 */
public final class WidgetClickListener implements View.OnClickListener {
    public final int mode;
    public final WidgetListAdapter owner;
    public final WidgetItem item;

    public WidgetClickListener(WidgetListAdapter owner, WidgetItem item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.requestPermissionAndPin(this.item.getRequiredPermission(), this.item.getWidgetClass());
                break;
            default:
                this.owner.requestPermissionAndPin(this.item.getRequiredPermission(), this.item.getWidgetClass());
                break;
        }
    }

}
