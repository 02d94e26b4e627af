package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

/** Configuration screen of the PhotoCustomDuplicate widget: the photo screen, opened from that widget. */
public class PhotoActivityCircleDuplicate extends PhotoActivityCircle {
    // This screen draws a border on/off and a corner radius instead of a border width; its
    // sliders (SizeChangeListener) set the values below.
    public boolean borderEnabled;
    public float borderWidth;
    public int cornerRadius;
    public float textScale = 0.25f;
    public TextView textSizeLabel;
    public View rotatingView;

    /** Rounds the preview's corners by the slider's value in dp. */
    public void updateCornerRadius(int radius) {
        final float px = radius * getResources().getDisplayMetrics().density;
        imageView.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), px);
            }
        });
        imageView.setClipToOutline(true);
    }
}
