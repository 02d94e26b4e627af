package com.renroza.nothing.widgetspro.helper;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Today's app use for the screen-time widgets, counted from the last reset (midnight, or the later
 * time ResetReceiver stored in "ScreenTimePrefs" under "resetTime").
 */
public final class AppUsageUtil {
    private AppUsageUtil() {
    }

    /** The local midnight that starts the day of the given time. */
    public static long getMidnightTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Foreground milliseconds per package since the last reset; empty when usage access is missing. */
    public static Map<String, Long> getAppUsageStatsSinceReset(Context context) {
        long now = System.currentTimeMillis();
        long resetTime = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE).getLong("resetTime", 0L);
        // The later of today's midnight and the stored reset. A reset at 14:00 today starts the
        // count at 14:00; a reset from yesterday is ignored in favour of midnight.
        long start = Math.max(getMidnightTime(now), resetTime);
        Map<String, Long> usage = new HashMap<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return usage;
        }
        // The result can hold several buckets for one package, so their times are summed per
        // package below.
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, now);
        if (stats == null) {
            return usage;
        }
        for (UsageStats stat : stats) {
            long time = stat.getTotalTimeInForeground();
            // Packages with no foreground time get no entry, so they never become rows.
            if (time > 0) {
                Long sum = usage.get(stat.getPackageName());
                usage.put(stat.getPackageName(), (sum == null ? 0L : sum) + time);
            }
        }
        return usage;
    }
}
