package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoCustomR;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomDuplicate;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomRounded;
import com.renroza.nothing.widgetspro.helper.BackgroundPrefs;

import androidx.concurrent.futures.ResolvableFuture;
import app.notification2.QueryTextListener;
import app.notification2.SearchQueryListenerRounded;
import app.search.SearchQueryListener;
import app.icons.SearchTextWatcher;
import app.viewmodel.helper.FilterResultRunnable;

import java.util.ArrayList;

/**
 * One Runnable carrying many unrelated tasks; the action index picks the task and fixes how target
 * and payload are cast. A wrong pairing of index and objects fails with a ClassCastException when
 * run() executes, not when the instance is built.
 */
public final class ActionRunnable implements Runnable {
    public final int action;

    public final Object target;
    public final Object payload;

    /**
     * The first argument is the action index read by run(); the second is the object acted on and
     * the third is that action's input. Neither object is checked here.
     */
    public ActionRunnable(int action, Object target , Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Completes configuration of a PhotoCustomR widget once the image work reported by the payload
     * future has finished. It blocks on get(), so it should not run on the main thread.
     */
    private final  void saveCircleWidgetSettings() {
        // The payload must be the ResolvableFuture the image step completes.
        ResolvableFuture callback = (ResolvableFuture)payload;
        int DEFAULT_VALUE = PhotoActivityCircleR.DEFAULT_VALUE;
        PhotoActivityCircleR circleR = (PhotoActivityCircleR)target;
        Handler handler = circleR.handler;
        // Any exception, including one thrown by get() or by a cast, is logged and ends in the
        // same failure toast as a false result. In that case the activity stays open with no
        // result set.
        try {
            // A false result skips every save below, so a failed image step never leaves prefs or
            // widgets half updated.
            if((boolean) callback.get()) {
                // Image paths are written first, so the update broadcast below finds them when the
                // widget redraws.
                circleR.saveImagePaths(circleR.appWidgetId, circleR.imagePaths);
                // Each key ends in the widget id, so several widgets share one prefs file without
                // clashing. For example, id 42 gives "bwc_42".
                circleR.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putBoolean("bwc_" + circleR.appWidgetId, circleR.blackAndWhite).apply();
                // Every line takes a fresh editor and applies it on its own, so the five values
                // are written as separate asynchronous commits rather than as one.
                circleR.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putBoolean("change_on_unlock_" + circleR.appWidgetId, circleR.changeOnUnlock).apply();
                circleR.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putInt("borderc_" + circleR.appWidgetId, circleR.borderWidth).apply();
                circleR.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putInt("intervalc_" + circleR.appWidgetId, circleR.interval).apply();
                circleR.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putInt("animationc_" + circleR.appWidgetId, circleR.animationType).apply();

                // The shape index is keyed by the provider class name, so circle and square
                // variants of one id keep separate shapes.
                BackgroundPrefs.saveSelectedShapeIndex(circleR,
                        PhotoCustomR.class.getName(),circleR.appWidgetId,circleR.shapeIndex);

                // Surrounding whitespace is cut before saving, so a blank entry is stored as an
                // empty string.
                String text = circleR.textInput.getText().toString().trim();
                PhotoActivityCircleR.saveTextSettings(circleR,circleR.appWidgetId,text,circleR.textColor,circleR.textSize);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(circleR);
                ComponentName widgetComponent = new ComponentName(circleR, PhotoCustomR.class);
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

                // With no placed widgets there is nothing to refresh, so no broadcast is sent.
                if (widgetIds.length > 0) {
                    // An explicit intent to this provider with every one of its ids refreshes all
                    // instances, not only the one being configured, because they may share
                    // settings.
                    Intent updateIntent = new Intent(circleR, PhotoCustomR.class);
                    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                    circleR.sendBroadcast(updateIntent);
                }

                // The configure activity must return RESULT_OK with the widget id, or the host
                // drops the new widget.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, circleR.appWidgetId);
                circleR.setResult(Activity.RESULT_OK, resultValue);
                circleR.finish();
                return;
            }
            // A false result leaves the activity open and shows the failure message on the main
            // thread through the handler.
            handler.post(new ErrorToastRunnable(circleR, 0));
            return;
        } catch(Exception e) {
            Log.e("PhotoActivityCircle", "Error processing images", e);
            handler.post(new ErrorToastRunnable(circleR, 0));
            return;
        }
    }

    /**
     * Rounded-widget version of the circle save. It stores no shape index, and its failure path
     * posts PhotoFailureToast with mode 1 instead of ErrorToastRunnable.
     */
    private final  void saveRoundedWidgetSettings() {
        ResolvableFuture callback = (ResolvableFuture)payload;
        int DEFAULT_VALUE = PhotoActivityCircleRounded.DEFAULT_VALUE;
        PhotoActivityCircleRounded circleRounded = (PhotoActivityCircleRounded)target;
        Handler handler = circleRounded.handler;
        try {
            // A false result keeps every setting unsaved and leaves the activity open.
            if((boolean) callback.get()) {
                circleRounded.saveImagePaths(circleRounded.appWidgetId, circleRounded.imagePaths);

                circleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putBoolean("bwc_" + circleRounded.appWidgetId, circleRounded.blackAndWhite).apply();
                circleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putBoolean("change_on_unlock_" + circleRounded.appWidgetId, circleRounded.changeOnUnlock).apply();
                circleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putInt("borderc_" + circleRounded.appWidgetId, circleRounded.borderWidth).apply();
                circleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putInt("intervalc_" + circleRounded.appWidgetId, circleRounded.interval).apply();
                circleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .edit().putInt("animationc_" + circleRounded.appWidgetId, circleRounded.animationType).apply();


                String text = circleRounded.textInput.getText().toString().trim();
                PhotoActivityCircleRounded.saveTextSettings(circleRounded, circleRounded.appWidgetId, text,circleRounded.textColor,circleRounded.textSize);

                AppWidgetManager appWidgetManager = AppWidgetManager
                        .getInstance(circleRounded);
                ComponentName widgetComponent = new ComponentName(circleRounded, PhotoCustomRounded.class);
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

                // Only placed PhotoCustomRounded instances are refreshed.
                if (widgetIds.length > 0) {
                    Intent updateIntent = new Intent(circleRounded, PhotoCustomRounded.class);
                    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                    circleRounded.sendBroadcast(updateIntent);
                }
                // Without RESULT_OK and the id, the launcher treats the configuration as
                // cancelled.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, circleRounded.appWidgetId);
                circleRounded.setResult(Activity.RESULT_OK, resultValue);
                circleRounded.finish();
                return;
            }
            // Mode 1 here is the failure of the whole save, not of a single cropped image; case 21
            // uses mode 0 for that.
            handler.post(new PhotoFailureToast(circleRounded, 1));
            return;
        } catch(Exception e) {
            Log.e("PhotoActivityCircleRounded", "Error processing images", e);
            handler.post(new PhotoFailureToast(circleRounded, 1));
            return;
        }
    }

    /**
     * Runs off the main thread, filters allApps by the query, and hands the result to the main
     * handler. Mode 17 tells FilterResultRunnable how to show it.
     */
    private final  void filterTikTokApps() {
        int DEFAULT_VALUE = TikTokSelectActivity.DEFAULT_VALUE;

        TikTokSelectActivity tikTokSelectActivity = (TikTokSelectActivity)target;
        // A new list is built on each call, so the UI never receives allApps itself.
        ArrayList filteredApps = new ArrayList();
        String query = (String)payload;
        // A null or blank query matches every app.
        if(query != null && !query.trim().isEmpty()) {
            // Matching is case-insensitive because the query is lowercased and compared against
            // fields that are already lowercased. The fields are plain substrings, so "tok"
            // matches a label of "tiktok".
            String lowercaseQuery = query.toLowerCase().trim();

            ArrayList allApps = tikTokSelectActivity.allApps;
            int size = allApps.size();
            for(int index = 0; index < size; index++) {
                AppInfo appInfo = (AppInfo)allApps.get(index);
                if(appInfo.lowerLabel.contains(lowercaseQuery)
                        || appInfo.lowerPackageName.contains(lowercaseQuery)
                        || appInfo.lowerClassName.contains(lowercaseQuery)) {
                    filteredApps.add(appInfo);
                }
            }
        } else {
            filteredApps.addAll(tikTokSelectActivity.allApps);
        }

        Handler mainHandler = tikTokSelectActivity.mainHandler;

        Runnable displayAppsRunnable = new FilterResultRunnable(
                tikTokSelectActivity, filteredApps, query,17);

        mainHandler.post(displayAppsRunnable);
    }

    /**
     * Text-watcher callback; it passes the text to the activity the watcher holds, which starts
     * the filtering.
     */
    private final  void onTikTokSearchTextChanged() {
        SearchTextWatcher searchTextWatcher = (SearchTextWatcher)target;
        // The payload must be non-null, since toString() is called on it directly.
        String query = ((CharSequence)payload).toString();
        int DEFAULT_VALUE = TikTokSelectActivity.DEFAULT_VALUE;
        TikTokSelectActivity tikTokSelectActivity = (TikTokSelectActivity)searchTextWatcher.target;
        tikTokSelectActivity.queryApps(query);
    }

    /**
     * Same filter as for TikTok, but over WeatherAppItem title, package and description, and handed to
     * the UI as mode 18.
     */
    private final  void filterWeatherApps() {

        int DEFAULT_INDEX = WeatherAppSelectActivity.DEFAULT_INDEX;
        WeatherAppSelectActivity selectActivity = (WeatherAppSelectActivity)target;
        ArrayList filteredApps = new ArrayList();

        String query = (String)payload;
        // A null or blank query returns every option unfiltered.
        if(query != null && !query.trim().isEmpty()) {
            String searchText = query.toLowerCase().trim();

            ArrayList allApps = selectActivity.allApps;
            int size = allApps.size();
            for(int index = 0; index < size; index++) {
                WeatherAppItem appOption = (WeatherAppItem)allApps.get(index);
                boolean hasOption = appOption.titleLower.contains(searchText)
                        || appOption.packageNameLower.contains(searchText)
                        || appOption.descriptionLower.contains(searchText);

                if(hasOption) {
                    filteredApps.add(appOption);
                }
            }
        } else {
            filteredApps.addAll(selectActivity.allApps);
        }

        Handler mainHandler = selectActivity.mainHandler;

        Runnable displayAppsRunnable = new FilterResultRunnable(
                selectActivity,filteredApps,query,18);

        mainHandler.post(displayAppsRunnable);
    }

    /**
     * Shows the load error and then runs WeatherAppLoader mode 1 on the UI thread. The toast is
     * made on the calling thread, so this must already be a looper thread.
     */
    private final  void showWeatherAppsLoadError() {

        int DEFAULT_INDEX = WeatherAppSelectActivity.DEFAULT_INDEX;
        WeatherAppSelectActivity activity = (WeatherAppSelectActivity)target;
        // The message can read "Error loading apps: null" when the exception has no message.
        Toast.makeText(activity,
                "Error loading apps: " + ((Exception)payload).getMessage(), Toast.LENGTH_SHORT)
                .show();
        activity.runOnUiThread(new WeatherAppLoader(activity,1));

    }

    /**
     * Text-watcher callback that forwards typed text to background filtering in the weather
     * activity.
     */
    private final  void onWeatherSearchTextChanged() {

        SearchTextWatcher searchTextWatcher = (SearchTextWatcher)target;
        String query = ((CharSequence)payload).toString();
        int DEFAULT_INDEX = WeatherAppSelectActivity.DEFAULT_INDEX;
        WeatherAppSelectActivity selectActivity =
                (WeatherAppSelectActivity)searchTextWatcher.target;
        selectActivity.filterAppsInBackground(query);

    }

    // Runs the task chosen by the action index passed to the constructor.
    @Override
    public final void run() {
        // Each branch casts target and payload to the types its action needs; see the
        // constructor for the pairing.
        switch (action) {
            // Contacts are loaded: the adapter is attached only while the activity is not
            // finishing, so a late result never touches a closing screen.
            case 0:
                int MODE_DEFAULT = ContactPhotoActivity5.MODE_DEFAULT;
                ContactPhotoActivity5 photoActivity5 = (ContactPhotoActivity5)target;
                if(!photoActivity5.isFinishing()) {
                    ArrayList contacts = (ArrayList) payload;
                    photoActivity5.adapter = new ContactPhotoAdapter(photoActivity5, contacts);
                    photoActivity5.recyclerView.setAdapter(photoActivity5.adapter);
                    ((SearchView) photoActivity5.findViewById(R.id.search_view)).
                            setOnQueryTextListener(
                                    new QueryTextListener(22,photoActivity5));
                }

                break;
            // Same as case 0, for ContactSelectionActivity with listener mode 17.
            case 1:
                int MODE_DEFAULT1 = ContactSelectionActivity.MODE_DEFAULT;
                ContactSelectionActivity selectionActivity = (ContactSelectionActivity)target;
                if(!selectionActivity.isFinishing()) {
                    ArrayList contacts1 = (ArrayList) payload;
                    selectionActivity.adapter = new ContactPhotoAdapter(selectionActivity, contacts1);
                    selectionActivity.recyclerView.setAdapter(selectionActivity.adapter);
                    ((SearchView) selectionActivity.findViewById(R.id.search_view)).
                            setOnQueryTextListener(
                                    new SearchQueryListener(17,selectionActivity));
                }

                break;
            // Gallery app load failed: show the error, then run DelayedTask mode 1 on the UI
            // thread.
            case 2:
                int FILTER_MODE_ALL = GallerySelectActivity.FILTER_MODE_ALL;
                GallerySelectActivity selectActivity = (GallerySelectActivity)target;
                Toast.makeText(selectActivity, "Error loading gallery apps: " +
                        ((Exception) payload).getMessage(), Toast.LENGTH_SHORT).show();
                selectActivity.runOnUiThread(new DelayedTask(selectActivity,1));
                break;
            // Gallery app filter. A blank query keeps every app, and the result goes to the main
            // handler as mode 12.
            case 3: {
                int FILTER_MODE_ALL1 = GallerySelectActivity.FILTER_MODE_ALL;
                GallerySelectActivity selectActivity1 = (GallerySelectActivity)target;
                ArrayList filteredApps = new ArrayList();
                String query = (String)payload;
                if(query != null && !query.trim().isEmpty()) {
                    String lowercaseQuery = query.toLowerCase().trim();

                    ArrayList allApps = selectActivity1.allApps;
                    int size = allApps.size();
                    for(int index = 0; index < size; index++) {
                        GalleryAppItem appOption = (GalleryAppItem)allApps.get(index);
                        if(appOption.lowerLabel.contains(lowercaseQuery)
                                || appOption.lowerPackageName.contains(lowercaseQuery)
                                || appOption.lowerDescription.contains(lowercaseQuery)) {
                            filteredApps.add(appOption);
                        }
                    }
                } else {
                    filteredApps.addAll(selectActivity1.allApps);
                }

                Handler mainHandler = selectActivity1.mainHandler;

                Runnable displayAppsRunnable = new FilterResultRunnable(
                        selectActivity1,filteredApps,query,12);

                mainHandler.post(displayAppsRunnable);
                // This returns rather than breaks; that is the same here, since nothing follows
                // the switch.
                return;
            }
            // Gallery search text is passed straight to filterApps on the watcher's target
            // activity.
            case 4:
                SearchTextWatcher searchTextWatcher = (SearchTextWatcher)target;

                String query1 = ((CharSequence)payload).toString();
                int FILTER_MODE_ALL3 = GallerySelectActivity.FILTER_MODE_ALL;
                ((GallerySelectActivity)searchTextWatcher.target).
                        filterApps(query1);
                break;
            // Same contact-list setup as case 0, for MassageSelectAvtivity with
            // SearchQueryListenerRounded mode 19.
            case 5:
                int DEFAULT_VALUE = MassageSelectAvtivity.DEFAULT_VALUE;
                MassageSelectAvtivity massageActivity = (MassageSelectAvtivity)target;
                if(!massageActivity.isFinishing()) {
                    ArrayList contacts2 = (ArrayList) payload;
                    massageActivity.adapter = new ContactPhotoAdapter(massageActivity, contacts2);
                    massageActivity.recyclerView.setAdapter(massageActivity.adapter);
                    ((SearchView) massageActivity.findViewById(R.id.search_view)).
                            setOnQueryTextListener(
                                    new SearchQueryListenerRounded(19,massageActivity));
                }

                break;

            // Cases 6 to 13 share one launch flow and differ only in the card and host types. A
            // given package is checked first for being installed and enabled, and a null package
            // falls back to any music app.
            case 6: {
                TodoAdapter adapter = (TodoAdapter)target;
                CardItemA cardItem = (CardItemA)payload;

                String packageName = cardItem.packageName;

                int DEFAULT_VALUE1 = MusicBar2ConfigActivityR.DEFAULT_VALUE;
                MusicBar2ConfigActivityR activityR2 = (MusicBar2ConfigActivityR) adapter.host;
                PackageManager pm = activityR2.getPackageManager();
                Intent intent;
                // Checking getApplicationInfo first gives a distinct message for a missing or a
                // disabled app, which a plain null launch intent could not.
                if(packageName != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                        if(!appInfo.enabled) {

                            Toast.makeText(activityR2, "The selected music app is disabled and " +
                                            "cannot be launched.", Toast.LENGTH_LONG).show();
                            // Inside the switch this break ends the whole case, so nothing is
                            // launched.
                            break;
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        Toast.makeText(activityR2, "The selected music app is not installed.",
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    // This can still be null when the package has no launcher activity; that is
                    // handled below.
                    intent = pm.getLaunchIntentForPackage(packageName);
                } else {
                    // Without a package, a main selector for the music category lets the system
                    // pick any music player.
                    intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_MUSIC");
                }

                if(intent != null) {
                    // NEW_TASK is set so the music app opens in its own task. setFlags replaces
                    // any flags the intent already carried.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityR2.startActivity(intent);
                } else {
                    Toast.makeText(activityR2,
                            "No activity found to handle the selected music app.",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }

            // Same launch flow as case 6, with CardItemB hosted by MusicDiskConfigActivity.
            case 7: {
                TodoAdapter adapter = (TodoAdapter)target;
                CardItemB cardItemB = (CardItemB)payload;
                String packageName = cardItemB.packageName;

                int DEFAULT_VALUE1 = MusicDiskConfigActivity.DEFAULT_VALUE;
                MusicDiskConfigActivity diskConfigActivity = (MusicDiskConfigActivity) adapter
                        .host;
                PackageManager pm = diskConfigActivity.getPackageManager();
                Intent intent;
                if(packageName != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                        if(!appInfo.enabled) {

                            Toast.makeText(diskConfigActivity, "The selected music app is " +
                                    "disabled and " +
                                            "cannot be launched.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        Toast.makeText(diskConfigActivity, "The selected music app is not " +
                                        "installed.",
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    intent = pm.getLaunchIntentForPackage(packageName);
                } else {
                    intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_MUSIC");
                }

                if(intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    diskConfigActivity.startActivity(intent);
                } else {
                    Toast.makeText(diskConfigActivity,
                            "No activity found to handle the selected music app.",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }

            // Same launch flow as case 6, with CardItemC hosted by MusicDiskConfigActivityR.
            case 8: {
                TodoAdapter adapter = (TodoAdapter)target;
                CardItemC cardItemC = (CardItemC)payload;
                String packageName = cardItemC.packageName;

                int DEFAULT_VALUE2 = MusicDiskConfigActivityR.DEFAULT_RESULT;
                MusicDiskConfigActivityR activityR = (MusicDiskConfigActivityR) adapter.host;
                PackageManager pm = activityR.getPackageManager();
                Intent intent;
                if(packageName != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                        if(!appInfo.enabled) {

                            Toast.makeText(activityR, "The selected music app is disabled and " +
                                            "cannot be launched.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        Toast.makeText(activityR, "The selected music app is not installed.",
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    intent = pm.getLaunchIntentForPackage(packageName);
                } else {
                    intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_MUSIC");
                }

                if(intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityR.startActivity(intent);
                } else {
                    Toast.makeText(activityR,
                            "No activity found to handle the selected music app.",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }


            // Same launch flow as case 6, with CardItemD hosted by MusicSimpleConfigActivity.
            case 9: {
                TodoAdapter adapter = (TodoAdapter)target;
                CardItemD cardItemD = (CardItemD) payload;
                String packageName = cardItemD.packageName;

                int DEFAULT_VALUE3 = MusicSimpleConfigActivity.DEFAULT_RESULT;
                MusicSimpleConfigActivity activity = (MusicSimpleConfigActivity) adapter.host;
                PackageManager pm = activity.getPackageManager();
                Intent intent;
                if(packageName != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                        if(!appInfo.enabled) {

                            Toast.makeText(activity, "The selected music app is disabled and " +
                                            "cannot be launched.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        Toast.makeText(activity, "The selected music app is not installed.",
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    intent = pm.getLaunchIntentForPackage(packageName);
                } else {
                    intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_MUSIC");
                }

                if(intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity,
                            "No activity found to handle the selected music app.",
                            Toast.LENGTH_LONG).show();
                    break;
                }

                break;
            }

            // Same launch flow as case 6, with CardItemE hosted by MusicSimpleConfigActivityR.
            case 10: {
                TodoAdapter adapter = (TodoAdapter)target;
                CardItemE cardItemE = (CardItemE)payload;
                String packageName = cardItemE.packageName;
                int DEFAULT_VALUE4 = MusicSimpleConfigActivityR.DEFAULT_RESULT;
                MusicSimpleConfigActivityR activityR1 = (MusicSimpleConfigActivityR) adapter.host;
                PackageManager pm = activityR1.getPackageManager();
                Intent intent;
                if(packageName != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                        if(!appInfo.enabled) {

                            Toast.makeText(activityR1, "The selected music app is disabled and " +
                                            "cannot be launched.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        Toast.makeText(activityR1, "The selected music app is not installed.",
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    intent = pm.getLaunchIntentForPackage(packageName);
                } else {
                    intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_MUSIC");
                }

                if(intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityR1.startActivity(intent);
                } else {
                    Toast.makeText(activityR1,
                            "No activity found to handle the selected music app.",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }

            // Same launch flow as case 6, with CardItemF hosted by MusicSmallConfigActivity.
            case 11: {
                TodoAdapter adapter = (TodoAdapter)target;
                CardItemF cardItemF = (CardItemF)payload;

                String packageName = cardItemF.packageName;
                int DEFAULT_VALUE5 = MusicSmallConfigActivity.DEFAULT_RESULT;
                MusicSmallConfigActivity activity1 = (MusicSmallConfigActivity) adapter.host;
                PackageManager pm = activity1.getPackageManager();
                Intent intent;
                if(packageName != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                        if(!appInfo.enabled) {

                            Toast.makeText(activity1, "The selected music app is disabled and " +
                                            "cannot be launched.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        Toast.makeText(activity1, "The selected music app is not installed.",
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    intent = pm.getLaunchIntentForPackage(packageName);
                } else {
                    intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_MUSIC");
                }

                if(intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity1.startActivity(intent);
                } else {
                    Toast.makeText(activity1,
                            "No activity found to handle the selected music app.",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }

            // Same launch flow as case 6, with CardItemG hosted by MusicSmallConfigActivityR.
            case 12: {
                TodoAdapter adapter = (TodoAdapter)target;
                CardItemG cardItemG = (CardItemG)payload;


                String packageName = cardItemG.packageName;
                int DEFAULT_VALUE6 = MusicSmallConfigActivityR.DEFAULT_RESULT;
                MusicSmallConfigActivityR activityR3 = (MusicSmallConfigActivityR) adapter.host;
                PackageManager pm = activityR3.getPackageManager();
                Intent intent;
                if(packageName != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                        if(!appInfo.enabled) {

                            Toast.makeText(activityR3, "The selected music app is disabled and " +
                                            "cannot be launched.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        Toast.makeText(activityR3, "The selected music app is not installed.",
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    intent = pm.getLaunchIntentForPackage(packageName);
                } else {
                    intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_MUSIC");
                }

                if(intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityR3.startActivity(intent);
                } else {
                    Toast.makeText(activityR3,
                            "No activity found to handle the selected music app.",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }


            // Same launch flow as case 6, with CardItemH hosted by MusicWidgetConfigActivity.
            case 13: {
                TodoAdapter adapter = (TodoAdapter)target;
                CardItemH cardItemH = (CardItemH)payload;

                String packageName = cardItemH.packageName; int DEFAULT_VALUE8 = MusicWidgetConfigActivity.DEFAULT_RESULT;
                MusicWidgetConfigActivity activity2 = (MusicWidgetConfigActivity) adapter.host;
                PackageManager pm = activity2.getPackageManager();
                Intent intent;
                if(packageName != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName,0);
                        if(!appInfo.enabled) {

                            Toast.makeText(activity2, "The selected music app is disabled and " +
                                            "cannot be launched.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        Toast.makeText(activity2, "The selected music app is not installed.",
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    intent = pm.getLaunchIntentForPackage(packageName);
                } else {
                    intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_MUSIC");
                }

                if(intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity2.startActivity(intent);
                } else {
                    Toast.makeText(activity2,
                            "No activity found to handle the selected music app.",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }

            // Save for the PhotoCustom circle widget, written inline; it follows the same rules as
            // saveCircleWidgetSettings, with CirclePhotoUiRunnable mode 0 on failure.
            case 14: {
                ResolvableFuture callback = (ResolvableFuture)payload;
                int DEFAULT_VALUE9 = PhotoActivityCircle.DEFAULT_VALUE;
                PhotoActivityCircle circle = (PhotoActivityCircle)target;
                Handler handler = circle.handler;
                try {
                    if((boolean) callback.get()) {
                        circle.saveImagePaths(circle.appWidgetId, circle.imagePaths);
                        circle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putBoolean("bwc_" + circle.appWidgetId, circle.blackAndWhite).apply();
                        circle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putBoolean("change_on_unlock_" + circle.appWidgetId, circle.changeOnUnlock).apply();
                        circle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putInt("borderc_" + circle.appWidgetId, circle.borderWidth).apply();
                        circle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putInt("intervalc_" + circle.appWidgetId, circle.interval).apply();
                        circle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putInt("animationc_" + circle.appWidgetId, circle.animationType).apply();

                        BackgroundPrefs.saveSelectedShapeIndex(circle,
                                PhotoCustom.class.getName(),circle.appWidgetId,circle.shapeIndex);

                        String text = circle.textInput.getText().toString().trim();
                        PhotoActivityCircle.saveTextSettings(circle,circle.appWidgetId,text,circle.textColor,circle.textSize);

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(circle);
                        ComponentName widgetComponent = new ComponentName(circle, PhotoCustom.class);
                        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

                        if (widgetIds.length > 0) {
                            Intent updateIntent = new Intent(circle, PhotoCustom.class);
                            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                            circle.sendBroadcast(updateIntent);
                        }

                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, circle.appWidgetId);
                        circle.setResult(Activity.RESULT_OK, resultValue);
                        circle.finish();
                    } else {
                        handler.post(new CirclePhotoUiRunnable(circle, 0));
                    }
                } catch(Exception e) {
                    Log.e("PhotoActivityCircle", "Error processing images", e);
                    handler.post(new CirclePhotoUiRunnable(circle, 0));
                }
                break;
            }

            // Cropped image handling: decode the bitmap from the Uri, write it to a file, and post
            // the path and bitmap to the UI as mode 13. The decode and the file write belong off
            // the main thread.
            case 15:  {
                Uri sourceUri = (Uri)payload;
                PhotoActivityCircle circle = (PhotoActivityCircle)target;
                Handler handler = circle.handler;
                try {
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(circle.
                            getContentResolver(), sourceUri);
                    // The millisecond timestamp gives each temp file its own name, such as
                    // "temp_1700000000000", unless two saves land in the same millisecond.
                    String imagePath = circle.saveBitmap(originalBitmap, "temp_" + System.currentTimeMillis());
                    Runnable resultRunnable = new FilterResultRunnable(
                            circle,imagePath,originalBitmap,13);
                    handler.post(resultRunnable);
                } catch(Exception e) {  Log.e("PhotoActivityCircle", "Error processing cropped image",e);
                    // Mode 1 marks a cropped-image failure, as distinct from mode 0 for a failed
                    // save.
                    handler.post(new CirclePhotoUiRunnable(circle, 1));
                    }


                break;
            }
            // Save for the duplicate widget. It stores a border-enabled boolean under
            // "borderc_enabled_" in place of a border width, and no shape index.
            case 16: {
                ResolvableFuture callback = (ResolvableFuture)payload;
                int DEFAULT_VALUE10 = PhotoActivityCircleDuplicate.DEFAULT_VALUE;
                PhotoActivityCircleDuplicate duplicate = (PhotoActivityCircleDuplicate)target;
                Handler handler = duplicate.handler;
                try {
                    if((boolean) callback.get()) {
                        duplicate.saveImagePaths(duplicate.appWidgetId, duplicate.imagePaths);
                        duplicate.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putBoolean("bwc_" + duplicate.appWidgetId, duplicate.blackAndWhite).apply();
                        duplicate.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putBoolean("change_on_unlock_" + duplicate.appWidgetId, duplicate.changeOnUnlock).apply();
                        duplicate.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putBoolean("borderc_enabled_" + duplicate.appWidgetId, duplicate.borderEnabled).apply();
                        duplicate.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putInt("intervalc_" + duplicate.appWidgetId, duplicate.interval).apply();
                        duplicate.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit().putInt("animationc_" + duplicate.appWidgetId, duplicate.animationType).apply();

                        String text = duplicate.textInput.getText().toString().trim();
                        PhotoActivityCircleDuplicate.saveTextSettings(duplicate, duplicate.appWidgetId, text,duplicate.textColor,duplicate.textSize);

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(duplicate);
                        ComponentName widgetComponent = new ComponentName(duplicate, PhotoCustomDuplicate.class);
                        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

                        if (widgetIds.length > 0) {
                            Intent updateIntent = new Intent(duplicate, PhotoCustomDuplicate.class);
                            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                            duplicate.sendBroadcast(updateIntent);
                        }

                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, duplicate.appWidgetId);
                        duplicate.setResult(Activity.RESULT_OK, resultValue);
                        duplicate.finish();
                    } else {
                        handler.post(new ImageSaveFailureRunnable(duplicate, 0));
                    }
                } catch(Exception e) {
                    Log.e("PhotoActivityCircleDuplicate", "Error processing images", e);
                    handler.post(new ImageSaveFailureRunnable(duplicate, 0));
                }
                break;
            }

            // Cropped image for the duplicate activity, handed to the UI as mode 14.
            case 17:  {
                Uri sourceUri = (Uri)payload;
                PhotoActivityCircleDuplicate activityDuplicate = (PhotoActivityCircleDuplicate)target;
                Handler handler = activityDuplicate.handler;
                try {
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(activityDuplicate
                            .getContentResolver(), sourceUri);
                    String imagePath = activityDuplicate.saveBitmap(originalBitmap, "temp_" +System.currentTimeMillis());
                    Runnable resultRunnable = new FilterResultRunnable(
                            activityDuplicate,imagePath,originalBitmap,14);
                    handler.post(resultRunnable);
                }
                catch(Exception e) {  Log.e("PhotoActivityCircleDuplicate", "Error processing cropped image",e);
                    handler.post(new ImageSaveFailureRunnable(activityDuplicate, 1));
                    }

                break;
            }

            case 18:
                saveCircleWidgetSettings(); break;
            // Cropped image for PhotoActivityCircleR, handed to the UI as mode 15; on failure it
            // posts ErrorToastRunnable mode 1.
            case 19:  {
                Uri sourceUri = (Uri)payload;
                PhotoActivityCircleR activityR = (PhotoActivityCircleR)target;
                Handler handler = activityR.handler;
                try {
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(activityR.
                            getContentResolver(), sourceUri);
                    String imagePath = activityR.saveBitmap(originalBitmap, "temp_" + System.currentTimeMillis());
                    Runnable resultRunnable = new FilterResultRunnable(
                            activityR,imagePath,originalBitmap,15);
                    handler.post(resultRunnable);
                } catch(Exception e) {  Log.e("PhotoActivityCircle", "Error processing cropped image",e);
                    handler.post(new ErrorToastRunnable(activityR, 1));
                    }

                break;
            }

            case 20:
                saveRoundedWidgetSettings(); break;

            // Cropped image for the rounded activity, handed to the UI as mode 16; on failure it
            // posts PhotoFailureToast mode 0.
            case 21: {
                Uri sourceUri = (Uri)payload;
                PhotoActivityCircleRounded circleRounded = (PhotoActivityCircleRounded)target;
                Handler handler = circleRounded.handler;
                try {
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(circleRounded
                            .getContentResolver(), sourceUri);
                    String imagePath = circleRounded.saveBitmap(originalBitmap, "temp_" +System.currentTimeMillis());
                    Runnable resultRunnable = new FilterResultRunnable(circleRounded, imagePath,
                            originalBitmap,16);
                    handler.post(resultRunnable);
                }catch(Exception e)
                { Log.e("PhotoActivityCircleRounded", "Error processing cropped image",e);
                    handler.post(new PhotoFailureToast(circleRounded, 0));
                }

                break;
            }

            // Shows the decoded preview. Save stays disabled when the bitmap is null, since only a
            // non-null bitmap enables it.
            case 22: {
                PhotoActivitySquare photoActivitySquare = (PhotoActivitySquare)target;
                Bitmap bitmap = (Bitmap)payload;
                if(bitmap != null) {
                    photoActivitySquare.previewImage.setImageBitmap(bitmap);
                    photoActivitySquare.saveButton.setEnabled(true);
                } else {
                    int defaultFlag = PhotoActivitySquare.defaultFlag;

                    return;
                }

                return;
            }

            // TikTok app load failed: show the error, then run TikTokLoadRunnable mode 0 on the UI
            // thread.
            case 23:
                int DEFAULT_VALUE7 = TikTokSelectActivity.DEFAULT_VALUE;
                TikTokSelectActivity tikTokActivity = (TikTokSelectActivity)target;
                Toast.makeText(tikTokActivity, "Error loading apps: " + ((Exception)payload).
                        getMessage(), Toast.LENGTH_SHORT).show();
                tikTokActivity.runOnUiThread(new TikTokLoadRunnable(tikTokActivity, 0));
                break;
            case 24:
                filterTikTokApps(); break;

            case 25:
                onTikTokSearchTextChanged(); break;

            case 26:
                filterWeatherApps(); break;

            case 27:
                showWeatherAppsLoadError(); break;

            case 28:
                onWeatherSearchTextChanged(); break;

            // Any index above 28 is treated as the result of a weather location lookup. The
            // spinner is always hidden, and a null location only shows a toast.
            default:
                WeatherConfigActivity configActivity = (WeatherConfigActivity)target;
                configActivity.loadingIndicator.setVisibility(View.GONE);
                String location = (String)payload;
                if(location != null) {
                    configActivity.locationInput.setText(location);
                } else {
                    Toast.makeText(configActivity, "Could not determine your location", Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }
}
