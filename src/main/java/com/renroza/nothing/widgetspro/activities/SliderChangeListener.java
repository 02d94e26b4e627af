package com.renroza.nothing.widgetspro.activities;

import com.google.android.material.slider.Slider;

import android.view.View;

import com.google.android.material.card.MaterialCardView;

/**
 * Slider callback for PhotoActivityCircleR; mode chooses which setting the value changes.
 */
public final class SliderChangeListener implements Slider.OnChangeListener {
    public final int mode;
    public final PhotoActivityCircleR activity;

    public SliderChangeListener(PhotoActivityCircleR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onValueChange(Slider slider, float v, boolean fromUser) {
        switch (mode) {
            case 0:
                // The float is truncated toward zero, so 12.9 becomes width 12.
                int width = (int) v;
                PhotoActivityCircleR photoActivityCircleR = this.activity;
                photoActivityCircleR.width = width;
                photoActivityCircleR.updateWidth(width);
                break;
            case 1:
                activity.sliderValue = v;
                activity.refreshPreview();
                break;
            case 2:
                activity.sizeRatio = v;
                String size;
                // Both ends are inclusive: 0.18 and below is Small, 0.32 and above is Large,
                // anything between is Normal.
                if (v <= 0.18f) {
                    size = "Small";
                } else if (v >= 0.32f) {
                    size = "Large";
                } else {
                    size = "Normal";
                }
                activity.sizeLabel.setText(size);
                activity.refreshPreview();
                break;
            default:
                int strokeW = (int) v;
                activity.strokeWidth = strokeW;
                activity.strokeWidthLabel.setText(String.valueOf(strokeW));
                int newStroke = activity.strokeWidth;
                MaterialCardView card =  activity.card;
                if (card != null) {
                    card.setStrokeWidth(newStroke);
                    View padded = activity.contentView;
                    if (padded != null) {
                        // The padding equals the stroke width on every side, so content is not
                        // drawn under the border.
                        padded.setPadding(newStroke, newStroke, newStroke, newStroke);
                    }
                    activity.refreshPreview();
                }
                // When the card is present the preview is refreshed twice; when it is null, only
                // here.
                activity.refreshPreview();
                break;
        }
    }
}
