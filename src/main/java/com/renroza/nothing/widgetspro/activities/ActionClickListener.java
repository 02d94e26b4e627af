package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renroza.nothing.widgetspro.helper.WidgetUpdater;

import app.icons.SettingsFragment;

/**
 * Click handler of WidgetSizeControlActivity, chosen by kind: 0 the oval height info, 1 the
 * toolbar's back arrow, 2 save (the sliders have stored their values; the placed widgets are
 * redrawn with them), 3 reset to the defaults, 4 the height info.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final WidgetSizeControlActivity activity;
    public final int kind;

    public ActionClickListener(WidgetSizeControlActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        WidgetSizeControlActivity activity = this.activity;
        switch (kind) {
            case 0:
                // A null button listener just closes the dialog.
                new MaterialAlertDialogBuilder(activity)
                        .setTitle("Oval widget height")
                        .setMessage("Oval widgets grow with the space they get, up to this height (dp).")
                        .setPositiveButton("Got it", null)
                        .show();
                break;
            case 1:
                activity.finish();
                break;
            case 2:
                // Only the redraw happens here; the screen closes after the toast is queued.
                WidgetUpdater.updateAllWidgets(activity);
                Toast.makeText(activity, "Widget size saved", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 3:
                // The defaults the screen and the widgets read when nothing is stored.
                activity.prefs.edit()
                        .putInt("widget_min_height_threshold", 145)
                        .putInt("pref_oval_max_height", 72)
                        .putInt("widget1_margin_scale", 0)
                        .apply();
                // Each slider and label is set to the number just stored, so the open screen
                // matches the preferences.
                if (activity.heightSlider != null) activity.heightSlider.setValue(145);
                if (activity.heightValueText != null) activity.heightValueText.setText("145");
                if (activity.ovalHeightSlider != null) activity.ovalHeightSlider.setValue(72);
                if (activity.ovalHeightValueText != null) activity.ovalHeightValueText.setText("72");
                if (activity.margin1Slider != null) activity.margin1Slider.setValue(0);
                // The default locale is used for formatting, so this shows "0.00" or "0,00".
                if (activity.margin1ValueText != null) activity.margin1ValueText.setText(String.format("%.2f", 0f));
                // The widgets are redrawn with the defaults at once. Unlike save, reset keeps the
                // screen open.
                WidgetUpdater.updateAllWidgets(activity);
                Toast.makeText(activity, "Widget size reset to default value!", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Kind 4 and any other value show the tutorial.
                SettingsFragment.showInfoTutorial(activity);
                break;
        }
    }
}
