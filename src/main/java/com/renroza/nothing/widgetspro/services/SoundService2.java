package com.renroza.nothing.widgetspro.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.renroza.nothing.widgetspro.R;

/**
 * Same action string as SoundService but plays fidget_spin_sound. It returns START_NOT_STICKY, so
 * it is not restarted after being killed.
 */
public class SoundService2 extends Service {

    public MediaPlayer mediaPlayer;
    public static final int NO_FLAGS = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("SoundService2", "SoundService2 created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a null intent, plays nothing and leaves the service running.
        if (intent != null && "ACTION_PLAY_SPIN_SOUND".equals(intent.getAction())) {
            try {
                // A repeat start releases the old player first, so only one sound plays at a time
                // and the earlier native player is freed.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // create returns null when the resource cannot be prepared, and that branch stops
                // the service.
                mediaPlayer = MediaPlayer.create(this, R.raw.fidget_spin_sound);

                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0.7f, 0.7f);

                    mediaPlayer.setOnCompletionListener(new SoundCompletionListener(this, 2));
                    mediaPlayer.setOnErrorListener(new SoundErrorListener(this, 2));

                    // Listeners are attached before start so an immediate completion or error
                    // still reaches them.
                    mediaPlayer.start();
                    Log.d("SoundService2", "6-second spin sound started playing");
                } else {
                    Log.e("SoundService2", "Failed to create MediaPlayer for spin_sound");
                    stopSelf();
                }

            } catch (Exception e) {
                Log.e("SoundService2", "Error playing spin sound: " + e.getMessage());
                cleanupPlayer();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                Log.d("SoundService2", "MediaPlayer released in onDestroy");
            } catch (Exception e) {
                Log.e("SoundService2", "Error releasing MediaPlayer in onDestroy: " + e.getMessage());
            }
        }
        Log.d("SoundService2", "SoundService2 destroyed");
    }

    /**
     * stopSelf sits in finally, so the service stops even when stop or release throws.
     */
    public void cleanupPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                Log.d("SoundService2", "MediaPlayer cleaned up");
            }
        } catch (Exception e) {
            Log.e("SoundService2", "Error during cleanup: " + e.getMessage());
        } finally {
            stopSelf();
            Log.d("SoundService2", "SoundService2 stopped");
        }
    }
}
