package com.renroza.nothing.widgetspro.services;

import android.media.MediaPlayer;

/**
 * When a sound has played to its end, the service that played it (kind 0 DiceSoundService,
 * 1 SoundService, 2 SoundService2) releases its player and stops.
 */
public final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    private final Object service;
    private final int kind;

    /**
     * service must be the class matching kind. Otherwise the cast in SoundErrorListener.cleanup
     * throws ClassCastException when the sound ends.
     */
    public SoundCompletionListener(Object service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion and error share one release path.
        SoundErrorListener.cleanup(service, kind);
    }
}
