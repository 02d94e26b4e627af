package com.renroza.nothing.widgetspro.services;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * When a sound fails to play, the service that played it (kind 0 DiceSoundService, 1 SoundService,
 * 2 SoundService2) releases its player and stops; the error counts as handled.
 */
public final class SoundErrorListener implements MediaPlayer.OnErrorListener {
    private final Object service;
    private final int kind;

    /**
     * service must be the class matching kind. Otherwise the cast in cleanup throws
     * ClassCastException.
     */
    public SoundErrorListener(Object service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("SoundErrorListener", "MediaPlayer error " + what + ", " + extra);
        cleanup(service, kind);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. This avoids a second cleanup.
        return true;
    }

    static void cleanup(Object service, int kind) {
        // Any kind other than 0 or 1 is treated as SoundService2.
        if (kind == 0) {
            ((DiceSoundService) service).cleanupPlayer();
        } else if (kind == 1) {
            ((SoundService) service).cleanupPlayer();
        } else {
            ((SoundService2) service).cleanupPlayer();
        }
    }
}
