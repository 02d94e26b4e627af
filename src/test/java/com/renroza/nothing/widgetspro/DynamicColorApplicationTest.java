package com.renroza.nothing.widgetspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.push.ServiceLocator;

import logging.LogLevel;

import push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application named in the manifest starts: push service set up, night mode from the saved pref, Material You overlay. */
@RunWith(RobolectricTestRunner.class)
public class DynamicColorApplicationTest {

    @Test
    public void startsWithPushServiceAndSavedNightMode() {
        // The cast holds only because the manifest names DynamicColorApplication as the
        // application class.
        DynamicColorApplication app = (DynamicColorApplication) RuntimeEnvironment.getApplication();
        PushService push = (PushService) ServiceLocator.serviceProvider.getValue();
        assertTrue(push.isInitialized());
        assertEquals(LogLevel.VERBOSE, push.getDebug().getLogLevel());
        // nothing saved: follow the system
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("app_theme", AppCompatDelegate.MODE_NIGHT_YES).putBoolean("material_you", true).commit();
        // The runner already created the application before the prefs were written, so onCreate is
        // run again to read them.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // material_you: screens created from now on get the Material You overlay
        String theme = Robolectric.buildActivity(Activity.class).create().get().getTheme().toString();
        assertTrue(theme, theme.contains("style/AppTheme.MaterialYou"));
        // The default night mode is process-wide static state; it is reset so later tests start
        // from following the system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
