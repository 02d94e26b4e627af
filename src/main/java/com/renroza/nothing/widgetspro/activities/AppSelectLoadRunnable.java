package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sorting.AppComparator;
import helpers.PrefsHelper;
import app.util2.DeferredScrollRunnable;

/**
 * One runnable type for every step of the app list load; mode picks the step and steps chain by
 * creating new instances with other modes.
 */
public final class AppSelectLoadRunnable
        implements Runnable {

    public final int mode;
    public final AppSelectActivity activity;

    public AppSelectLoadRunnable(AppSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 runs on the handler after mode 5 finishes loading and copies the full list
            // into the shown list.
            case 0:
                activity.filteredApps.clear();
                activity.filteredApps.addAll(activity.allApps);
                if (activity.appAdapter != null)
                    activity.appAdapter.notifyDataSetChanged();
                // Mode 1 starts the fade out that ends in mode 3, showing the list.
                activity.runOnUiThread(new AppSelectLoadRunnable(activity, 1));
                String s = "";
                if (activity.searchInput != null)
                    s = PrefsHelper.textOf(activity.searchInput);
                // Reapplies any search typed while loading so the shown list matches the query.
                if (!s.isEmpty())
                    activity.filterApps(s);
                break;

            case 1:
                // The end action only runs once this 200 ms fade completes, so mode 3 never
                // overlaps it.
                activity.loadingLayout.animate().alpha(0.0F).scaleX(0.8F).scaleY(0.8F).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new AppSelectLoadRunnable(activity, 3)).start();
                break;

            case 2:
                // Same fade without scaling, ending in mode 4, the empty-state view.
                activity.loadingLayout.animate().alpha(0.0F).setDuration(200L).withEndAction(new AppSelectLoadRunnable(activity, 4)).start();
                break;

            // Final state for a non-empty result: list shown, empty view hidden, list slides up 50
            // px while fading in.
            case 3:
                activity.loadingLayout.setVisibility(View.GONE);
                activity.listContainer.setVisibility(View.VISIBLE);
                activity.appList.setVisibility(View.VISIBLE);
                activity.emptyLayout.setVisibility(View.GONE);
                activity.listContainer.setAlpha(0.0F);
                activity.listContainer.setTranslationY(50F);
                activity.listContainer.animate().alpha(1.0F).translationY(0.0F).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
                activity.updateResultCount();
                break;

            // Final state for no results: list container shown but the list itself hidden behind
            // the empty view.
            case 4:
                activity.loadingLayout.setVisibility(View.GONE);
                activity.listContainer.setVisibility(View.VISIBLE);
                activity.appList.setVisibility(View.GONE);
                activity.emptyLayout.setVisibility(View.VISIBLE);
                activity.emptyLayout.setAlpha(0.0F);
                activity.emptyLayout.setTranslationY(30F);
                activity.emptyLayout.animate().alpha(1.0F).translationY(0.0F).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                activity.updateResultCount();
                break;

            // Background load; touches only allApps here and hands UI work to mainHandler.
            case 5:
                int ignored = AppSelectActivity.DEFAULT_CODE;
                try {
                    activity.allApps.clear();
                    // The two fixed entries occupy indexes 0 and 1; the sort below relies on that.
                    activity.allApps.add(new AppEntry2("Default (Auto Clock)", "auto", activity.getDrawable(R.drawable.z_clock), "Automatically tries to open clock apps"));
                    activity.allApps.add(new AppEntry2("Date & Time Settings", "settings", activity.getDrawable(R.drawable.z_calendar), "Open system date and time settings"));
                    Intent clockIntent = new Intent("android.intent.action.MAIN");
                    clockIntent.addCategory("android.intent.category.LAUNCHER");
                    List clockApps = activity.getPackageManager().queryIntentActivities(clockIntent, 0);
                    String currentPackage = activity.getPackageName();
                    Iterator iterator = clockApps.iterator();
                    do {
                        if (!iterator.hasNext())
                            break;
                        ResolveInfo app = (ResolveInfo) iterator.next();
                        String packageName = app.activityInfo.packageName;
                        // This app is left out of its own list.
                        if (!packageName.equals(currentPackage)) {
                            try {
                                ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, 0);
                                // System apps are only listed when they are known common apps
                                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || AppSelectActivity.isCommonAppPackage(packageName)) {
                                    String appName = app.loadLabel(activity.getPackageManager()).toString();
                                    String description = AppSelectActivity.describeApp(packageName, appName);
                                    Drawable icon = app.loadIcon(activity.getPackageManager());
                                    activity.allApps.add(new AppEntry2(appName, packageName, icon, description));
                                }
                            } catch (PackageManager.NameNotFoundException ignored2) {
                            }
                        }
                    } while (true);
                    // Keep the two fixed entries first and sort the rest
                    if (activity.allApps.size() > 2) {
                        // Copied out because subList is a view of allApps, which is cleared right
                        // after.
                        List rest = new ArrayList(activity.allApps.subList(2, activity.allApps.size()));
                        Collections.sort(rest, new AppComparator(3));
                        ArrayList sortedList = new ArrayList();
                        sortedList.addAll(activity.allApps.subList(0, 2));
                        sortedList.addAll(rest);
                        activity.allApps.clear();
                        activity.allApps.addAll(sortedList);
                    }
                    // Posted only after sorting so the UI never sees a half-built list.
                    activity.mainHandler.post(new AppSelectLoadRunnable(activity, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Load failures are reported on the main thread instead of crashing the
                    // worker.
                    activity.mainHandler.post(new DeferredScrollRunnable(15, activity, e));
                }
                break;

            // Any other mode shows the loading view, scaling it up from 0.8 while fading in.
            default:
                activity.listContainer.setVisibility(View.GONE);
                activity.emptyLayout.setVisibility(View.GONE);
                activity.loadingLayout.setVisibility(View.VISIBLE);
                activity.loadingLayout.setAlpha(0.0F);
                activity.loadingLayout.setScaleX(0.8F);
                activity.loadingLayout.setScaleY(0.8F);
                activity.loadingLayout.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                break;
        }
    }
}
