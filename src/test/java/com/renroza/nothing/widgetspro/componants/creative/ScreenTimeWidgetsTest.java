/*
 * Robolectric tests for the screen-time widgets, run with ShadowWidgetHost so each widget can be
 * placed and its inflated view inspected. Each test first grants or withholds usage access through
 * the AppOpsManager shadow. It then seeds daily usage buckets, and sometimes raw events, in the
 * UsageStatsManager shadow, places a widget with WidgetHost and checks its text, images and click
 * targets. The limit is kept in minutes under timeLimit in the ScreenTimePrefs file, which the
 * limit screen, the widgets and the reset receiver all share. setUp turns on two widget flags in
 * the default preferences, and tests that place other widgets turn on their own flags first.
 */
package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ScreenTimeLimitClickListener;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityMini;
import com.renroza.nothing.widgetspro.helper.AppUsageUtil;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.ResetReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** Screen-time widgets: today's use from usage stats, the usage-access prompt, the limit screen and the midnight reset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class ScreenTimeWidgetsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Widget flags live in the default preferences, keyed by the widget's simple class name.
        // commit writes them synchronously, so they are in place before any widget is placed.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("ScreenTimeOvalR", true).putBoolean("ScreenTimeWidgetMini", true).commit();
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package in the AppOpsManager shadow.
     * MODE_ALLOWED grants usage access; MODE_IGNORED withholds it.
     */
    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Adds one daily bucket for pkg that starts a millisecond after today's midnight and ends now,
     * so all of its foreground time falls inside today. Minutes are turned into milliseconds, so
     * 60 becomes 3,600,000.
     */
    private void used(String pkg, long minutes) {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(AppUsageUtil.getMidnightTime(now) + 1).setLastTimeStamp(now)
                .setTotalTimeInForeground(minutes * 60_000L).build());
    }

    @Test
    public void ovalShowsTodaysUseSummedOverApps() throws Exception {
        // Two apps at 60 and 30 minutes must add up to 90 minutes, which the widget formats as 1h
        // 30m.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        used("com.example.chat", 60);
        used("com.example.video", 30);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(ScreenTimeOvalR.class));

        assertEquals("1h 30m", ((TextView) widget.findViewById(R.id.widget_screen_time)).getText().toString());
        // With access granted, the permission prompt stays hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.show_if_permission_not_granted).getVisibility());
    }

    @Test
    public void miniShowsTodaysUse() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // 75 minutes splits into 1 hour and 15 minutes, giving 1h 15m.
        used("com.example.chat", 75);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(ScreenTimeWidgetMini.class));

        assertEquals("1h 15m", ((TextView) widget.findViewById(R.id.widget_screen_time)).getText().toString());
    }

    @Test
    public void removingTheLastFaceWidgetKeepsTheLimitOfAnotherPlacedScreenTimeWidget() throws Exception {
        // The limit is stored in minutes, so 90 stands for 1:30.
        app.getSharedPreferences("ScreenTimePrefs", 0).edit().putInt("timeLimit", 90).commit();
        new WidgetHost(app).place(ScreenTimeOvalR.class);

        // Disabling the face widget must not clear the shared limit while a ScreenTimeOvalR is
        // still placed.
        new ScreenTimeFaceWidgetR().onDisabled(app);
        assertEquals(90, app.getSharedPreferences("ScreenTimePrefs", 0).getInt("timeLimit", -1));
    }

    @Test
    public void withoutUsageAccessTheWidgetAsksTheAppForIt() throws Exception {
        // With access withheld, the widget shows the prompt in place of its progress ring.
        usageAccess(AppOpsManager.MODE_IGNORED);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(ScreenTimeWidgetMini.class));

        View prompt = widget.findViewById(R.id.show_if_permission_not_granted);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.circularProgressBar).getVisibility());
        // Clicking the prompt must start MainActivity, naming the kind of permission and the class
        // of the widget that asked.
        prompt.performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals("com.renroza.nothing.widgetspro.MainActivity", ask.getComponent().getClassName());
        assertEquals("USAGE_STATS", ask.getStringExtra("permission_type"));
        assertEquals(ScreenTimeWidgetMini.class.getName(), ask.getStringExtra("widget_class"));
    }

    @Test
    public void limitSetOnItsScreenDrivesTheMiniProgressAndMidnightResetsTheCount() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        used("com.example.chat", 45);
        // Before any limit is saved, the screen reports it as not set.
        TimePickerActivityMini screen = Robolectric.buildActivity(TimePickerActivityMini.class).setup().get();
        assertEquals("Current limit: Not set", ((TextView) screen.findViewById(R.id.current_limit_text)).getText().toString());
        // setLimit(1, 30) must update the label and store 1 × 60 + 30 = 90 minutes.
        new ScreenTimeLimitClickListener(18, screen).setLimit(1, 30);
        assertEquals("Current limit: 1:30 hours", ((TextView) screen.findViewById(R.id.current_limit_text)).getText().toString());
        assertEquals(90, app.getSharedPreferences("ScreenTimePrefs", 0).getInt("timeLimit", -1));

        WidgetHost host = new WidgetHost(app);
        int id = host.place(ScreenTimeWidgetMini.class);
        // 45 minutes used of a 90-minute limit fills the ring to 45 / 90 = 50%.
        assertEquals(50, ((android.widget.ProgressBar) host.view(id).findViewById(R.id.circularProgressBar)).getProgress());

        // After the reset broadcast, usage counted since the reset must be empty, even though 45
        // minutes were recorded today.
        new ResetReceiver().onReceive(app, new Intent(app, ResetReceiver.class));
        assertEquals(0, AppUsageUtil.getAppUsageStatsSinceReset(app).size());
    }

    @Test
    public void screenTimeWidgetShowsTheStepOfItsLimitAndItsCancelMatchesItsAlarm() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ScreenTimeWidget", true).commit();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        used("com.example.chat", 60); // half of the default 120-minute limit
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(ScreenTimeWidget.class));

        // getIdentifier looks the expected drawable up by its name. At 60 of 120 minutes, half the
        // limit, the progress image must be progress_usage_10.
        assertEquals(app.getResources().getIdentifier("progress_usage_10", "drawable", app.getPackageName()),
                com.renroza.nothing.widgetspro.host.Launcher.imageResource((android.widget.ImageView) widget.findViewById(R.id.progress_view_image)));
        // Below the limit, the limit-reached view still carries the baseline_security_24 icon.
        assertEquals(R.drawable.baseline_security_24,
                com.renroza.nothing.widgetspro.host.Launcher.imageResource((android.widget.ImageView) widget.findViewById(R.id.maximum_limit_reached)));
        // Clicking the main area must open TimePickerActivity.
        widget.findViewById(R.id.main_screen_time).performClick();
        assertEquals(com.renroza.nothing.widgetspro.activities.TimePickerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An explicit update broadcast to ScreenTimeWidget schedules its alarms. The count taken
        // right after it is the baseline for the cancel check.
        new ScreenTimeWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new android.content.ComponentName(app, ScreenTimeWidget.class)));
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        new ScreenTimeWidget().onDisabled(app);
        // onDisabled must remove exactly two scheduled alarms. AlarmManager cancels an alarm only
        // when the PendingIntent passed to cancel matches the one it was scheduled with, so a
        // mismatch leaves the count unchanged.
        assertEquals(scheduled - 2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void screenTimeWidgetRMarksUseOverEightyFivePercentOfTheLimit() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ScreenTimeWidgetR", true).commit();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        used("com.example.video", 110); // 91% of 120 minutes
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(ScreenTimeWidgetR.class));

        // Above 85% of the limit, the status image becomes ic_emoji_x and the progress image
        // becomes progress_usage_19.
        assertEquals(R.drawable.ic_emoji_x,
                com.renroza.nothing.widgetspro.host.Launcher.imageResource((android.widget.ImageView) widget.findViewById(R.id.status_image)));
        assertEquals(app.getResources().getIdentifier("progress_usage_19", "drawable", app.getPackageName()),
                com.renroza.nothing.widgetspro.host.Launcher.imageResource((android.widget.ImageView) widget.findViewById(R.id.progress_image)));
    }

    @Test
    public void faceWidgetWarnsOverEightyFivePercentAndOpensItsLimitScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ScreenTimeFaceWidget", true).commit();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // 110 of the default 120 minutes is about 91.7%, which is over the 85% line that turns the
        // settings button into a warning.
        used("com.example.video", 110);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(ScreenTimeFaceWidget.class));

        assertEquals(R.drawable.ic_warning,
                com.renroza.nothing.widgetspro.host.Launcher.imageResource((android.widget.ImageView) widget.findViewById(R.id.settings_button)));
        // The same button opens TimePickerFaceActivity, the face widget's own limit screen.
        widget.findViewById(R.id.settings_button).performClick();
        assertEquals(com.renroza.nothing.widgetspro.activities.TimePickerFaceActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void useBeforeMidnightInTodaysDailyBucketIsNotCounted() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        long midnight = AppUsageUtil.getMidnightTime(now);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // the platform's daily bucket began at 21:00 yesterday: 60 minutes before midnight, 30 after
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName("com.example.chat")
                .setFirstTimeStamp(midnight - 3 * 3_600_000L).setLastTimeStamp(now).setTotalTimeInForeground(90 * 60_000L).build());
        // These events place one session from 22:00 to 23:00 yesterday, so 60 of the bucket's 90
        // minutes lie before midnight.
        shadowOf(usm).addEvent("com.example.chat", midnight - 2 * 3_600_000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("com.example.chat", midnight - 3_600_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(ScreenTimeOvalR.class));

        // Only the 90 − 60 = 30 minutes after midnight may count as today's use.
        assertEquals("30m", ((TextView) widget.findViewById(R.id.widget_screen_time)).getText().toString());
    }
}
