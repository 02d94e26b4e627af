package com.renroza.nothing.widgetspro.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.renroza.nothing.widgetspro.R;

/**
 * Started service that plays the dice sound once per ACTION_PLAY_DICE_ROLL_SOUND start. It returns
 * START_NOT_STICKY, so it is not restarted after being killed.
 */
public class DiceSoundService extends Service {

    public MediaPlayer mediaPlayer;
    public static final int NO_FLAGS = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DiceSoundService", "DiceSoundService created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a null intent, plays nothing and leaves the service running.
        if (intent != null && "ACTION_PLAY_DICE_ROLL_SOUND".equals(intent.getAction())) {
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
                mediaPlayer = MediaPlayer.create(this, R.raw.dice_sound);

                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0.7f, 0.7f);

                    mediaPlayer.setOnCompletionListener(new SoundCompletionListener(this, 0));
                    mediaPlayer.setOnErrorListener(new SoundErrorListener(this, 0));

                    // Listeners are attached before start so an immediate completion or error
                    // still reaches them.
                    mediaPlayer.start();
                    Log.d("DiceSoundService", "1-second dice roll sound started playing");
                } else {
                    Log.e("DiceSoundService", "Failed to create MediaPlayer for dice_roll");
                    stopSelf();
                }

            } catch (Exception e) {
                Log.e("DiceSoundService", "Error playing dice roll sound: " + e.getMessage());
                // Releases any player and always stops the service.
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
                Log.d("DiceSoundService", "MediaPlayer released in onDestroy");
            } catch (Exception e) {
                Log.e("DiceSoundService", "Error releasing MediaPlayer in onDestroy: " + e.getMessage());
            }
        }
        Log.d("DiceSoundService", "DiceSoundService destroyed");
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
                Log.d("DiceSoundService", "MediaPlayer cleaned up");
            }
        } catch (Exception e) {
            Log.e("DiceSoundService", "Error during cleanup: " + e.getMessage());
        } finally {
            stopSelf();
            Log.d("DiceSoundService", "DiceSoundService stopped");
        }
    }
}
