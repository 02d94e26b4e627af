package com.renroza.nothing.widgetspro.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Drawing helpers of the app pickers. */
public final class UI_Methods {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private UI_Methods() {
    }

    /**
     * Draws the drawable at its own size (at least 1 px a side) and returns the PNG as Base64 text,
     * the form MusicAppSelectActivity keeps an app icon in its rows.
     */
    public static String drawableToBase64(Drawable drawable) {
        // Drawables with no intrinsic size report -1 and a zero side is possible, and createBitmap
        // rejects both, so each side is raised to at least 1 px.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside a stored value.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
