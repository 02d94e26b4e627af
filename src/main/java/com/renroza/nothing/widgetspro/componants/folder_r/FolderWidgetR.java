package com.renroza.nothing.widgetspro.componants.folder_r;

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
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityR;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FolderWidgetR extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started on each update so that it is running whenever a
        // widget exists.
        ServiceHelper.startServiceIfNotStarted(context, FolderWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The current options are passed so that sizing is also applied on ordinary updates,
            // not only when the widget is resized.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean appLicensed = defaultPrefs.getBoolean("FolderWidgetR", false);
        var minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        var widgetMaxHeight = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // The licence flag defaults to false, so the download layout shows until it has been set.
        // The icon and resize calls below still run on whichever layout was chosen.
        if (!appLicensed) {
            // Show Download View
            views = new RemoteViews(context.getPackageName(), R.layout.d_widget_expired);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            // Opens this app's own store listing through the market: scheme.
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    playStoreIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            views.setOnClickPendingIntent(R.id.btn_download_app, playStorePendingIntent);
        } else {
            var materialYou = defaultPrefs.getBoolean("material_you", false);

            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_layout_matrial);
            }
            else {
                views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_layout);
            }
        }

        // Get selected apps for this widget
        ArrayList<String> selectedApps = getSelectedApps(context, appWidgetId);

        // Get the selected icon pack for this widget
        String packageName = context.getSharedPreferences("FolderWidgetRPrefs", Context.MODE_PRIVATE).getString("icon_pack_" + appWidgetId, "default");

        // Get PackageManager to load app icons
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(main, 0);

        Log.d("FolderWidgetR", "Widget " + appWidgetId + " using icon pack: " + packageName);

        // Always walks all nine slots, so every slot gets either an icon or a transparent
        // placeholder, plus a click handler. This clears icons left from an earlier, longer
        // selection.
        for (int i = 0; i < 9; i++) {
            // Views are looked up by name, so the layout must define app_icon_1 through
            // app_icon_9.
            int imageViewId = context.getResources().getIdentifier("app_icon_" + (i + 1), "id", context.getPackageName());

            // Slots past the end of the selection are shown empty.
            if (i < selectedApps.size() && i < activities.size()) {
                // Use actual selected apps for this widget
                String targetPackage = selectedApps.get(i);
                ResolveInfo resolveInfo = null;

                // Find the ResolveInfo for this package
                for (ResolveInfo ri : activities) {
                    if (ri.activityInfo.packageName.equals(targetPackage)) {
                        resolveInfo = ri;
                        break;
                    }
                }

                if (resolveInfo != null) {
                    // Try to load icon from pack first, fallback to system default
                    Drawable icon = null;

                    // Attempt to load icon from selected icon pack
                    if (packageName != null && !packageName.equals("default")) {
                        try {
                            icon = loadIconFromPack(context, resolveInfo, packageName);
                        } catch (Exception e) {
                            Log.e("FolderWidgetR", "Error loading icon from pack " + packageName + " for " + resolveInfo.activityInfo.packageName + ", using default", e);
                        }
                    }

                    // If icon pack fails or is default, load from system
                    if (icon == null) {
                        icon = resolveInfo.loadIcon(context.getPackageManager());
                    }

                    // A drawable with no intrinsic size cannot be turned into a bitmap, so the
                    // null branch below covers that case.
                    Bitmap iconBitmap = drawableToBitmap(icon);

                    if (iconBitmap != null) {
                        views.setImageViewBitmap(imageViewId, getRoundedCornerBitmap(iconBitmap));
                    } else {
                        views.setImageViewResource(imageViewId, android.R.color.transparent);
                    }
                } else {
                    views.setImageViewResource(imageViewId, android.R.color.transparent);
                }
            } else {
                views.setImageViewResource(imageViewId, android.R.color.transparent);
            }

            // Set click listener to launch the app for this icon (always set, even if no app)
            Intent appIntent = new Intent(context, FolderWidgetR.class);
            appIntent.setAction("OPEN_APP");
            appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            appIntent.putExtra("APP_POSITION", i);

            PendingIntent appPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 10 + i, // Unique request code
                    appIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            views.setOnClickPendingIntent(imageViewId, appPendingIntent);
        }

        // Dynamic resizing if newOptions are provided
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Apply height constraint:
            // If minHeight is below minHeightThreshold, limit scaling to max_width_for_scaling
            // Otherwise use the actual min(minWidth, minHeight) for proportional scaling

            float targetSize;
            // When minHeight is below the threshold, width is capped by the stored limit. Example:
            // minWidth 300, minHeight 100, defaults 145/200 give targetSize = min(300, 200) = 200.
            // Otherwise minWidth 250 and minHeight 180 give 180.
            if (minHeight < minHeightThreshold) {
                // Limit to max_width_for_scaling when height is below min_height_threshold
                targetSize = Math.min(minWidth, widgetMaxHeight);
            } else {
                // Use full min(width, height) for proportional scaling above the threshold
                targetSize = Math.min(minWidth, minHeight);
            }

            // For targetSize 200: padding 10 (cast to int on use), iconSize about 76.9 dp, and app
            // icons about 56 dp wide.
            float padding = 0.05f * targetSize;
            float iconSize = targetSize / 2.6f;

            // Views scaled to the icon size
            views.setViewLayoutHeight(R.id.frame0, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame0, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.frame0, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame0, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.frame1, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame1, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.frame2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame2, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.frame3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame3, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.frame4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame4, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.frame5, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame5, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.frame6, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame6, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.frame7, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame7, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.frame8, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.frame8, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust the size of other UI components if needed
            views.setViewLayoutHeight(R.id.app_icon_1, 0.30f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_2, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_3, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_4, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_5, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_5, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_6, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_6, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_7, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_7, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_8, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_8, 0.28f * targetSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.ic_edit, 0.14f * targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ic_edit, 0.14f * targetSize, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust padding for each app icon view
            views.setViewPadding(R.id.app_icon_1, (int) padding, (int) padding, (int) padding, (int) padding);
            views.setViewPadding(R.id.app_icon_2, (int) padding, (int) padding, (int) padding, (int) padding);
            views.setViewPadding(R.id.app_icon_3, (int) padding, (int) padding, (int) padding, (int) padding);
            views.setViewPadding(R.id.app_icon_4, (int) padding, (int) padding, (int) padding, (int) padding);
            views.setViewPadding(R.id.app_icon_5, (int) padding, (int) padding, (int) padding, (int) padding);
            views.setViewPadding(R.id.app_icon_6, (int) padding, (int) padding, (int) padding, (int) padding);
            views.setViewPadding(R.id.app_icon_7, (int) padding, (int) padding, (int) padding, (int) padding);
            views.setViewPadding(R.id.app_icon_8, (int) padding, (int) padding, (int) padding, (int) padding);

            views.setViewPadding(R.id.ic_edit, (int) padding, (int) padding, (int) padding, (int) padding);
        }

        // Update widget only after applying all configurations
        Intent intent = new Intent(context, AppSelectionActivityR.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);  // Pass the widget ID
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        views.setOnClickPendingIntent(R.id.frame8, pendingIntent);

        // All changes go out in one push. Anything set on views after this line would not reach
        // the widget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Selection is stored as a comma-separated package list per widget id. An empty or missing
     * value gives an empty list, and empty segments such as those in "a,,b" are dropped.
     */
    public static ArrayList getSelectedApps(Context context, int appWidgetId) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("FolderWidgetRPrefs", Context.MODE_PRIVATE);
        String savedApps = sharedPrefs.getString("selected_apps_" + appWidgetId, "");
        ArrayList list = new ArrayList();
        if (!savedApps.isEmpty()) {
            for (String split : savedApps.split(",")) {
                if (!split.isEmpty()) {
                    list.add(split.trim());
                }
            }
        }
        return list;
    }

    /**
     * Tries three lookups in order: the appfilter mapping, then name guesses built from the
     * component, then name guesses built from the package or activity. Returns null when none
     * match or on any error, so the caller falls back to the system icon.
     */
    public static Drawable loadIconFromPack(Context context, ResolveInfo resolveInfo, String iconPack) {
        // Safety check for empty or default setting
        if (iconPack.isEmpty() || iconPack.equals("default")) {
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();

            // Check if icon pack is still installed before trying to load
            try {
                // Returns early when the pack has been uninstalled since it was chosen, before its
                // resources are requested.
                packageManager.getPackageInfo(iconPack, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidgetR", "Icon pack not found: " + iconPack);
                return null;
            }

            Resources resources;
            try {
                resources = packageManager.getResourcesForApplication(iconPack);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidgetR", "Cannot get resources for icon pack: " + iconPack);
                return null;
            }

            String packageName = resolveInfo.activityInfo.packageName;
            String name = resolveInfo.activityInfo.name;
            String componentName;

            // Compatible way to get component name
            try {
                android.content.Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null && launchIntent.getComponent() != null) {
                    componentName = launchIntent.getComponent().toString();
                } else {
                    // Falls back to the resolved activity when the package has no launch intent.
                    componentName = "{" + packageName + "/" + name + "}";
                }
            } catch (Exception e) {
                Log.e("FolderWidgetR", "Error getting component name", e);
                componentName = "{" + packageName + "/" + name + "}";
            }

            Drawable drawable = null;

            // Read the appfilter.xml to map components to drawables
            try {
                String drawableName = lookupAppFilterDrawable(resources, iconPack, componentName);
                if (drawableName != null) {
                    try {
                        // getIdentifier returns 0 when the pack has no drawable of that name.
                        int resId = resources.getIdentifier(drawableName, "drawable", iconPack);
                        if (resId != 0) {
                            drawable = resources.getDrawable(resId);
                        }
                    } catch (Exception e) {
                        Log.e("FolderWidgetR", "Error getting drawable: " + drawableName, e);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderWidgetR", "Error trying appfilter", e);
            }

            if (drawable != null) {
                return drawable;
            }

            // Try more specific formats directly
            drawable = findDrawableByDirectMapping(resources, iconPack, componentName, packageName);
            if (drawable != null) {
                return drawable;
            }

            // Try some alternative formats
            drawable = findDrawableByAlternativeNames(resources, iconPack, packageName, name);
            if (drawable != null) {
                return drawable;
            }

        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error accessing icon pack: " + iconPack, e);
        }
        return null;
    }


    public static String lookupAppFilterDrawable(Resources resources, String iconPack, String componentName) {
        try {
            // A compiled res/xml/appfilter in the pack takes priority. The assets copy is read
            // only when that resource is missing or fails to parse.
            int identifier = resources.getIdentifier("appfilter", "xml", iconPack);
            if (identifier != 0) {
                try {
                    return parseAppFilter(resources.getXml(identifier), componentName);
                } catch (Exception e) {
                    Log.e("FolderWidgetR", "Error reading appfilter from resources", e);
                }
            }
            try {
                // Any failure here, including a missing asset, is treated as "no mapping" and
                // returns null instead of throwing.
                InputStream appFilterStream = resources.getAssets().open("appfilter.xml");
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(appFilterStream, "UTF-8");
                return parseAppFilter(parser, componentName);
            } catch (Exception e) {
                Log.d("FolderWidgetR", "No appfilter.xml in assets for " + iconPack);
                return null;
            }
        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error reading appfilter.xml", e);
        }
        return null;
    }

    /**
     * Returns the drawable of the first "item" whose component attribute equals componentName
     * exactly, or null. An item lacking either attribute never matches.
     */
    public static String parseAppFilter(XmlPullParser xmlPullParser, String componentName) {
        int eventType;
        try {
            eventType = xmlPullParser.getEventType();
        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error parsing appfilter.xml", e);
            return null;
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Two levels of catch: the inner one skips a bad event by advancing again. If that
            // advance also throws, the outer catch ends the loop and null is returned, so a broken
            // file can't loop forever.
            try {
                try {
                    if (eventType == XmlPullParser.START_TAG && "item".equals(xmlPullParser.getName())) {
                        String itemComponent = null;
                        String itemDrawable = null;
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            try {
                                String attributeName = xmlPullParser.getAttributeName(i);
                                String attributeValue = xmlPullParser.getAttributeValue(i);
                                if (!(attributeName == null || attributeValue == null)) {
                                    if (attributeName.equals("component")) {
                                        itemComponent = attributeValue;
                                    } else if (attributeName.equals("drawable")) {
                                        itemDrawable = attributeValue;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (itemComponent != null && itemComponent.equals(componentName) && itemDrawable != null) {
                            return itemDrawable;
                        }
                    }
                    eventType = xmlPullParser.next();
                } catch (Exception e) {
                    // Skip the failing event and keep reading
                    eventType = xmlPullParser.next();
                }
            } catch (Exception e) {
                break;
            }
        }
        return null;
    }

    public static Drawable findDrawableByDirectMapping(Resources resources, String iconPack, String componentName, String packageName) {
        try {
            // componentName is expected in the "{package/class}" form, and the braces are
            // stripped. For example, "{com.a/com.a.Main}" gives the candidates "com_a_com_a_main",
            // "com_a" and "com.a", tried in that order. A string shorter than two characters
            // throws and is caught, giving null.
            String component = componentName.substring(1, componentName.length() - 1);
            String[] candidates = new String[]{component.toLowerCase().replace(".", "_").replace("/", "_"), packageName.toLowerCase().replace(".", "_"), packageName.toLowerCase()};
            for (int i = 0; i < 3; i++) {
                int identifier = resources.getIdentifier(candidates[i], "drawable", iconPack);
                if (identifier != 0) {
                    try {
                        return resources.getDrawable(identifier);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error trying direct mapping", e);
        }
        return null;
    }

    /**
     * Candidates are tried in order, and the first one found wins. A failing getDrawable moves on
     * to the next candidate instead of aborting.
     */
    public static Drawable findDrawableByAlternativeNames(Resources resources, String iconPack, String packageName, String activityName) {
        try {
            String[] candidates = new String[]{packageName, packageName.replace(".", "_"), activityName.substring(activityName.lastIndexOf(46) + 1).toLowerCase(), packageName.substring(packageName.lastIndexOf(46) + 1).toLowerCase()};
            for (int i = 0; i < 4; i++) {
                int identifier = resources.getIdentifier(candidates[i], "drawable", iconPack);
                if (identifier != 0) {
                    try {
                        return resources.getDrawable(identifier);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error trying alternative formats", e);
        }
        return null;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // Called first so AppWidgetProvider still dispatches the standard widget broadcasts such
        // as update and options changes.
        super.onReceive(context, intent);

        if ("OPEN_APP".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int position = intent.getIntExtra("APP_POSITION", 0);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList<String> selectedApps = getSelectedApps(context, appWidgetId);

                // Checked against the selection as it is now, since the list may have shrunk after
                // this PendingIntent was built.
                if (position < selectedApps.size()) {
                    String packageName = selectedApps.get(position);

                    // Launch the app using its package name
                    PackageManager pm = context.getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    // A package without a launch intent is ignored silently.
                    if (launchIntent != null) {
                        // Required because the activity is started from a broadcast receiver
                        // context, which has no task of its own.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    /**
     * Crops to a square of the shorter side, taken from the top-left corner. The filled circle
     * acts as a mask: with SRC_IN, only bitmap pixels that fall inside the circle are kept, and
     * its grey colour never shows.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        // Draw circular background
        paint.setColor(0xFF424242);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        // Set XFermode and draw the bitmap inside the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        // Returned as is, without copying, so the rounding step reads the drawable's own bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return null;
        // Rendered at the drawable's intrinsic size, so vector or adaptive icons come out at their
        // natural density.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
