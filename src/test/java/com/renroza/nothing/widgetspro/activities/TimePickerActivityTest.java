package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.AppUsageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;

/** The screen-time limit screens: the picker sets the daily limit; the usage list refreshes while shown. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerActivityTest {
    /** The screen-time limit screen: its picker opens at the stored limit, and the picked time becomes the new one. */
    @Test
    public void pickerOpensAtTheStoredLimitAndSavesThePickedOne() {
        Application app = RuntimeEnvironment.getApplication();
        // 135 minutes must open the picker at hour 2, minute 15.
        app.getSharedPreferences("ScreenTimePrefs", 0).edit().putInt("timeLimit", 135).commit();
        TimePickerActivity screen = Robolectric.buildActivity(TimePickerActivity.class).setup().get();

        screen.findViewById(R.id.select_time_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialTimePicker picker = (MaterialTimePicker) screen.getSupportFragmentManager().findFragmentByTag("time_picker");
        assertEquals(2, picker.getHour());
        assertEquals(15, picker.getMinute());
        picker.setHour(1);
        picker.setMinute(30);
        picker.requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 1:30 is stored as 1*60 + 30 = 90 minutes.
        assertEquals(90, app.getSharedPreferences("ScreenTimePrefs", 0).getInt("timeLimit", -1));
        TextView limit = screen.findViewById(R.id.current_limit_text);
        assertTrue(limit.getText().toString(), limit.getText().toString().contains("1:30"));
    }

    /** Each limit screen's LimitRefreshTask kind reloads its usage list every second while shown, and stops on pause. */
    @Test
    public void usageListRefreshesEverySecondWhileShown() {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] screens = {TimePickerActivity.class, TimePickerActivityR.class, TimePickerActivityMini.class,
                TimePickerActivityOval.class, TimePickerActivityOval2.class, TimePickerActivityRounded.class,
                TimePickerFaceActivity.class, TimePickerFaceActivityR.class};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) screens[i]).setup();
            RecyclerView list = controller.get().findViewById(R.id.app_usage_list);
            // The screens name their usage list differently, so the second id is tried when the
            // first is absent.
            if (list == null) list = controller.get().findViewById(R.id.usageList);
            for (int n = 1; n <= 3; n++) {
                // Usage stats persist across screens within this test, so screen i adds its own
                // packages 3i+1 to 3i+3.
                used(app, "com.example.app" + (3 * i + n));
                shadowOf(Looper.getMainLooper()).idle();
                // Idling without moving the clock runs no reload, so the package just added is not
                // listed yet. Example: i=1, n=2 expects 3*1+2-1 = 4, that is three from screen 0
                // plus one of its own.
                assertEquals(screens[i].getName(), 3 * i + n - 1, list.getAdapter().getItemCount());
                if (n == 3) {
                    // Pausing before the last one-second tick stops the refresh, so the third
                    // package is never loaded and 3i+2 rows remain.
                    controller.pause();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals(screens[i].getName(), 3 * i + 2, list.getAdapter().getItemCount());
            controller.stop().destroy();
        }
    }

    private static void used(Context app, String pkg) {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The first timestamp is one millisecond after today's midnight, so the package counts as
        // used today, with one minute in the foreground.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(AppUsageUtil.getMidnightTime(now) + 1).setLastTimeStamp(now)
                .setTotalTimeInForeground(60_000L).build());
    }
}
