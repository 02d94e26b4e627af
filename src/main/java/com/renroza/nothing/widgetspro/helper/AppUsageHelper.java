package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The usage list of the screen-time screens: each app used today, longest first, with the name
 * and icon the package manager gives (the package name when the app is gone).
 */
public final class AppUsageHelper {
    private AppUsageHelper() {
    }

    /**
     * One row per package from AppUsageUtil, longest time first. A package the package manager no
     * longer knows keeps its package name and a null icon.
     */
    public static List<AppUsageInfo> getAppUsageStats(Context context) {
        PackageManager pm = context.getPackageManager();
        List<Map.Entry<String, Long>> entries = new ArrayList<>(AppUsageUtil.getAppUsageStatsSinceReset(context).entrySet());
        // b before a gives descending order; Long.compare avoids the overflow a subtraction could
        // hit.
        Collections.sort(entries, (a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<AppUsageInfo> list = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            String name = entry.getKey();
            Drawable icon = null;
            try {
                ApplicationInfo info = pm.getApplicationInfo(entry.getKey(), 0);
                name = pm.getApplicationLabel(info).toString();
                icon = pm.getApplicationIcon(info);
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since: listed under its package name
            }
            list.add(new AppUsageInfo(name, entry.getKey(), entry.getValue(), icon));
        }
        return list;
    }
}
