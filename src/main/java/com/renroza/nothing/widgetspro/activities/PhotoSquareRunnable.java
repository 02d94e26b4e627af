package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import helpers.PrefsHelper;

/**
 * Mode 0 loads the saved image for the widget; any other mode reports a failed save.
 */
public final class PhotoSquareRunnable implements Runnable {

    public final int mode;
    public final PhotoActivitySquare activity;

    public PhotoSquareRunnable(PhotoActivitySquare activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {

            case 0: {
                PhotoActivitySquare square = activity;

                String savedImagePath = PrefsHelper.readWidgetString(
                        "images_",
                        square.widgetId,
                        square.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE),
                        null
                );

                // With no stored path, nothing is posted and the preview stays as it is.
                if (savedImagePath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(savedImagePath);

                    // Decoding runs off the main thread; the bitmap, which may be null, is posted
                    // back for display.
                    square.mainHandler.post(new ActionRunnable(22, square, bitmap));
                }

                break;
            }

            default: {
                PhotoActivitySquare square = activity;

                // Turns the save button back on after it was disabled during a failed save.
                square.saveButton.setEnabled(true);

                Toast.makeText(
                        square,
                        "Failed to save image. Please try again.",
                        Toast.LENGTH_SHORT
                ).show();

                break;
            }
        }
    }
}
