package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.card.MaterialCardView;
import com.renroza.nothing.widgetspro.R;

import java.util.List;

/**
 * Configuration screen of the PhotoCustomR widget: the photo screen on its own handlers. Its sliders
 * (SliderChangeListener) set the preview's corners, the interval, the name size and the border (the
 * card's stroke); its save (PermissionSaveClickListener) runs ActionRunnable 18.
 */
public class PhotoActivityCircleR extends PhotoActivityCircle {
    /**
     * Not changed by updateWidth, because that method's parameter of the same name hides this
     * field.
     */
    public int width = 24;
    /** The interval slider's value, in minutes. */
    public float sliderValue = 30f;
    /**
     * Copied into textSize on save. It stays 0.25 unless the name-size slider moves it.
     */
    public float sizeRatio = 0.25f;
    /**
     * Copied into borderWidth on save.
     */
    public int strokeWidth = 12;
    /**
     * The last black-and-white state that applyEffect set. refreshPreview applies it again.
     */
    public boolean effectEnabled;
    /** The change-on-unlock switch (ToggleListener 1). */
    public boolean optionEnabled;
    /** The save button and the picked images under the names this screen's handlers use. */
    public Button processButton;
    /**
     * Both names refer to the same list object as imagePaths, not copies, so a change made through
     * one is seen through all three.
     */
    public final List<String> selectedImages = imagePaths;
    public final List<String> imageUris = imagePaths;
    public TextView sizeLabel;
    public TextView strokeWidthLabel;
    public MaterialCardView card;
    public View contentView;
    public ImageView photoView;
    public View photoContainer;

    @Override
    protected ActivityResultCallback pickCallback(int mode) {
        return new PhotoPickResultCallback2(this, mode);
    }

    @Override
    protected void bindControls(CompoundButton showNameSwitch, CompoundButton unlockSwitch) {
        photoView = imageView;
        processButton = saveButton;
        optionEnabled = secondToggleEnabled;
        // Both names point at the one preview container.
        photoContainer = contentView = previewContainer;
        card = findViewById(R.id.previewCard);
        sizeLabel = findViewById(R.id.textSizeLabel);
        strokeWidthLabel = borderLabel;
        // The name-size and corner rows are shown because this screen binds their sliders below.
        findViewById(R.id.textSizeRow).setVisibility(View.VISIBLE);
        findViewById(R.id.cornerRow).setVisibility(View.VISIBLE);
        showNameSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener(this, 0));
        unlockSwitch.setOnCheckedChangeListener(new ToggleListener(this, 1));
        shapeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(2, this));
        cornerSlider.addOnChangeListener(new SliderChangeListener(this, 0));
        intervalSlider.addOnChangeListener(new SliderChangeListener(this, 1));
        textSizeSlider.addOnChangeListener(new SliderChangeListener(this, 2));
        borderSlider.addOnChangeListener(new SliderChangeListener(this, 3));
        bwSwitch.setOnCheckedChangeListener(new ToggleListener(this, 0));
        pickButton.setOnClickListener(new PermissionSaveClickListener(this, 0));
        PermissionSaveClickListener save = new PermissionSaveClickListener(this, 1);
        // This screen's fields are copied into the base screen's fields before save runs, so the
        // save sees the current slider and switch values.
        saveButton.setOnClickListener(v -> {
            // ActionRunnable 18 saves these under its own names
            changeOnUnlock = optionEnabled;
            shapeIndex = selectedPosition;
            borderWidth = strokeWidth;
            // The cast truncates toward zero, so 30.9 minutes is saved as 30.
            interval = (int) sliderValue;
            textSize = sizeRatio;
            save.onClick(v);
        });
    }

    /** Save stays enabled with nothing picked: PermissionSaveClickListener answers that tap. */
    @Override
    public void showImages() {
        super.showImages();
        // Runs after super, so it overrides whatever enabled state super.showImages left.
        saveButton.setEnabled(true);
    }

    public void onPermissionGranted() {
        openImagePicker();
    }

    public void updateWidth(int width) {
        roundCorners(width);
    }

    public void applyEffect(boolean enabled) {
        // The style is applied first, then the flag records it.
        applyImageStyle(enabled);
        effectEnabled = enabled;
    }

    public void refreshPreview() {
        applyEffect(effectEnabled);
    }

    public void onImageShown() {
        showPreview();
    }
}
