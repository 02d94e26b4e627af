package com.renroza.nothing.widgetspro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.small_system.DNDWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import widgetids.WidgetUtils;

/** What a tap on a widget starts, read back by tapping the view the helper set on the RemoteViews. */
@RunWith(RobolectricTestRunner.class)
public class TapIntentsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A RemoteViews whose root view (play_market_root) is the tap target. */
    private RemoteViews views() {
        return new RemoteViews(app.getPackageName(), R.layout.widget_play_market);
    }

    /** Applies the views as a launcher does, taps the target and returns the activity it started. */
    private Intent tap(RemoteViews views) {
        // Click PendingIntents fire only from views that have been applied, so they are applied
        // into a parent as a host does.
        View root = views.apply(app, new FrameLayout(app));
        root.findViewById(R.id.play_market_root).performClick();
        // Idling the main looper lets the PendingIntent's activity start reach the shadow's queue.
        shadowOf(Looper.getMainLooper()).idle();
        // This removes the start from the queue, so each tap reads only its own.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap started no activity", started);
        return started;
    }

    /** "selected_clock_app" as AppSelectActivity writes it (app/widget/click/ActionClickListener.java:143). */
    @Test
    public void clockTapOpensTheChosenClockAppOrTheDateSettings() {
        // "settings" selects the system date settings instead of an app.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_clock_app", "settings").commit();
        RemoteViews settingsViews = views();
        ClockIntentHelper.setupClockIntent(app, settingsViews, R.id.play_market_root);
        assertEquals(Settings.ACTION_DATE_SETTINGS, tap(settingsViews).getAction());

        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The clock app is registered with a MAIN/LAUNCHER filter so its package name resolves to
        // a launchable activity.
        packages.addActivityIfNotPresent(clock);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(clock, launcher);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_clock_app", "com.android.deskclock").commit();
        RemoteViews appViews = views();
        ClockIntentHelper.setupClockIntent(app, appViews, R.id.play_market_root);
        // Only the component is compared, so the action and flags are left free.
        assertEquals(clock, tap(appViews).getComponent());
    }

    /**
     * By default ("weather_action_type" 1) a weather tap opens the location screen for that widget:
     * WeatherConfigActivityR for WeatherIntentHelper, WeatherConfigActivity for WeatherIntentHelp, each
     * reading EXTRA_APPWIDGET_ID and "provider_class" (WeatherConfigActivity.java:342-348,
     * WeatherConfigActivityR.java:110-115). A later widget must not take over an earlier one's tap.
     */
    @Test
    public void weatherTapOpensTheConfigScreenOfItsHelperForItsOwnWidget() {
        RemoteViews rounded = views();
        WeatherIntentHelper.setupWeatherIntent(app, rounded, R.id.play_market_root, 7, DNDWidget.class);
        RemoteViews plain = views();
        WeatherIntentHelp.setupWeatherIntent(app, plain, R.id.play_market_root, 8, DNDWidget.class);
        RemoteViews otherRounded = views();
        // A second widget on the same helper is set up after widget 7. If both shared one
        // PendingIntent, tapping 7 would carry 9's extras, because PendingIntent matching ignores
        // extras.
        WeatherIntentHelper.setupWeatherIntent(app, otherRounded, R.id.play_market_root, 9, DNDWidget.class);

        Intent roundedTap = tap(rounded);
        assertEquals(new ComponentName(app, "com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR"),
                roundedTap.getComponent());
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(7, roundedTap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(DNDWidget.class.getName(), roundedTap.getStringExtra("provider_class"));

        Intent plainTap = tap(plain);
        assertEquals(new ComponentName(app, "com.renroza.nothing.widgetspro.activities.WeatherConfigActivity"),
                plainTap.getComponent());
        assertEquals(8, plainTap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(DNDWidget.class.getName(), plainTap.getStringExtra("provider_class"));
    }

    /** The locked tiles' store link (DNDWidget and the other quick tiles). */
    @Test
    public void storeLinkIsTheMarketPageOfThisApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The prefix is passed in; the helper appends this app's package name to it.
        WidgetUtils.setMarketUri(app, new StringBuilder("market://details?id="), intent);

        assertEquals("market://details?id=com.renroza.nothing.widgetspro", intent.getDataString());
    }
}
