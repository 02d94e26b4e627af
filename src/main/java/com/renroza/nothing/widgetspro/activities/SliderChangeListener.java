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
                PhotoActivityCircleR photoActivityCircleR2 = this.activity;
                photoActivityCircleR2.sliderValue = v;
                photoActivityCircleR2.refreshPreview();
                break;
            case 2:
                PhotoActivityCircleR photoActivityCircleR3 = this.activity;
                photoActivityCircleR3.sizeRatio = v;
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
                photoActivityCircleR3.sizeLabel.setText(size);
                photoActivityCircleR3.refreshPreview();
                break;
            default:
                int strokeW = (int) v;
                PhotoActivityCircleR photoActivityCircleR4 = this.activity;
                photoActivityCircleR4.strokeWidth = strokeW;
                photoActivityCircleR4.strokeWidthLabel.setText(String.valueOf(strokeW));
                int newStroke = photoActivityCircleR4.strokeWidth;
                MaterialCardView card =  photoActivityCircleR4.card;
                if (card != null) {
                    card.setStrokeWidth(newStroke);
                    View padded = photoActivityCircleR4.contentView;
                    if (padded != null) {
                        // The padding equals the stroke width on every side, so content is not
                        // drawn under the border.
                        padded.setPadding(newStroke, newStroke, newStroke, newStroke);
                    }
                    photoActivityCircleR4.refreshPreview();
                }
                // When the card is present the preview is refreshed twice; when it is null, only
                // here.
                photoActivityCircleR4.refreshPreview();
                break;
        }
    }
}
