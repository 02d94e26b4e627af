/*
 * Measures today's foreground time per app for the screen-time widgets. getAppUsageStatsSinceReset
 * chooses a start time, reads the daily usage buckets, and trims from each bucket the part that
 * lies before that start. foregroundTimes works out that part by replaying the usage events.
 * addTime sums the times per package and leaves out anything that is not positive. The class holds
 * no state, and each call queries the system again.
 */
package com.renroza.nothing.widgetspro.helper;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        // The later of midnight and the stored reset wins. A reset made yesterday is ignored,
        // while one made at 14:00 today moves the start to 14:00.
        long start = Math.max(getMidnightTime(now), resetTime);
        Map<String, Long> usage = new HashMap<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return usage;
        }
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, now);
        if (stats == null) {
            return usage;
        }
        // A daily bucket comes whole, so one that began before start also holds the use before it
        // (yesterday's, or today's before the reset); that part, read from the events, is taken off.
        Map<Long, Map<String, Long>> before = new HashMap<>();
        for (UsageStats stat : stats) {
            long time = stat.getTotalTimeInForeground();
            if (stat.getFirstTimeStamp() < start) {
                // The cache is keyed by the bucket's start, so the events for that span are read
                // once even though many packages share it. Example: a bucket total of 90 minutes
                // with 30 minutes before start counts as 60.
                time -= before.computeIfAbsent(stat.getFirstTimeStamp(), first -> foregroundTimes(manager, first, start))
                        .getOrDefault(stat.getPackageName(), 0L);
            }
            addTime(usage, stat.getPackageName(), time);
        }
        return usage;
    }

    /** Foreground milliseconds per package between from and to, from the usage events. */
    private static Map<String, Long> foregroundTimes(UsageStatsManager manager, long from, long to) {
        Map<String, Long> usage = new HashMap<>();
        UsageEvents events = manager.queryEvents(from, to);
        if (events == null) {
            return usage;
        }
        Map<String, Long> foregroundSince = new HashMap<>();
        Set<String> seen = new HashSet<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String pkg = event.getPackageName();
            int type = event.getEventType();
            // Only the first foreground event counts. Later foreground events for a package
            // already in front do not move its start, and the start is clipped to from.
            if (type == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                if (!foregroundSince.containsKey(pkg)) {
                    foregroundSince.put(pkg, Math.max(event.getTimeStamp(), from));
                }
                seen.add(pkg);
            } else if (type == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                Long since = foregroundSince.remove(pkg);
                // A background event with no earlier event for the package means it was already in
                // front at from, so the time is counted from from. The seen set limits this to the
                // package's first event.
                if (since == null && !seen.contains(pkg)) {
                    since = from;
                }
                seen.add(pkg);
                if (since != null) {
                    addTime(usage, pkg, event.getTimeStamp() - since);
                }
            }
        }
        // Packages still in front when the events end are counted up to to.
        for (Map.Entry<String, Long> entry : foregroundSince.entrySet()) {
            addTime(usage, entry.getKey(), to - entry.getValue());
        }
        return usage;
    }

    private static void addTime(Map<String, Long> usage, String pkg, long time) {
        // A zero or negative time adds nothing, so a bucket trimmed below zero leaves the package
        // out of the result.
        if (time > 0) {
            Long sum = usage.get(pkg);
            usage.put(pkg, (sum == null ? 0L : sum) + time);
        }
    }
}
