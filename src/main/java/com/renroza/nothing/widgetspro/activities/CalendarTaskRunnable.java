package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;

import helpers.PrefsHelper;
import sorting.AppComparator;
import app.util2.DeferredScrollRunnable;

public final class CalendarTaskRunnable implements Runnable {
    public final int step;
    public final CalendarSelectActivity activity;

    public CalendarTaskRunnable(CalendarSelectActivity calendarSelectActivity, int step) {
        this.step = step;
        this.activity = calendarSelectActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CalendarSelectActivity calendarSelectActivity = this.activity;
        switch (this.step) {
            case 0:
                calendarSelectActivity.filteredApps.clear();
                calendarSelectActivity.filteredApps.addAll(calendarSelectActivity.allApps);
                RecyclerView.Adapter adapter = calendarSelectActivity.appAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The fade-out of the content is queued here, and its end action (step 3) reveals
                // the list.
                calendarSelectActivity.runOnUiThread(new CalendarTaskRunnable(calendarSelectActivity, 1));
                TextInputEditText textInputEditText = calendarSelectActivity.searchInput;
                String searchText = textInputEditText != null ? PrefsHelper.textOf(textInputEditText) : "";
                // A non-empty search box is re-applied to the fresh list, so a reload does not
                // drop the active filter.
                if (!searchText.isEmpty()) {
                    calendarSelectActivity.applyFilter(searchText);
                    return;
                }
                return;
            case 1:
                // When the 200 ms shrink-and-fade ends, step 3 runs, so the list only appears once
                // the content has gone.
                calendarSelectActivity.contentLayout.animate().alpha(0.0f).scaleX(0.8f).scaleY(0.8f).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new CalendarTaskRunnable(calendarSelectActivity, 3)).start();
                return;
            case 2:
                // When the fade ends, step 4 shows the bottom layout instead of the list.
                calendarSelectActivity.contentLayout.animate().alpha(0.0f).setDuration(200L).withEndAction(new CalendarTaskRunnable(calendarSelectActivity, 4)).start();
                return;
            case 3:
                calendarSelectActivity.contentLayout.setVisibility(View.GONE);
                calendarSelectActivity.scrollView.setVisibility(View.VISIBLE);
                calendarSelectActivity.appListView.setVisibility(View.VISIBLE);
                calendarSelectActivity.bottomLayout.setVisibility(View.GONE);
                calendarSelectActivity.scrollView.setAlpha(0.0f);
                calendarSelectActivity.scrollView.setTranslationY(50.0f);
                calendarSelectActivity.scrollView.animate().alpha(1.0f).translationY(0.0f).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
                calendarSelectActivity.updateResultCount();
                return;
            case 4:
                calendarSelectActivity.contentLayout.setVisibility(View.GONE);
                calendarSelectActivity.scrollView.setVisibility(View.VISIBLE);
                calendarSelectActivity.appListView.setVisibility(View.GONE);
                calendarSelectActivity.bottomLayout.setVisibility(View.VISIBLE);
                calendarSelectActivity.bottomLayout.setAlpha(0.0f);
                calendarSelectActivity.bottomLayout.setTranslationY(30.0f);
                calendarSelectActivity.bottomLayout.animate().alpha(1.0f).translationY(0.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                calendarSelectActivity.updateResultCount();
                return;
            case 5:
                calendarSelectActivity.scrollView.setVisibility(View.GONE);
                calendarSelectActivity.bottomLayout.setVisibility(View.GONE);
                calendarSelectActivity.contentLayout.setVisibility(View.VISIBLE);
                calendarSelectActivity.contentLayout.setAlpha(0.0f);
                calendarSelectActivity.contentLayout.setScaleX(0.8f);
                calendarSelectActivity.contentLayout.setScaleY(0.8f);
                calendarSelectActivity.contentLayout.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                return;
            default:
                int defaultCode = CalendarSelectActivity.ZERO;
                try {
                    calendarSelectActivity.allApps.clear();
                    // The first two entries are fixed choices that stay ahead of every installed
                    // app, which is why the sort below skips index 0 and 1.
                    calendarSelectActivity.allApps.add(new WidgetItem2("Default (Auto Calendar)", "auto", calendarSelectActivity.getDrawable(R.drawable.ic_calendar), "Automatically tries to open calendar apps"));
                    calendarSelectActivity.allApps.add(new WidgetItem2("Date & Time Settings", "settings", calendarSelectActivity.getDrawable(R.drawable.ic_time), "Open system date and time settings"));
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    for (ResolveInfo resolveInfo : calendarSelectActivity.getPackageManager().queryIntentActivities(intent, 0)) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        // This app's own package is never offered.
                        if (!packageName.equals(calendarSelectActivity.getPackageName())) {
                            try {
                                // FLAG_SYSTEM marks a system app; system apps are
                                // kept only when isKnownWidgetApp accepts their package name.
                                if ((calendarSelectActivity.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0 || CalendarSelectActivity.isKnownWidgetApp(packageName)) {
                                    String label = resolveInfo.loadLabel(calendarSelectActivity.getPackageManager()).toString();
                                    calendarSelectActivity.allApps.add(new WidgetItem2(label, packageName, resolveInfo.loadIcon(calendarSelectActivity.getPackageManager()), CalendarSelectActivity.describeApp(packageName, label)));
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                        }
                    }
                    // Only the entries after the first two are sorted. For example, with five
                    // entries, indices 2 to 4 are sorted and then placed after the two fixed ones.
                    if (calendarSelectActivity.allApps.size() > 2) {
                        ArrayList allApps = calendarSelectActivity.allApps;
                        ArrayList otherApps = new ArrayList(allApps.subList(2, allApps.size()));
                        Collections.sort(otherApps, new AppComparator(5));
                        ArrayList orderedApps = new ArrayList();
                        orderedApps.addAll(calendarSelectActivity.allApps.subList(0, 2));
                        orderedApps.addAll(otherApps);
                        calendarSelectActivity.allApps.clear();
                        calendarSelectActivity.allApps.addAll(orderedApps);
                    }
                    calendarSelectActivity.mainHandler.post(new CalendarTaskRunnable(calendarSelectActivity, 0));
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // A failure during loading is reported on the main thread, and step 0 is not
                    // posted.
                    calendarSelectActivity.mainHandler.post(new DeferredScrollRunnable(20, calendarSelectActivity, e2));
                    return;
                }
        }
    }
}
