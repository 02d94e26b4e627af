package com.renroza.nothing.widgetspro.helper;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener shared by two effects. Type 0 selects the card transformation and any other value
 * selects item elevation.
 */
public final class TouchEffectListener implements android.view.View.OnTouchListener {
    public final int type;
    public final View targetView;

    public TouchEffectListener(int type, View targetView) {
        this.type = type;
        this.targetView = targetView;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int type = this.type;
        View targetView = this.targetView;
        switch (type) {
            case 0:
                return CardTransformationEffect.handleTouch(targetView, view, motionEvent);
            default:
                return ItemElevationEffect.handleTouch(targetView, view, motionEvent);
        }
    }
}
