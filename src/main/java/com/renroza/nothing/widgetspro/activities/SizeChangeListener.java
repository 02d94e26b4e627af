package com.renroza.nothing.widgetspro.activities;

import android.util.Log;

import app.icons.SettingsFragment;
import com.google.android.material.slider.Slider;

/**
 * Slider callback; kind picks which setting receives the value, and target must match it.
 */
public final class SizeChangeListener implements Slider.OnChangeListener {

    public final int kind;
    public final Object target;
    public SizeChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        switch (this.kind) {
            // The float value is truncated, e.g. 12.7 becomes 12.
            case 0:
                ((PhotoActivityCircleDuplicate) this.target).cornerRadius = (int) value;
                ((PhotoActivityCircleDuplicate) this.target).updateCornerRadius(((int) value));
                break;
            case 1:
                ((PhotoActivityCircleDuplicate) this.target).borderWidth = value;
                break;
            case 2:
                ((PhotoActivityCircleDuplicate) this.target).textScale = value;
                // Values up to 0.18 are shown as Small, 0.32 and above as Large, anything between
                // as Normal, e.g. 0.25 gives Normal.
                String sizeText = value <= 0.18f ? "Small" : value >= 0.32f ? "Large" : "Normal";
                ((PhotoActivityCircleDuplicate) this.target).textSizeLabel.setText(sizeText);
                break;
            default:
                // Only changes made by the user update the height label; changes set from code are
                // ignored, and nothing is saved here.
                if (fromUser) {
                    int newHeight = (int) value;
                    ((SettingsFragment) this.target).heightText.setText(String.valueOf(newHeight));
                    Log.d("SettingFragment", "Widget size changed to: " + newHeight + " (not saved yet)");
                }
        }
    }
}
