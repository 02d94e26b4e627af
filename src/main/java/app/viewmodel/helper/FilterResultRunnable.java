package app.viewmodel.helper;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;


import com.renroza.nothing.widgetspro.activities.AppSelectActivity;
import com.renroza.nothing.widgetspro.activities.AppSelectLoadRunnable;
import com.renroza.nothing.widgetspro.activities.CalcSelectActivity;
import com.renroza.nothing.widgetspro.activities.CalcSelectUpdater;
import com.renroza.nothing.widgetspro.activities.CalendarSelectActivity;
import com.renroza.nothing.widgetspro.activities.CalendarTaskRunnable;
import com.renroza.nothing.widgetspro.activities.GallerySelectActivity;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleDuplicate;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleR;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleRounded;
import com.renroza.nothing.widgetspro.activities.TikTokSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherAppSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR;
import com.renroza.nothing.widgetspro.activities.TikTokLoadRunnable;
import com.renroza.nothing.widgetspro.activities.DelayedTask;
import com.renroza.nothing.widgetspro.activities.WeatherAppLoader;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidget;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidgetR;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/** Runs one of several deferred actions, chosen by {@link #type}. */
public final class FilterResultRunnable implements Runnable {
    /**
     * Selects the branch in run(); each value expects target, arg1 and arg2 to hold specific
     * types, and a mismatch fails with ClassCastException only when run() executes.
     */
    public final int type;
    public final Object target;

    public final Object arg1;

    public final Object arg2;

    /**
     * General constructor: the caller picks the type and must pass target and args in the order
     * and types that branch casts them to.
     */
    public FilterResultRunnable(Object target, Object arg1, Object arg2, int type) {
        this.type = type;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }


    @Override
    public final void run() {
        switch (type) {
            // Types 0-8 and the default branch were library internals R8 had merged in here
            // (WorkManager, datatransport, OneSignal, EmojiCompat); nothing in the app builds them
            // and the real libraries keep them.
            case 9:
                AppSelectActivity appSelectActivity = (AppSelectActivity) this.target;
                // Clearing and refilling in place keeps the adapter bound to the same list object
                // before it is notified.
                appSelectActivity.filteredApps.clear();
                appSelectActivity.filteredApps.addAll((ArrayList) this.arg1);
                appSelectActivity.appAdapter.notifyDataSetChanged();
                appSelectActivity.updateResultCount();
                // The variant 2 runnable is posted only when there are no results and the query
                // has non-blank text. A blank query with no results falls through to variant 1. A
                // null query throws.
                if (appSelectActivity.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    appSelectActivity.runOnUiThread(new AppSelectLoadRunnable(appSelectActivity, 2));
                    return;
                } else {
                    appSelectActivity.runOnUiThread(new AppSelectLoadRunnable(appSelectActivity, 1));
                    return;
                }
            case 10:
                CalcSelectActivity calcSelectActivity = (CalcSelectActivity) this.target;
                calcSelectActivity.filteredApps.clear();
                calcSelectActivity.filteredApps.addAll((ArrayList) this.arg1);
                calcSelectActivity.appAdapter.notifyDataSetChanged();
                calcSelectActivity.updateResultCount();
                // Same rule as type 9: no results with a non-blank query selects variant 2.
                if (calcSelectActivity.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    calcSelectActivity.runOnUiThread(new CalcSelectUpdater(calcSelectActivity, 2));
                    return;
                } else {
                    calcSelectActivity.runOnUiThread(new CalcSelectUpdater(calcSelectActivity, 1));
                    return;
                }
            case 11:
                CalendarSelectActivity calendarSelectActivity = (CalendarSelectActivity) this.target;
                calendarSelectActivity.filteredApps.clear();
                calendarSelectActivity.filteredApps.addAll((ArrayList) this.arg1);
                calendarSelectActivity.appAdapter.notifyDataSetChanged();
                calendarSelectActivity.updateResultCount();
                // Same rule as type 9: no results with a non-blank query selects variant 2.
                if (calendarSelectActivity.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    calendarSelectActivity.runOnUiThread(new CalendarTaskRunnable(calendarSelectActivity, 2));
                    return;
                } else {
                    calendarSelectActivity.runOnUiThread(new CalendarTaskRunnable(calendarSelectActivity, 1));
                    return;
                }
            case 12:
                GallerySelectActivity gallerySelectActivity = (GallerySelectActivity) this.target;
                gallerySelectActivity.filteredApps.clear();
                gallerySelectActivity.filteredApps.addAll((ArrayList) this.arg1);
                gallerySelectActivity.adapter.notifyDataSetChanged();
                gallerySelectActivity.updateCountText();
                // Same rule as type 9: no results with a non-blank query selects variant 2.
                if (gallerySelectActivity.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    gallerySelectActivity.runOnUiThread(new DelayedTask(gallerySelectActivity, 2));
                    return;
                } else {
                    gallerySelectActivity.runOnUiThread(new DelayedTask(gallerySelectActivity, 1));
                    return;
                }
            case 13:
                PhotoActivityCircle circleActivity = (PhotoActivityCircle) this.target;
                String circlePhotoPath = (String) this.arg1;
                // A null path means nothing was picked; the photo list and save button stay
                // unchanged.
                if (circlePhotoPath != null) {
                    // Only the first selected photo sets the preview image and shape, because the
                    // check runs before the new path is added.
                    if (circleActivity.selectedPhotos.isEmpty()) {
                        circleActivity.imageView.setImageBitmap((Bitmap) this.arg2);
                        circleActivity.applyShape(circleActivity.shapeType);
                        circleActivity.showPreview();
                    }
                    // The whole list is resubmitted after every addition. Duplicate paths are not
                    // filtered out here.
                    circleActivity.selectedPhotos.add(circlePhotoPath);
                    circleActivity.photoAdapter.submit(circleActivity.selectedPhotos);
                    circleActivity.saveButton.setEnabled(true);
                    return;
                }
                int circleDefault = PhotoActivityCircle.DEFAULT_VALUE;
                return;
            case 14:
                PhotoActivityCircleDuplicate duplicateActivity = (PhotoActivityCircleDuplicate) this.target;
                String duplicatePhotoPath = (String) this.arg1;
                if (duplicatePhotoPath != null) {
                    // Unlike type 13, this variant applies the shape without calling showPreview.
                    if (duplicateActivity.selectedPhotos.isEmpty()) {
                        duplicateActivity.imageView.setImageBitmap((Bitmap) this.arg2);
                        duplicateActivity.applyShape(duplicateActivity.shapeType);
                    }
                    duplicateActivity.selectedPhotos.add(duplicatePhotoPath);
                    duplicateActivity.photoAdapter.submit(duplicateActivity.selectedPhotos);
                    duplicateActivity.saveButton.setEnabled(true);
                    return;
                }
                int duplicateDefault = PhotoActivityCircleDuplicate.DEFAULT_VALUE;
                return;
            case 15:
                PhotoActivityCircleR circleRActivity = (PhotoActivityCircleR) this.target;
                String circleRPhotoPath = (String) this.arg1;
                if (circleRPhotoPath != null) {
                    // Matches type 13, including the showPreview call.
                    if (circleRActivity.selectedPhotos.isEmpty()) {
                        circleRActivity.imageView.setImageBitmap((Bitmap) this.arg2);
                        circleRActivity.applyShape(circleRActivity.shapeType);
                        circleRActivity.showPreview();
                    }
                    circleRActivity.selectedPhotos.add(circleRPhotoPath);
                    circleRActivity.photoAdapter.submit(circleRActivity.selectedPhotos);
                    circleRActivity.saveButton.setEnabled(true);
                    return;
                }
                int circleRDefault = PhotoActivityCircleR.DEFAULT_VALUE;
                return;
            case 16:
                PhotoActivityCircleRounded roundedActivity = (PhotoActivityCircleRounded) this.target;
                String roundedPhotoPath = (String) this.arg1;
                if (roundedPhotoPath != null) {
                    // Matches type 14: the shape is applied but showPreview is not called.
                    if (roundedActivity.selectedPhotos.isEmpty()) {
                        roundedActivity.imageView.setImageBitmap((Bitmap) this.arg2);
                        roundedActivity.applyShape(roundedActivity.shapeType);
                    }
                    roundedActivity.selectedPhotos.add(roundedPhotoPath);
                    roundedActivity.photoAdapter.submit(roundedActivity.selectedPhotos);
                    roundedActivity.saveButton.setEnabled(true);
                    return;
                }
                int roundedDefault = PhotoActivityCircleRounded.DEFAULT_VALUE;
                return;
            case 17:
                TikTokSelectActivity tikTokActivity = (TikTokSelectActivity) this.target;
                tikTokActivity.filteredApps.clear();
                tikTokActivity.filteredApps.addAll((ArrayList) this.arg1);
                tikTokActivity.adapter.notifyDataSetChanged();
                tikTokActivity.updateCountText();
                // Same empty-result rule as type 9, but this runnable uses variant numbers 1 and 0
                // instead of 2 and 1.
                if (tikTokActivity.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    tikTokActivity.runOnUiThread(new TikTokLoadRunnable(tikTokActivity, 1));
                    return;
                } else {
                    tikTokActivity.runOnUiThread(new TikTokLoadRunnable(tikTokActivity, 0));
                    return;
                }
            case 18:
                WeatherAppSelectActivity weatherAppActivity = (WeatherAppSelectActivity) this.target;
                weatherAppActivity.filteredApps.clear();
                weatherAppActivity.filteredApps.addAll((ArrayList) this.arg1);
                weatherAppActivity.appsAdapter.notifyDataSetChanged();
                weatherAppActivity.updateAppCount();
                // Same rule as type 9: no results with a non-blank query selects variant 2.
                if (weatherAppActivity.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    weatherAppActivity.runOnUiThread(new WeatherAppLoader(weatherAppActivity, 2));
                    return;
                } else {
                    weatherAppActivity.runOnUiThread(new WeatherAppLoader(weatherAppActivity, 1));
                    return;
                }
            case 19:
                AppWidgetManager appWidgetManager = (AppWidgetManager) this.arg1;
                Bundle extras = (Bundle) this.arg2;
                int unsetType = WeatherConfigActivity.UNSET_TYPE;
                WeatherConfigActivity configActivity = (WeatherConfigActivity) this.target;
                configActivity.getClass();
                // Any exception from the widget update is logged and swallowed, so a failed
                // delayed update never crashes the caller.
                try {
                    VisibilityWidget.updateWidget(configActivity, appWidgetManager, configActivity.appWidgetId, extras);
                    Log.d("WeatherConfigActivity", "Sent delayed update to visibility widget");
                    return;
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update", e);
                    return;
                }
            case 20:
                AppWidgetManager appWidgetManagerR = (AppWidgetManager) this.arg1;
                Bundle extrasR = (Bundle) this.arg2;
                int defaultWidgetType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                WeatherConfigActivityR configActivityR = (WeatherConfigActivityR) this.target;
                configActivityR.getClass();
                // Same as type 19, but for the R widget and activity. The log tag is shared with
                // type 19.
                try {
                    VisibilityWidgetR.updateWidget(configActivityR, appWidgetManagerR, configActivityR.appWidgetId, extrasR);
                    Log.d("WeatherConfigActivity", "Sent delayed update to visibility widget");
                    return;
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update", e);
                    return;
                }
            // Type 21 was BillingManager's purchase-flow lambda; BillingManager now runs its flow
            // itself and nothing builds this type.
            case 22:
                ThemeCheckerService.notifyWidgetUpdated((ThemeCheckerService) this.target, (String) this.arg1, (String) this.arg2);
                return;
            default:
                return;
        }
    }
}
