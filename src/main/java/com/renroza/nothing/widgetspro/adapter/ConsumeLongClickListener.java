package com.renroza.nothing.widgetspro.adapter;

import android.view.View;

/**
 * Swallows long presses so nothing happens on them, such as a drag or a context menu.
 */
public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
