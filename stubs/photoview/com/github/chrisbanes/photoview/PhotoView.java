package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for Chris Banes' PhotoView (com.github.chrisbanes:PhotoView, served from JitPack only,
 * not Maven Central): a zoomable ImageView. The app only uses it as an ImageView (bitmap, scale,
 * rotation, translation), so this is a plain image view without pinch zoom.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
