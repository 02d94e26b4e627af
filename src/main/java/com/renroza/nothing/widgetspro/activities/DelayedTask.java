package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sorting.AppComparator;
import helpers.PrefsHelper;

/**
 * Runnable for the gallery-app picker, where mode selects one step of the load-and-show flow and
 * the default mode is the background app scan.
 */
public final class DelayedTask implements Runnable {

    public final int mode;

    public final GallerySelectActivity activity;

    public DelayedTask(final GallerySelectActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        GallerySelectActivity activity = this.activity;

        switch (mode) {
            case 0:
                // Apps loaded: refresh the filtered list
                activity.filteredApps.clear();
                activity.filteredApps.addAll(activity.allApps);

                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }

                // Smooth transition back to list
                activity.runOnUiThread(new DelayedTask(activity, 1));

                // Apply any current search filter
                TextInputEditText searchInput = activity.searchInput;
                // A missing search field counts as an empty query, which leaves the full list
                // unfiltered.
                String searchQuery = searchInput != null ? PrefsHelper.textOf(searchInput) : "";
                if (!searchQuery.isEmpty()) {
                    activity.filterApps(searchQuery);
                }
                break;

            case 1:
                // Transition back to list view
                activity.contentLayout.animate()
                        .alpha(0f)
                        .scaleX(0.8f)
                        .scaleY(0.8f)
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new DelayedTask(activity, 3))
                        .start();
                break;

            case 2:
                // Transition back to list state
                activity.contentLayout.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(new DelayedTask(activity, 4))
                        .start();
                break;

            case 3:
                // Complete transition to list
                activity.contentLayout.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                activity.galleryRecyclerView.setVisibility(View.VISIBLE);
                activity.loadingLayout.setVisibility(View.GONE);

                // Animate list appearance
                activity.scrollView.setAlpha(0f);
                // The list slides up 50px while it fades in.
                activity.scrollView.setTranslationY(50f);
                activity.scrollView.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(400)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();

                activity.updateCountText();
                break;

            case 4:
                // Hide the list and show the loading layout
                activity.contentLayout.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                // The scroll view stays visible while the list inside it is hidden, so the loading
                // layout shows in its place.
                activity.galleryRecyclerView.setVisibility(View.GONE);
                activity.loadingLayout.setVisibility(View.VISIBLE);

                activity.loadingLayout.setAlpha(0f);
                activity.loadingLayout.setTranslationY(30f);
                activity.loadingLayout.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();

                activity.updateCountText();
                break;

            case 5:
                // Setup content view
                activity.scrollView.setVisibility(View.GONE);
                activity.loadingLayout.setVisibility(View.GONE);
                activity.contentLayout.setVisibility(View.VISIBLE);

                activity.contentLayout.setAlpha(0f);
                activity.contentLayout.setScaleX(0.8f);
                activity.contentLayout.setScaleY(0.8f);
                activity.contentLayout.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                break;

            default:
                // Load all apps in background
                try {
                    // The list is cleared first, so running the scan again does not add duplicate
                    // entries.
                    activity.allApps.clear();

                    // 1. Add the two default options
                    activity.allApps.add(new GalleryAppItem(
                            "Default (Auto Gallery)",
                            "auto",
                            activity.getDrawable(R.drawable.ic_gallery),
                            "Automatically tries to open gallery apps"
                    ));

                    activity.allApps.add(new GalleryAppItem(
                            "Image Viewer",
                            "image_viewer",
                            activity.getDrawable(R.drawable.ic_gallery),
                            "Open system image viewer"
                    ));

                    // 2. Query launcher activities
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> resolveInfos = activity
                            .getPackageManager()
                            .queryIntentActivities(mainIntent, 0);

                    for (ResolveInfo ri : resolveInfos) {
                        String pkg = ri.activityInfo.packageName;

                        // Skip our own app
                        if (pkg.equals(activity.getPackageName())) continue;

                        try {
                            ApplicationInfo appInfo = activity
                                    .getPackageManager()
                                    .getApplicationInfo(pkg, 0);

                            // Skip system apps unless they look like a gallery/viewer app
                            boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                            // Allow gallery/photo/media apps even if they are system apps
                            boolean isGalleryLike =
                                    GallerySelectActivity.isGalleryLike(pkg) ||
                                            GallerySelectActivity.isLikelyAppMatch(pkg);

                            // - If user-installed → always add
                            // - If system but gallery-like → add
                            // - If system and not gallery-like → skip
                            if (!isSystem || isGalleryLike) {
                                String appName = ri.loadLabel(activity.getPackageManager()).toString();
                                String description = GallerySelectActivity.getAppDescription(pkg, appName);

                                activity.allApps.add(new GalleryAppItem(
                                        appName,
                                        pkg,
                                        ri.loadIcon(activity.getPackageManager()),
                                        description
                                ));
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // Unexpected — package missing, skip it
                        }
                    }

                    // 3. Sort app list but keep Auto + Image Viewer on top
                    if (activity.allApps.size() > 2) {
                        List<GalleryAppItem> appList = new ArrayList<>(
                                activity.allApps.subList(2, activity.allApps.size())
                        );
                        // The app list is copied out before sorting because sorting the subList
                        // view directly would reorder allApps while it is in use.
                        Collections.sort(appList, new AppComparator(6));
                        List<GalleryAppItem> sortedList = new ArrayList<>();
                        sortedList.addAll(activity.allApps.subList(0, 2));
                        sortedList.addAll(appList);
                        activity.allApps.clear();
                        activity.allApps.addAll(sortedList);
                    }

                    // Update UI on main thread
                    activity.mainHandler.post(new DelayedTask(activity, 0));

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure during the scan is reported on the main thread through
                    // ActionRunnable mode 2.
                    activity.mainHandler.post(new ActionRunnable(2, activity, e));
                }
                break;
        }
    }
}
