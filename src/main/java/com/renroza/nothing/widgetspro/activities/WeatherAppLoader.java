package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sorting.AppComparator;
import helpers.PrefsHelper;

/**
 * Runs the loading, filtering and animation steps of WeatherAppSelectActivity
 */
public final class WeatherAppLoader implements Runnable {
    public final int step;
    public final WeatherAppSelectActivity activity;

    public WeatherAppLoader(WeatherAppSelectActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        WeatherAppSelectActivity activity = this.activity;
        switch (this.step) {
            // Runs on the main handler after step 5; it copies the full list so an empty query
            // shows every app.
            case 0:
                activity.filteredApps.clear();
                activity.filteredApps.addAll(activity.allApps);
                if (activity.appsAdapter != null) {
                    activity.appsAdapter.notifyDataSetChanged();
                }
                // Step 1 fades out the results container, then step 3 reveals the list.
                activity.runOnUiThread(new WeatherAppLoader(activity, 1));
                String currentQuery = activity.searchInput != null ? PrefsHelper.textOf(activity.searchInput) : "";
                // A query typed while loading is reapplied, so the freshly loaded list is filtered
                // again.
                if (!currentQuery.isEmpty()) {
                    activity.filterAppsInBackground(currentQuery);
                    return;
                }
                return;
            case 1:
                // Hides the results container with a 200 ms fade and shrink before switching to
                // the app list.
                activity.resultsContainer.animate().alpha(0.0f).scaleX(0.8f).scaleY(0.8f).setDuration(200).setInterpolator(new AccelerateInterpolator()).withEndAction(new WeatherAppLoader(activity, 3)).start();
                return;
            case 2:
                // Same fade without the scale, leading to the empty state through step 4.
                activity.resultsContainer.animate().alpha(0.0f).setDuration(200).withEndAction(new WeatherAppLoader(activity, 4)).start();
                return;
            case 3:
                // Shows the list and hides the empty state; the scroll view starts 50px low and
                // transparent, then slides in.
                activity.resultsContainer.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                activity.appsList.setVisibility(View.VISIBLE);
                activity.emptyStateView.setVisibility(View.GONE);
                activity.scrollView.setAlpha(0.0f);
                activity.scrollView.setTranslationY(50.0f);
                activity.scrollView.animate().alpha(1.0f).translationY(0.0f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
                activity.updateAppCount();
                return;
            case 4:
                // Empty-result layout: the scroll view stays visible but holds only the
                // empty-state view.
                activity.resultsContainer.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                activity.appsList.setVisibility(View.GONE);
                activity.emptyStateView.setVisibility(View.VISIBLE);
                activity.emptyStateView.setAlpha(0.0f);
                activity.emptyStateView.setTranslationY(30.0f);
                activity.emptyStateView.animate().alpha(1.0f).translationY(0.0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
                activity.updateAppCount();
                return;
            case 5:
                // Background load; any failure is logged and passed to the main thread as
                // ActivityTask 27.
                try {
                    activity.allApps.clear();

                    // Track added packages to avoid duplicates
                    java.util.HashMap < String, Boolean > addedItems = new java.util.HashMap <> ();

                    // 1. Add static items first (always present)
                    activity.allApps.add(new WeatherAppItem(
                            "Default (Auto Weather)",
                            "auto",
                            activity.getDrawable(R.drawable.ic_weather),
                            "Automatically tries to open weather apps"
                    ));
                    addedItems.put("auto", true);

                    activity.allApps.add(new WeatherAppItem(
                            "Open Widget Config",
                            "config",
                            activity.getDrawable(R.drawable.ic_widgets),
                            "Open weather widget configuration"
                    ));
                    addedItems.put("config", true);

                    // 2. Now add all launcher apps
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    List < android.content.pm.ResolveInfo > homeApps =
                            activity.getPackageManager().queryIntentActivities(mainIntent, 0);

                    for (android.content.pm.ResolveInfo resolveInfo: homeApps) {
                        String packageName = resolveInfo.activityInfo.packageName;

                        // Skip our own app
                        if (packageName.equals(activity.getPackageName())) {
                            continue;
                        }

                        // Check if this is a system app
                        try {
                            android.content.pm.PackageManager pm = activity.getPackageManager();
                            // Packages that cannot be resolved are skipped instead of failing the
                            // whole load.
                            android.content.pm.ApplicationInfo appInfo =
                                    pm.getApplicationInfo(packageName, 0);
                            boolean isSystemApp = (appInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;

                            // Skip system apps unless they're in our known apps list
                            if (isSystemApp && !WeatherAppSelectActivity.isKnownAppPackage(packageName)) {
                                continue;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // Skip if can't get info
                            continue;
                        }

                        String label = resolveInfo.loadLabel(activity.getPackageManager()).toString();
                        android.graphics.drawable.Drawable icon = resolveInfo.loadIcon(activity.getPackageManager());

                        activity.allApps.add(new WeatherAppItem(
                                label,
                                packageName,
                                icon,
                                WeatherAppSelectActivity.describeApp(packageName, label)
                        ));
                        addedItems.put(packageName, true);
                    }

                    // 3. Finally, load installed weather apps not yet added
                    activity.loadInstalledWeatherApps(addedItems);

                    // 4. Sort apps (but keep first two items at top)
                    if (activity.allApps.size() > 2) {
                        List < WeatherAppItem > appsToSort = new ArrayList <> (activity.allApps.subList(2, activity.allApps.size()));
                        Collections.sort(appsToSort, new AppComparator(8));
                        List < WeatherAppItem > sortedList = new ArrayList <> ();
                        sortedList.addAll(activity.allApps.subList(0, 2));
                        sortedList.addAll(appsToSort);
                        activity.allApps.clear();
                        activity.allApps.addAll(sortedList);
                    }

                    // The list is published on the main thread through step 0.
                    activity.mainHandler.post(new WeatherAppLoader(activity, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.mainHandler.post(new ActionRunnable(27, activity, e));
                }
                return;
            default:
                // Default step reveals the results container, scaling from 0.8 and fading in over
                // 300 ms.
                activity.scrollView.setVisibility(View.GONE);
                activity.emptyStateView.setVisibility(View.GONE);
                activity.resultsContainer.setVisibility(View.VISIBLE);
                activity.resultsContainer.setAlpha(0.0f);
                activity.resultsContainer.setScaleX(0.8f);
                activity.resultsContainer.setScaleY(0.8f);
                activity.resultsContainer.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
                return;
        }
    }
}
