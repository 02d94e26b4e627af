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

import sorting.AppComparator;
import helpers.PrefsHelper;
import app.util2.DeferredScrollRunnable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Runnable whose behaviour is chosen by mode: 0 publishes the app list, 1 and 2 fade out the
 * content layout, 3 shows the list, 4 shows the bottom layout, 5 loads the app list, and any other
 * value restores the content layout.
 */
public final class CalcSelectUpdater implements Runnable {
    public final int mode;
    public final CalcSelectActivity activity;

    public CalcSelectUpdater(CalcSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CalcSelectActivity calcSelectActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Rebuilds filteredApps from allApps, so any filter applied earlier is dropped
                // until it is applied again below.
                calcSelectActivity.filteredApps.clear();
                calcSelectActivity.filteredApps.addAll(calcSelectActivity.allApps);
                RecyclerView.Adapter adapter = calcSelectActivity.appAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Starts the hide animation for the content layout; when that ends, mode 3 reveals
                // the list and refreshes the count.
                calcSelectActivity.runOnUiThread(new CalcSelectUpdater(calcSelectActivity, 1));
                TextInputEditText textInputEditText = calcSelectActivity.searchInput;
                // A missing search field counts as empty text, so the full list stays visible.
                String searchText = textInputEditText != null ? PrefsHelper.textOf(textInputEditText) : "";
                if (!searchText.isEmpty()) {
                    calcSelectActivity.applyFilter(searchText);
                    break;
                }
                break;
            case 1:
                // Shrinks the layout to 80% while fading it out over 200 ms; the end action swaps
                // in the list view.
                calcSelectActivity.contentLayout.animate().alpha(0.0f).scaleX(0.8f).scaleY(0.8f).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new CalcSelectUpdater(calcSelectActivity, 3)).start();
                break;
            case 2:
                calcSelectActivity.contentLayout.animate().alpha(0.0f).setDuration(200L).withEndAction(new CalcSelectUpdater(calcSelectActivity, 4)).start();
                break;
            case 3:
                calcSelectActivity.contentLayout.setVisibility(View.GONE);
                calcSelectActivity.scrollView.setVisibility(View.VISIBLE);
                calcSelectActivity.appListView.setVisibility(View.VISIBLE);
                calcSelectActivity.bottomLayout.setVisibility(View.GONE);
                calcSelectActivity.scrollView.setAlpha(0.0f);
                // The list starts 50 px lower and fully transparent, then slides up into place
                // while fading in over 400 ms.
                calcSelectActivity.scrollView.setTranslationY(50.0f);
                calcSelectActivity.scrollView.animate().alpha(1.0f).translationY(0.0f).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
                calcSelectActivity.updateResultCount();
                break;
            case 4:
                calcSelectActivity.contentLayout.setVisibility(View.GONE);
                calcSelectActivity.scrollView.setVisibility(View.VISIBLE);
                // Same reveal as mode 3, but it shows the bottom layout instead of the app list,
                // and the slide is shorter (30 px over 300 ms).
                calcSelectActivity.appListView.setVisibility(View.GONE);
                calcSelectActivity.bottomLayout.setVisibility(View.VISIBLE);
                calcSelectActivity.bottomLayout.setAlpha(0.0f);
                calcSelectActivity.bottomLayout.setTranslationY(30.0f);
                calcSelectActivity.bottomLayout.animate().alpha(1.0f).translationY(0.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                calcSelectActivity.updateResultCount();
                break;
            // Builds the list of apps. Callers run this from the executor, and the result is
            // handed back to the main thread through mainHandler as mode 0.
            case 5:
                try {
                    int i = CalcSelectActivity.CLASS_MARKER;
                    // The first two entries are always the fixed "auto" and "category_calculator"
                    // choices; the sorting step below relies on this.
                    calcSelectActivity.allApps.clear();
                    calcSelectActivity.allApps.add(new CalcAppEntry("Default (Auto Calculator)", "auto", calcSelectActivity.getDrawable(R.drawable.ic_calculator), "Automatically tries to open calculator apps"));
                    calcSelectActivity.allApps.add(new CalcAppEntry("Calculator Category", "category_calculator", calcSelectActivity.getDrawable(R.drawable.ic_calculator), "Open any app with calculator category"));
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    for (ResolveInfo resolveInfo : calcSelectActivity.getPackageManager().queryIntentActivities(intent, 0)) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        // Leaves this app itself out of the list.
                        if (!packageName.equals(calcSelectActivity.getPackageName())) {
                            try {
                                ApplicationInfo applicationInfo = calcSelectActivity.getPackageManager().getApplicationInfo(packageName, 0);
                                // System apps are listed only when they look like calculators
                                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || CalcSelectActivity.isCalculatorApp(packageName) || CalcSelectActivity.isKnownWidgetApp(packageName)) {
                                    String label = resolveInfo.loadLabel(calcSelectActivity.getPackageManager()).toString();
                                    calcSelectActivity.allApps.add(new CalcAppEntry(label, packageName, resolveInfo.loadIcon(calcSelectActivity.getPackageManager()), CalcSelectActivity.describeApp(packageName, label)));
                                }
                            } catch (PackageManager.NameNotFoundException unused) {
                            }
                        }
                    }
                    // Keep the two fixed entries first, sort the rest
                    if (calcSelectActivity.allApps.size() > 2) {
                        // Example: with 7 entries, indexes 2 to 6 are sorted and indexes 0 and 1
                        // keep their place.
                        ArrayList otherApps = new ArrayList(calcSelectActivity.allApps.subList(2, calcSelectActivity.allApps.size()));
                        Collections.sort(otherApps, new AppComparator(4));
                        ArrayList orderedApps = new ArrayList();
                        orderedApps.addAll(calcSelectActivity.allApps.subList(0, 2));
                        orderedApps.addAll(otherApps);
                        calcSelectActivity.allApps.clear();
                        calcSelectActivity.allApps.addAll(orderedApps);
                    }
                    calcSelectActivity.mainHandler.post(new CalcSelectUpdater(calcSelectActivity, 0));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure, the error is passed to the main thread instead of publishing
                    // a partial list.
                    calcSelectActivity.mainHandler.post(new DeferredScrollRunnable(17, calcSelectActivity, e));
                    break;
                }
            default:
                // Reverse of mode 1: grows the content layout back from 80% and fades it in over
                // 300 ms.
                calcSelectActivity.scrollView.setVisibility(View.GONE);
                calcSelectActivity.bottomLayout.setVisibility(View.GONE);
                calcSelectActivity.contentLayout.setVisibility(View.VISIBLE);
                calcSelectActivity.contentLayout.setAlpha(0.0f);
                calcSelectActivity.contentLayout.setScaleX(0.8f);
                calcSelectActivity.contentLayout.setScaleY(0.8f);
                calcSelectActivity.contentLayout.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                break;
        }
    }
}
