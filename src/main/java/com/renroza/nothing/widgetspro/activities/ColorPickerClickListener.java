package com.renroza.nothing.widgetspro.activities;

import android.view.LayoutInflater;
import android.view.View;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.sliders.AlphaSlideBar;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

/**
 * Action 0 goes back; any other action opens a color picker dialog with alpha and brightness
 * sliders.
 */
public final class ColorPickerClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public ColorPickerClickListener(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity activity = this.activity;
        switch (action) {
            case 0:
                SettingsActivity.goBack(activity);
                break;

            default:
                // Inflated with a null parent because the dialog supplies the container.
                View alphaToneView = LayoutInflater.from(activity).inflate(R.layout.dialog_color, null);
                ColorPickerView colorPickerView = alphaToneView.findViewById(R.id.colorPickerView);
                AlphaSlideBar alphaSlideBar = alphaToneView.findViewById(R.id.alphaSlideBar);
                BrightnessSlideBar brightnessSlide = alphaToneView.findViewById(R.id.brightnessSlide);
                // Sliders are attached before the dialog is shown so the first pick already
                // reflects alpha and brightness.
                colorPickerView.attachAlphaSlider(alphaSlideBar);
                colorPickerView.attachBrightnessSlider(brightnessSlide);
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activity);
                materialAlertDialogBuilder.setTitle("ColorPicker Dialog");
                materialAlertDialogBuilder.setView(alphaToneView);
                materialAlertDialogBuilder
                        .setPositiveButton(activity.getString(R.string.select),
                                new ColorPickClickListener(activity, colorPickerView));
                materialAlertDialogBuilder
                        .setNegativeButton(activity.getString(R.string.cancel_capital),
                                new DismissClickListener());

                materialAlertDialogBuilder.show();
        }
    }
}
