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
        // The overlay is applied only after the push setup and night-mode choice, and only when
        // the user enabled the "material_you" preference.
        if (defaultSharedPreferences.getBoolean("material_you", false)) {
            // The raw overlay id 2132082702 (0x7f15000e) cannot keep its number (aapt puts styles
            // at type 0x13), so AppTheme.MaterialYou stands by name.
            DynamicColors.applyToActivitiesIfAvailable(this, R.style.AppTheme_MaterialYou);
        }
    }
}
