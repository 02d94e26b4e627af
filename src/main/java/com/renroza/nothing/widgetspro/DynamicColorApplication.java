package com.renroza.nothing.widgetspro;

import kotlin.Lazy;

import push.PermissionCallback;
import push.PushService;
import app.push.ServiceLocator;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;

import logging.LogLevel;

import app.ui.main.ApiKeyProvider;

public class DynamicColorApplication extends Application {
    @Override
    public final void onCreate() {
        // The platform requires super.onCreate before any other application setup.
        super.onCreate();
        Lazy serviceProvider = ServiceLocator.serviceProvider;
        ((PushService) serviceProvider.getValue()).getDebug().setLogLevel(LogLevel.VERBOSE);
        // Push logging is set to verbose before init so that initialisation itself is logged.
        String appId = ApiKeyProvider.appId;
        ((PushService) serviceProvider.getValue()).initWithContext(this, appId);
        ((PushService) serviceProvider.getValue()).getNotifications().requestPermission(false, new PermissionCallback());
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Default -1 is passed when no theme was ever saved.
        AppCompatDelegate.setDefaultNightMode(defaultSharedPreferences.getInt("app_theme", -1));
        // The overlay is registered once, after the push setup and night-mode choice, and applies
        // to each screen only while the user has the "material_you" preference on, so the
        // settings switch takes effect on the next screen.
        // The raw overlay id 2132082702 (0x7f15000e) cannot keep its number (aapt puts styles
        // at type 0x13), so AppTheme.MaterialYou stands by name.
        DynamicColors.applyToActivitiesIfAvailable(this, new DynamicColorsOptions.Builder().setThemeOverlay(R.style.AppTheme_MaterialYou)
                .setPrecondition((activity, theme) -> defaultSharedPreferences.getBoolean("material_you", false)).build());
    }
}
