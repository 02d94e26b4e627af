package com.renroza.nothing.widgetspro.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.google.android.material.button.MaterialButton;
import com.renroza.nothing.widgetspro.R;

/**
 * The welcome dialog: its text fades in, then its button slides up; the button closes it.
 */
public class WelcomeOfferHandler {
    public final Context context;
    public Dialog dialog;
    public MaterialButton button;

    public WelcomeOfferHandler(Context context) {
        this.context = context;
    }

    public void showWelcomeOffer() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_welcome_offer);
        // The message is hidden before show so the full text never flashes. At 200 ms it fades in
        // over 300 ms, finishing at 500 ms.
        View message = dialog.findViewById(R.id.offer_message);
        button = dialog.findViewById(R.id.offer_button);
        button.setOnClickListener(new ClearSearchClickListener(this));
        new ButtonActionRunnable(button, 0).run();
        message.setAlpha(0f);
        dialog.show();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> runDelayedViewAction(this, message), 200);
        handler.postDelayed(new InitialAnimationRunnable(1, this), 500);
    }

    /** Fades the given view in. */
    public static void runDelayedViewAction(WelcomeOfferHandler handler, View view) {
        view.animate().alpha(1f).setDuration(300).start();
    }

    /** Brings the button in. */
    public static void runDelayedAction(WelcomeOfferHandler handler) {
        new ButtonActionRunnable(handler.button, 1).run();
    }

    /** Hidden and a little low, before it slides in. */
    public static void prepareButton(MaterialButton button) {
        button.setAlpha(0f);
        button.setTranslationY(40f);
    }

    /**
     * Over 300 ms the button returns to full opacity and its laid-out place.
     */
    public static void finishButton(MaterialButton button) {
        button.animate().alpha(1f).translationY(0f).setDuration(300).start();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public static void handleClick(WelcomeOfferHandler handler, View view) {
        if (handler.dialog != null) {
            handler.dialog.dismiss();
        }
    }
}
