package com.renroza.nothing.widgetspro.helper;

import android.view.View;

/**
 * Forwards clicks to the welcome-offer handler, passing the clicked view along.
 */
public final class ClearSearchClickListener implements android.view.View.OnClickListener {
    public final WelcomeOfferHandler handler;

    public ClearSearchClickListener(WelcomeOfferHandler handler) {
        this.handler = handler;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WelcomeOfferHandler.handleClick(this.handler, view);
    }
}
