package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sorting.AppComparator;
import helpers.PrefsHelper;

/**
 * Same chained-mode scheme as the app list loader: 5 loads, 6 (default) publishes, 0/1 fade out,
 * 2/3 show result, 4 shows loading.
 */
public final class TikTokLoadRunnable
        implements Runnable {

    public final int mode;
    public final TikTokSelectActivity activity;

    public TikTokLoadRunnable(TikTokSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Ends in mode 2, which shows the filled list.
                activity.headerLayout.animate().alpha(0.0F).scaleX(0.8F).scaleY(0.8F).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new TikTokLoadRunnable(activity, 2)).start();
                return;

            case 1:
                // Ends in mode 3, which shows the empty state.
                activity.headerLayout.animate().alpha(0.0F).setDuration(200L).withEndAction(new TikTokLoadRunnable(activity, 3)).start();
                return;

            case 2:
                // The header layout serves as the loading view and is hidden for good here.
                activity.headerLayout.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                activity.appsList.setVisibility(View.VISIBLE);
                activity.emptyState.setVisibility(View.GONE);
                activity.scrollView.setAlpha(0.0F);
                activity.scrollView.setTranslationY(50F);
                activity.scrollView.animate().alpha(1.0F).translationY(0.0F).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
                activity.updateCountText();
                return;

            case 3:
                activity.headerLayout.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                activity.appsList.setVisibility(View.GONE);
                activity.emptyState.setVisibility(View.VISIBLE);
                activity.emptyState.setAlpha(0.0F);
                activity.emptyState.setTranslationY(30F);
                activity.emptyState.animate().alpha(1.0F).translationY(0.0F).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                activity.updateCountText();
                return;

            case 4:
                // Hides results and fades the loading header in from 0.8 scale.
                activity.scrollView.setVisibility(View.GONE);
                activity.emptyState.setVisibility(View.GONE);
                activity.headerLayout.setVisibility(View.VISIBLE);
                activity.headerLayout.setAlpha(0.0F);
                activity.headerLayout.setScaleX(0.8F);
                activity.headerLayout.setScaleY(0.8F);
                activity.headerLayout.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                return;

            case 5:
                int ignored = TikTokSelectActivity.DEFAULT_VALUE;
                try {
                    activity.allApps.clear();
                    Intent mainIntent = new Intent("android.intent.action.MAIN");
                    mainIntent.addCategory("android.intent.category.LAUNCHER");
                    String currentPackage = activity.getPackageName();
                    List resolveInfos = activity.getPackageManager().queryIntentActivities(mainIntent, 0);
                    for (Iterator iterator = resolveInfos.iterator(); iterator.hasNext(); ) {
                        ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                        String packageName = resolveInfo.activityInfo.packageName;
                        // This app is never listed as a choice.
                        if (!packageName.equals(currentPackage)) {
                            try {
                                // Called only for its exception, so packages gone since the query
                                // are skipped.
                                activity.getPackageManager().getApplicationInfo(packageName, 0);
                                String appName = resolveInfo.loadLabel(activity.getPackageManager()).toString();
                                Drawable appIcon = resolveInfo.loadIcon(activity.getPackageManager());
                                String description;
                                if (packageName.equals("com.ss.android.ugc.trill"))
                                    description = "Official TikTok app (Default)";
                                else if (TikTokSelectActivity.isTikTokPackage(packageName))
                                    description = "TikTok related app";
                                else
                                    description = "Tap widget to open " + appName;
                                activity.allApps.add(new AppInfo(appName, packageName, appIcon, description));
                            } catch (PackageManager.NameNotFoundException ignored2) {
                            }
                        }
                    }
                    // Runs on the worker; allApps must not be read by the UI until mode 6 is
                    // posted.
                    if (activity.allApps.size() > 0)
                        Collections.sort(activity.allApps, new AppComparator(7));
                    // 6 reaches the default branch, which publishes the list on the main thread.
                    activity.mainHandler.post(new TikTokLoadRunnable(activity, 6));
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.mainHandler.post(new ActionRunnable(23, activity, e));
                }
                return;

            // Copies the loaded list into the shown list and reapplies any pending search.
            default:
                activity.filteredApps.clear();
                activity.filteredApps.addAll(activity.allApps);
                if (activity.adapter != null)
                    activity.adapter.notifyDataSetChanged();
                activity.runOnUiThread(new TikTokLoadRunnable(activity, 0));
                String s = "";
                if (activity.searchInput != null)
                    s = PrefsHelper.textOf(activity.searchInput);
                if (!s.isEmpty())
                    activity.queryApps(s);
                break;
        }
    }
}
