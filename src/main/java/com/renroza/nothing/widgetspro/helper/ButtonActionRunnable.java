package com.renroza.nothing.widgetspro.helper;

import com.google.android.material.button.MaterialButton;

/**
 * Type 0 prepares the button and any other type finishes it, so the two are posted with different
 * codes.
 */
public final class ButtonActionRunnable implements Runnable {
    public final int type;
    public final MaterialButton button;

    public ButtonActionRunnable(MaterialButton button, int type) {
        this.type = type;
        this.button = button;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        MaterialButton button = this.button;
        switch (type) {
            case 0:
                WelcomeOfferHandler.prepareButton(button);
                return;
            default:
                WelcomeOfferHandler.finishButton(button);
                return;
        }
    }
}
