package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomRounded;
import com.renroza.nothing.widgetspro.helper.BackgroundPrefs;

import java.util.List;

/**
 * Configuration screen of the PhotoCustomRounded widget: the photo screen on its own handlers. Its
 * sliders (SliderChangeListener2) set the name size, the border (padding around the preview), the
 * preview's roundness and the interval; its save (PhotoActionClickListener) runs ActionRunnable 20.
 */
public class PhotoActivityCircleRounded extends PhotoActivityCircle {
    /** Read (and ignored) by this screen's posted tasks, as DEFAULT_VALUE is by PhotoActivityCircle's. */
    public static final int CLASS_MARKER = 0;

    /**
     * Copied into textSize on save.
     */
    public float sizeScale = 0.25f;
    /**
     * Copied into borderWidth on save.
     */
    public int padding = 12;
    /**
     * Not changed by applyRoundness, because that method's parameter of the same name hides this
     * field.
     */
    public int roundness = 24;
    /** The interval slider's value, in minutes. */
    public float sliderValue = 30f;
    /** The preview's outline (applyShape): 1, the rounded square. */
    public int currentShape = 1;
    public TextView sizeLabel;
    public TextView paddingLabel;
    public ImageView photoView;
    public ImageView previewView;
    /** The preview the rotate-in animation resets (TypedAnimatorListener 14). */
    public ImageView rotatingView;
    /** The name switch and the change-on-unlock switch (CheckedChangeHandler 0 and 1). */
    public boolean firstOptionEnabled;
    public boolean secondOptionEnabled;
    /** The picked images under the name this screen's handlers read. */
    public final List<String> imageUris = imagePaths;

    @Override
    protected ActivityResultCallback pickCallback(int mode) {
        return new PickerResultHandler(this, mode);
    }

    @Override
    protected void bindControls(CompoundButton showNameSwitch, CompoundButton unlockSwitch) {
        // All three names refer to the one preview ImageView.
        photoView = previewView = rotatingView = imageView;
        secondOptionEnabled = secondToggleEnabled;
        sizeLabel = findViewById(R.id.textSizeLabel);
        paddingLabel = borderLabel;
        findViewById(R.id.textSizeRow).setVisibility(View.VISIBLE);
        findViewById(R.id.cornerRow).setVisibility(View.VISIBLE);
        showNameSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
        unlockSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));
        shapeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(3, this));
        textSizeSlider.addOnChangeListener(new SliderChangeListener2(this, 0));
        borderSlider.addOnChangeListener(new SliderChangeListener2(this, 1));
        cornerSlider.addOnChangeListener(new SliderChangeListener2(this, 2));
        intervalSlider.addOnChangeListener(new SliderChangeListener2(this, 3));
        // Applied directly. Unlike the other switches, no field records this state.
        bwSwitch.setOnCheckedChangeListener((button, checked) -> applyImageStyle(checked));
        pickButton.setOnClickListener(new PhotoActionClickListener(this, 0));
        PhotoActionClickListener save = new PhotoActionClickListener(this, 1);
        saveButton.setOnClickListener(v -> {
            // ActionRunnable 20 saves these under its own names; it keeps no shape, so the spinner's
            // shape is kept here as the circle saves keep theirs
            changeOnUnlock = secondOptionEnabled;
            borderWidth = padding;
            interval = (int) sliderValue;
            textSize = sizeScale;
            shapeIndex = selectedPosition;
            // Written only when at least one image is picked. With none, this widget's stored
            // shape index stays as it was.
            if (!imagePaths.isEmpty()) {
                // Keyed by the widget's class name and this widget's id.
                BackgroundPrefs.saveSelectedShapeIndex(this, PhotoCustomRounded.class.getName(), appWidgetId, shapeIndex);
            }
            // Runs last, after every base field above has been set.
            save.onClick(v);
        });
    }

    /** Save stays enabled with nothing picked: PhotoActionClickListener answers that tap. */
    @Override
    public void showImages() {
        super.showImages();
        saveButton.setEnabled(true);
    }

    public void updateFirstOption(boolean enabled) {
        applyToggle(enabled);
    }

    public void applyRoundness(int roundness) {
        // The radius is set before applyShape so the redraw uses it. The outline stays
        // currentShape.
        cornerRadius = roundness;
        applyShape(currentShape);
    }
}
