package com.renroza.nothing.widgetspro.componants.folder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRoundedWave;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder widget that shows up to eight selected apps as circular icons plus a ninth slot that
 * opens the app picker. Per-widget app lists and icon pack choices live in
 * "FolderRoundedWavePrefs", keyed by widget id.
 */
public class FolderRoundedWave extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started on every update so it is running once a widget
        // exists.
        ServiceHelper.startServiceIfNotStarted(context, FolderRoundedWave.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("OPEN_APP".equals(intent.getAction())) {
            // EXTRA_APPWIDGET_ID is the string "appWidgetId", so this reads the extra that
            // updateWidget puts.
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            int position = intent.getIntExtra("APP_POSITION", 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList<String> selectedPackages = loadSelectedApps(context, appWidgetId);
                // The stored list can be shorter than the nine slots, so a tap on an empty slot
                // does nothing.
                if (position < selectedPackages.size()) {
                    String packageName = selectedPackages.get(position);

                    PackageManager pm = context.getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        // Starting an activity from a receiver context requires NEW_TASK.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole RemoteViews for one widget: layout choice, nine icon slots with click
     * targets, size-dependent dimensions, then the picker slot. newOptions may be null, in which
     * case sizes are left as the layout defines them.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int widgetMinHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);

        int widgetMaxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // Without the unlock flag, the upgrade layout is shown, but the loops below still run
        // against it.
        if (!preferences.getBoolean("FolderRoundedWave", false)) {
            views = new RemoteViews(context.getPackageName() , R.layout.widget_upgrade);
            String marketViewAction = "market://details?id=";
            Intent marketViewIntent = new Intent(Intent.ACTION_VIEW);
            marketViewIntent.setData(Uri.parse(marketViewAction + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.upgrade_button, PendingIntent.getActivity(context, 0, marketViewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (preferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_folder_rounded_wave_12app);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_folder_rounded_wave_11app);
        }
        ArrayList<String> selectedPackages = loadSelectedApps(context, appWidgetId);

        SharedPreferences widgetPrefs = context.getSharedPreferences("FolderRoundedWavePrefs", Context.MODE_PRIVATE);
        String selectedIconPack = widgetPrefs.getString("icon_pack_" + appWidgetId, "default");

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);

        Log.d("FolderRoundedWave", "Widget " + appWidgetId + " using icon pack: " + selectedIconPack);

        for (int i = 0; i < 9; i++) {
            String appIdName = "app_icon_" + (i + 1);
            int appIconImageId = context.getResources().getIdentifier(appIdName, "id", context.getPackageName());

            // A slot gets an icon only if a package is stored for it and that package still has a
            // launcher activity. Otherwise the slot is cleared to transparent so a stale bitmap
            // does not linger.
            if (i < selectedPackages.size() && i < allApps.size()) {
                String targetPackageName = selectedPackages.get(i);
                ResolveInfo appInfo = allApps.stream()
                        .filter(app -> app.activityInfo.packageName.equals(targetPackageName))
                        .findFirst().orElse(null);

                if (appInfo != null) {
                    Drawable icon = null;

                    // The icon pack comes first. Any failure or miss falls back to the system
                    // icon.
                    if (selectedIconPack != null && !selectedIconPack.equals("default")) {
                        try {
                            icon = loadIconFromPack(context, appInfo, selectedIconPack);
                        } catch (Exception e) {
                            Log.e("FolderRoundedWave", "Error loading icon from pack " + selectedIconPack +
                                    " for " + appInfo.activityInfo.packageName + ", using default", e);
                            icon = null;
                        }
                    }

                    if (icon == null) {
                        icon = appInfo.loadIcon(context.getPackageManager());
                    }

                    Bitmap bitmap = null;
                    if (icon != null) {
                        if (icon instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                            bitmap = bitmapDrawable.getBitmap();
                        } else if (icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                            // Non-bitmap drawables such as adaptive or vector icons are rasterised
                            // at their intrinsic size so they can be clipped below.
                            bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            icon.draw(canvas);
                        }
                    }

                    if (bitmap != null) {
                        // Clip the icon to a circle
                        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        Bitmap clipped = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
                        Canvas clipCanvas = new Canvas(clipped);
                        Paint paint = new Paint();
                        Rect rect = new Rect(0, 0, min, min);
                        paint.setAntiAlias(true);
                        clipCanvas.drawARGB(0, 0, 0, 0);
                        paint.setColor(0xff424242);
                        float r = min / 2f;
                        clipCanvas.drawCircle(r, r, r, paint);
                        // With SRC_IN, only source pixels that fall inside the circle just drawn
                        // are kept. The circle must be drawn first, or nothing survives.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        clipCanvas.drawBitmap(bitmap, rect, rect, paint);
                        views.setImageViewBitmap(appIconImageId, clipped);
                    } else {
                        views.setImageViewResource(appIconImageId, android.R.color.transparent);
                    }
                } else {
                    views.setImageViewResource(appIconImageId, android.R.color.transparent);
                }
            } else {
                views.setImageViewResource(appIconImageId, android.R.color.transparent);
            }

            Intent appIntent = new Intent(context, FolderRoundedWave.class);
            appIntent.setAction("OPEN_APP");
            // OPEN_APP broadcasts carry the widget id and slot index. onReceive reads them back to
            // find which package to launch.
            appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            appIntent.putExtra("APP_POSITION", i);

            // The request code must differ per widget and per slot, or the system would merge
            // these PendingIntents and every icon would launch the same position. For widget 7,
            // slot 3 it is 73. This stays distinct for slots 0–8 because i never reaches 10.
            PendingIntent appPendingIntent = PendingIntent.getBroadcast(context,
                    appWidgetId * 10 + i,
                    appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(appIconImageId, appPendingIntent);
        }

        if (newOptions != null) {
            int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float backgroundSize;
            // Short widgets size by width, capped by the preference. Taller ones use the smaller
            // side. For example, 180x120 dp with threshold 145 gives min(180, 200) = 180. 250x300
            // dp gives 250.
            if (height < widgetMinHeightThreshold) {
                backgroundSize = Math.min(width, widgetMaxWidthForScaling);
            } else {
                backgroundSize = Math.min(width, height);
            }
            views.setViewLayoutHeight(R.id.installed_apps, backgroundSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.installed_apps, backgroundSize, TypedValue.COMPLEX_UNIT_DIP);

            // Icon cells are backgroundSize / 2.6. For example, 180 dp gives about 69.2 dp.
            float divisor = backgroundSize / 2.6F;
            views.setViewLayoutHeight(R.id.app_icon_1, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_2, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_3, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_4, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_5, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_5, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_6, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_6, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_9, divisor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_9, divisor, TypedValue.COMPLEX_UNIT_DIP);

            // Circle views get a quarter of the background. For example, 180 dp gives 45 dp.
            // app_icon_9 is sized again here, so this later value is the one applied.
            float divisorSelected = backgroundSize * 0.25F;
            views.setViewLayoutHeight(R.id.app_icon_circle_1, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_circle_1, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_circle_2, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_circle_2, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_circle_3, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_circle_3, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_circle_4, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_circle_4, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_circle_5, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_circle_5, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_circle_6, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_circle_6, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_9, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_9, divisorSelected, TypedValue.COMPLEX_UNIT_DIP);

            // At 180 dp, the vertical margin is 27 dp and the start/end margin about 8.1 dp.
            float divisorSelectedMargin = backgroundSize * .15F;
            float divisorSelectedMarginBottomTop = backgroundSize * .045F;

            // Margin type 1 is top and 3 is bottom, per RemoteViews margin constants.
            views.setViewLayoutMargin(R.id.app_icon_1, 1, divisorSelectedMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.app_icon_3, 1, divisorSelectedMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.app_icon_4, 3, divisorSelectedMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.app_icon_6, 3, divisorSelectedMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Margin type 4 is start and 5 is end.
            views.setViewLayoutMargin(R.id.app_icon_1, 4, divisorSelectedMarginBottomTop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.app_icon_4, 4, divisorSelectedMarginBottomTop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.app_icon_3, 5, divisorSelectedMarginBottomTop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.app_icon_6, 5, divisorSelectedMarginBottomTop, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The last slot opens the app selection screen
        Intent configIntent = new Intent(context, AppSelectionActivityRoundedWave.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This replaces the OPEN_APP click set on slot 9 in the loop, so the last slot always
        // opens the picker.
        views.setOnClickPendingIntent(R.id.app_icon_9, configPendingIntent);

        // Every call pushes a full RemoteViews, so each update must set all slots rather than only
        // the changed ones.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Parses the comma-separated package list for one widget. Missing or empty storage gives an
     * empty list, and empty entries such as those from ",," are skipped. Order is kept, so list
     * index equals slot index.
     */
    public static ArrayList<String> loadSelectedApps(Context context, int appWidgetId) {
        ArrayList<String> apps = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences("FolderRoundedWavePrefs", Context.MODE_PRIVATE);
        String savedApps = preferences.getString("selected_apps_" + appWidgetId, "");
        if (!savedApps.isEmpty()) {
            String[] parts = savedApps.split(",");
            for (String part : parts) {
                if (!part.isEmpty()) {
                    apps.add(part.trim());
                }
            }
        }
        return apps;
    }

    /**
     * Looks for a themed icon in three stages: appfilter mapping, direct drawable names, then
     * alternate names. Returns null for "default", for an empty name, for a missing pack, or when
     * nothing matches. Callers treat null as "use the system icon".
     */
    public static Drawable loadIconFromPack(Context context, ResolveInfo appInfo, String iconPackPackage) {
        if (iconPackPackage.isEmpty() || iconPackPackage.equals("default")) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();

            try {
                // This is only a presence check. A missing pack returns null before any resource
                // lookups.
                pm.getPackageInfo(iconPackPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderRoundedWave", "Icon pack not found: " + iconPackPackage);
                return null;
            }

            Resources iconPackResources;
            try {
                iconPackResources = pm.getResourcesForApplication(iconPackPackage);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderRoundedWave", "Cannot get resources for icon pack: " + iconPackPackage);
                return null;
            }

            String packageName = appInfo.activityInfo.packageName;
            String activityName = appInfo.activityInfo.name;

            String componentNameFound = null;
            try {
                Intent componentIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (componentIntent != null && componentIntent.getComponent() != null) {
                    componentNameFound = componentIntent.getComponent().toString();
                }
            } catch (Exception e) {
                Log.e("FolderRoundedWave", "Error getting component name", e);
            }

            // When the launcher component cannot be resolved, the form "{package/activity}" is
            // built from the resolved activity.
            if (componentNameFound == null) {
                componentNameFound = "{" + packageName + "/" + activityName + "}";
            }

            Drawable appFilterDrawable = null;
            try {
                String drawableFound = findAppFilterDrawable(iconPackResources, iconPackPackage, componentNameFound);
                if (drawableFound != null) {
                    try {
                        int resId = iconPackResources.getIdentifier(drawableFound, "drawable", iconPackPackage);
                        if (resId != 0) {
                            appFilterDrawable = iconPackResources.getDrawable(resId);
                        }
                    } catch (Exception e) {
                        Log.e("FolderRoundedWave", "Error getting drawable: " + drawableFound, e);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderRoundedWave", "Error trying appfilter", e);
            }

            if (appFilterDrawable != null) {
                return appFilterDrawable;
            }

            Drawable directDrawable = findDrawableByDirectName(iconPackResources, iconPackPackage, componentNameFound, packageName);
            if (directDrawable != null) {
                return directDrawable;
            }

            Drawable alternativeDrawable = findDrawableByAlternateName(iconPackResources, iconPackPackage, packageName, activityName);
            if (alternativeDrawable != null) {
                return alternativeDrawable;
            }

        } catch (Exception e) {
            Log.e("FolderRoundedWave", "Error accessing icon pack: " + iconPackPackage, e);
        }
        return null;
    }

    /**
     * Tries a compiled res/xml/appfilter first, then a raw assets/appfilter.xml. Returns the
     * drawable name for the matching component, or null.
     */
    public static String findAppFilterDrawable(Resources iconPackResources, String iconPackPackage, String componentName) {
        try {
            int appFilterResId = iconPackResources.getIdentifier("appfilter", "xml", iconPackPackage);

            if (appFilterResId != 0) {
                try {
                    android.content.res.XmlResourceParser parser = iconPackResources.getXml(appFilterResId);
                    // A found resource returns here even when no item matched, so the assets copy
                    // is only read if the resource is absent or reading it throws.
                    return findDrawableInAppFilterXml(parser, componentName);
                } catch (Exception e) {
                    Log.e("FolderRoundedWave", "Error reading appfilter from resources", e);
                }
            }

            try {
                InputStream inputStream = iconPackResources.getAssets().open("appfilter.xml");

                org.xmlpull.v1.XmlPullParser parser =
                        org.xmlpull.v1.XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(inputStream, "UTF-8");

                return findDrawableInAppFilterXml(parser, componentName);
            } catch (Exception e) {
                Log.d("FolderRoundedWave", "No appfilter.xml in assets for " + iconPackPackage);
                return null;
            }

        } catch (Exception e) {
            Log.e("FolderRoundedWave", "Error reading appfilter.xml", e);
        }

        return null;
    }

    /**
     * Scans for <item> tags and returns the drawable attribute of the first item whose component
     * equals componentName exactly. Returns null at end of document.
     */
    public static String findDrawableInAppFilterXml(org.xmlpull.v1.XmlPullParser parser, String componentName) {
        try {
            int eventType = parser.getEventType();

            while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                try {
                    if (eventType == org.xmlpull.v1.XmlPullParser.START_TAG) {
                        String tagName = parser.getName();

                        if (tagName != null && tagName.equals("item")) {
                            String component = null;
                            String drawable = null;

                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                try {
                                    String attrName = parser.getAttributeName(i);
                                    String attrValue = parser.getAttributeValue(i);

                                    if (attrName != null && attrValue != null) {
                                        if (attrName.equals("component")) {
                                            component = attrValue;
                                        } else if (attrName.equals("drawable")) {
                                            drawable = attrValue;
                                        }
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                            }

                            if (component != null && component.equals(componentName) && drawable != null) {
                                return drawable;
                            }
                        }
                    }
                    eventType = parser.next();
                } catch (Exception e) {
                    try {
                        eventType = parser.next();
                    } catch (Exception ex) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderRoundedWave", "Error parsing appfilter.xml", e);
        }

        return null;
    }

    public static Drawable findDrawableByDirectName(Resources iconPackResources, String iconPackPackage,
                                                    String componentName, String packageName) {
        try {
            // Strips the first and last character, expected to be the braces, then flattens to a
            // resource-style name. For example, "{com.ex.app/com.ex.app.Main}" becomes
            // "com_ex_app_com_ex_app_main".
            String cleanComponent = componentName.substring(1, componentName.length() - 1)
                    .toLowerCase()
                    .replace(".", "_")
                    .replace("/", "_");

            // Names are tried in order, and the first one that resolves and loads wins.
            String[] namingPatterns = {
                    cleanComponent,
                    packageName.toLowerCase().replace(".", "_"),
                    packageName.toLowerCase()
            };

            for (String drawableName : namingPatterns) {
                int resId = iconPackResources.getIdentifier(drawableName, "drawable", iconPackPackage);
                if (resId != 0) {
                    try {
                        return iconPackResources.getDrawable(resId);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderRoundedWave", "Error trying direct mapping", e);
        }

        return null;
    }

    public static Drawable findDrawableByAlternateName(Resources iconPackResources, String iconPackPackage,
                                                       String packageName, String activityName) {
        try {
            // Includes the bare last segment of the activity and package, so "com.ex.app" with
            // ".MainActivity" also tries "mainactivity" and "app". lastIndexOf returning -1 makes
            // substring start at 0, so names without dots are used whole.
            String[] alternativeNames = {
                    packageName,
                    packageName.replace(".", "_"),
                    activityName.substring(activityName.lastIndexOf('.') + 1).toLowerCase(),
                    packageName.substring(packageName.lastIndexOf('.') + 1).toLowerCase()
            };

            for (String name : alternativeNames) {
                int resId = iconPackResources.getIdentifier(name, "drawable", iconPackPackage);
                if (resId != 0) {
                    try {
                        return iconPackResources.getDrawable(resId);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderRoundedWave", "Error trying alternative formats", e);
        }

        return null;
    }
}
