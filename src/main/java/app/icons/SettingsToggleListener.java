package app.icons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.CompoundButton;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.WidgetUpdater;

import androidx.activity.result.ActivityResultLauncher;

/**
 * One listener class serves several switches. prefKey selects which setting it changes: 0 for the
 * 24-hour clock, 1 for Fahrenheit, 2 for the theme, and any other value for battery optimisation.
 */
public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment settingsFragment;

    public SettingsToggleListener(SettingsFragment settingsFragment, int prefKey) {
        this.prefKey = prefKey;
        this.settingsFragment = settingsFragment;
    }

    public final int prefKey;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean select) {
        switch (prefKey) {
            case 0 -> {
                SettingsFragment fragment = this.settingsFragment;
                fragment.prefs.edit().putBoolean("enable_24_hour_clock", select).apply();
                WidgetUpdater.updateAllWidgets(fragment.requireContext());
            }
            case 1 -> {
                SettingsFragment fragment = this.settingsFragment;
                fragment.prefs.edit().putBoolean("show_temp_fahrenheit", select).apply();
                WidgetUpdater.updateAllWidgets(fragment.requireContext());
            }
            case 2 -> {
                SettingsFragment fragment = this.settingsFragment;
                if (select == true) {
                    WidgetUpdater.updateAllWidgets(fragment.requireContext());
                    // The application's overlay reads the preference stored below, so the
                    // recreated activity picks up the theme.
                    Log.d("CHECK_ERROR", "TRUE");
                } else {
                    WidgetUpdater.updateAllWidgets(fragment.requireContext());
                    // On the switch to the plain theme, the style is also forced onto the current
                    // activity's theme.
                    fragment.requireActivity().getTheme().applyStyle(R.style.Theme_Widget, true);
                    Log.d("CHECK_ERROR", "FALSE");
                }
                fragment.prefs.edit().putBoolean("material_you", select).apply();
                WidgetUpdater.updateAllWidgets(fragment.requireContext());

                // The activity restarts with its own intent, so the new theme takes effect; the
                // fade replaces the default transition.
                android.content.Intent intent = fragment.requireActivity().getIntent();
                fragment.requireActivity().finish();
                fragment
                        .requireActivity()
                        .overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                fragment.startActivity(intent);
            }
            default -> {
                SettingsFragment fragment = this.settingsFragment;
                // The battery option only acts while this flag is true. It is cleared around the
                // programmatic setChecked below, so that call does not re-enter this branch.
                if (fragment.suppressSwitchListener) {
                    ActivityResultLauncher<Intent> launcher = fragment.permissionLauncher;
                    if (select) {
                        PowerManager pm =
                                (PowerManager) fragment.getContext().getSystemService(Context.POWER_SERVICE);
                        String packageName = fragment.getContext().getPackageName();
                        // When the app is already exempt, no request is launched.
                        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                            Intent intent =
                                    new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                            launcher.launch(intent);
                        }
                    } else {
                        fragment.suppressSwitchListener = false;
                        // Turning the switch off cannot revoke the exemption here, so the switch
                        // stays on and the user is sent to the system list to change it.
                        fragment.batteryOptSwitch.setChecked(true); // Keep it ON visually
                        fragment.suppressSwitchListener = true;

                        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        launcher.launch(intent);
                    }
                }
            }
        }
    }
}
