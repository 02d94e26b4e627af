package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomDuplicate;
import com.renroza.nothing.widgetspro.helper.BackgroundPrefs;

import java.util.List;

/**
 * Configuration screen of the PhotoCustomDuplicate widget: the photo screen on its own handlers.
 * It draws a border on/off (PhotoCheckedChangeListener2) with a width, a circle or rounded preview
 * and the name size (SizeChangeListener); its save (PlayStoreClickListener) runs ActionRunnable 16.
 */
public class PhotoActivityCircleDuplicate extends PhotoActivityCircle {
    public boolean borderEnabled;
    public boolean paddingEnabled;
    public boolean circleMode;
    public boolean currentMode;
    public boolean rotated;
    /**
     * This float hides the parent's int borderWidth. Code in PhotoActivityCircle, including its
     * saveImages, still uses the int; this class uses the float.
     */
    public float borderWidth = 12f;
    public float textScale = 0.25f;
    /** The preview's transition when the spinner redraws it: 0 fade, 2 scale, 3 rotate. */
    public int animationMode;
    public TextView textSizeLabel;
    /** The preview the rotate-in animation resets (TypedAnimatorListener 12). */
    public ImageView rotatingView;
    /** The picked images under the names this screen's handlers read. */
    public final List<String> images = imagePaths;
    public final List<String> selectedImages = imagePaths;

    @Override
    protected ActivityResultCallback pickCallback(int mode) {
        return new PhotoPickResultCallback(this, mode);
    }

    @Override
    protected void bindControls(CompoundButton showNameSwitch, CompoundButton unlockSwitch) {
        textSizeLabel = findViewById(R.id.textSizeLabel);
        rotatingView = imageView;
        CompoundButton borderSwitch = findViewById(R.id.borderSwitch);
        CompoundButton circleSwitch = findViewById(R.id.circleSwitch);
        for (int id : new int[] {R.id.textSizeRow, R.id.cornerRow, R.id.borderSwitch, R.id.circleSwitch}) {
            findViewById(id).setVisibility(View.VISIBLE);
        }
        // onCreate has already loaded the saved change-on-unlock value.
        rotated = secondToggleEnabled;
        // Checked before its listener is set, so no handler runs and paddingEnabled is set
        // directly.
        borderSwitch.setChecked(paddingEnabled = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getBoolean("borderc_enabled_" + appWidgetId, false));
        showNameSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener(this, 0));
        unlockSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener2(this, 1));
        circleSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener2(this, 0));
        borderSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener2(this, 2));
        shapeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(1, this));
        cornerSlider.addOnChangeListener(new SizeChangeListener(0, this));
        // Two listeners on this slider: this one keeps the width, the next shows it on the label.
        borderSlider.addOnChangeListener(new SizeChangeListener(1, this));
        borderSlider.addOnChangeListener((slider, value, fromUser) -> borderLabel.setText(String.valueOf((int) value)));
        textSizeSlider.addOnChangeListener(new SizeChangeListener(2, this));
        intervalSlider.addOnChangeListener((slider, value, fromUser) -> interval = (int) value);
        bwSwitch.setOnCheckedChangeListener((button, checked) -> applyImageStyle(checked));
        pickButton.setOnClickListener(new PlayStoreClickListener(this, 0));
        PlayStoreClickListener save = new PlayStoreClickListener(this, 1);
        saveButton.setOnClickListener(v -> {
            // ActionRunnable 16 saves these under its own names; it keeps the border as on/off and
            // no shape, so the width the widget draws (0 when off) and the shape are kept here
            changeOnUnlock = rotated;
            borderEnabled = paddingEnabled;
            textSize = textScale;
            shapeIndex = selectedPosition;
            // Written only when there are images. The width is stored as 0 when the border is off;
            // for example, on with 12 gives 12.
            if (!imagePaths.isEmpty()) {
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                        .putInt("borderc_" + appWidgetId, borderEnabled ? (int) borderWidth : 0).apply();
                BackgroundPrefs.saveSelectedShapeIndex(this, PhotoCustomDuplicate.class.getName(), appWidgetId, shapeIndex);
            }
            save.onClick(v);
        });
    }

    /** Save stays enabled with nothing picked: PlayStoreClickListener answers that tap. */
    @Override
    public void showImages() {
        super.showImages();
        // Overrides the parent, which disables save when no image has been picked.
        saveButton.setEnabled(true);
    }

    public void onStoragePermissionGranted() {
        launchPicker();
    }

    public void launchPicker() {
        openImagePicker();
    }

    /** Rounds the preview's corners by the slider's value in dp (a circle stays a circle). */
    public void updateCornerRadius(int radius) {
        cornerRadius = radius;
        // Keeps the current circle or rounded mode; only the radius changes.
        updateShape(circleMode);
    }

    /** Shows the preview as a circle or as a rounded square. */
    public void updateShape(boolean circle) {
        currentMode = circle;
        applyShape(circle ? 0 : 1);
    }

    public void applyMode(boolean circle) {
        updateShape(circle);
    }
}
