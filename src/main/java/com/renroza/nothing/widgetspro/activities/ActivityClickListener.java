package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Click listener of MusicSettingsActivity; {@code kind} names the view. Kind 0, the music app
 * card, opens MusicAppSelectActivity to choose the app every music widget opens. Kind 1, the
 * toolbar's navigation icon, goes back as the back key does (with the screen's slide).
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final AppCompatActivity host;
    public final int kind;

    public ActivityClickListener(AppCompatActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 goes back. The picker opens on top of this screen, so the screen
        // is still there on return.
        switch (kind) {
            case 0:
                host.startActivity(new Intent(host, MusicAppSelectActivity.class));
                return;
            default:
                host.onBackPressed();
                return;
        }
    }
}
