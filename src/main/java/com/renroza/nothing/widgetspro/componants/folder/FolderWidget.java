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
import com.renroza.nothing.widgetspro.activities.AppSelectionActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FolderWidget extends AppWidgetProvider {
    
    /**
     * Get list of selected app package names for this widget
     */
    public static ArrayList<String> getSelectedApps(Context context, int appWidgetId) {
        ArrayList<String> selectedApps = new ArrayList<String>();
        // The stored value is a comma-separated package list per widget id. A missing key, or
        // empty entries between commas, add nothing.
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String appsString = prefs.getString("selected_apps_" + appWidgetId, "");
        if (!appsString.isEmpty()) {
            String[] packages = appsString.split(",");
            for (String pkg : packages) {
                if (!pkg.isEmpty()) {
                    selectedApps.add(pkg.trim());
                }
            }
        }
        return selectedApps;
    }
    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each update makes sure the theme service is running before the widgets are drawn.
        ServiceHelper.startServiceIfNotStarted(context, FolderWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
    
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {

        // Getting sharedpreferences helper
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Check if widget feature is enabled; otherwise the ad layout is shown
        boolean isWidgetEnabled = sharedPref.getBoolean("FolderWidget", false);
        
        // Height below which the widget size is capped by the max width
        int MIN_HEIGHT_THRESHOLD = sharedPref.getInt("widget_min_height_threshold", 145);

        // Use max-width scaling when height is below threshold
        int MAX_WIDTH_FOR_SCALING = sharedPref.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isWidgetEnabled) {
            // When the feature is off, the ad layout is used and the whole widget opens this app's
            // store page. The grid setup below still runs against this layout.
            views = new RemoteViews(context.getPackageName(), R.layout.ad_widget);
           
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingClickIntent = PendingIntent.getActivity(
                    context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_ad, pendingClickIntent);
        } else {
            // The material_you preference chooses between two folder layouts, which must both
            // contain the same icon ids.
            if(sharedPref.getBoolean("material_you",false))
                views = new RemoteViews(context.getPackageName(), R.layout.folder_matrial_you);
            else
                views = new RemoteViews(context.getPackageName(), R.layout.folder_widget);
        }
        
        // Get selected apps for this widget
        ArrayList<String> selectedApps = getSelectedApps(context, appWidgetId);

        // Get icon pack for this specific widget
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String iconPackPackage = prefs.getString("icon_pack_" + appWidgetId, "default");

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);

        // Load grid items
        Log.d("FolderWidget", "Widget " + appWidgetId + " using icon pack: " + iconPackPackage);

        for (int i = 0; i < 9; i++) {
            String buttonId = "app_icon_" + (i + 1);
            // Slot views are looked up by name, app_icon_1 to app_icon_9, so the layouts must keep
            // these ids.
            int viewId = context.getResources().getIdentifier(buttonId, "id", context.getPackageName());

            // Slots with no selected app, or whose app is no longer a launcher activity, are
            // cleared to transparent so icons from an earlier update are not left behind.
            if (i < selectedApps.size() && i < allApps.size()) {
                String packageName = selectedApps.get(i);

                // Find the app by package name
                ResolveInfo appInfo = null;
                // Matching is by package only, so for a package with several launcher activities
                // the first one returned supplies the icon.
                for (ResolveInfo info : allApps) {
                    if (info.activityInfo.packageName.equals(packageName)) {
                        appInfo = info;
                        break;
                    }
                }

                if (appInfo != null) {
                    Drawable icon = null;

                    // "default" means no icon pack. Any failure in the pack lookup falls back to
                    // the app's own icon below.
                    if (iconPackPackage != null && !iconPackPackage.equals("default")) {
                        try {
                            icon = loadIconFromPack(context, appInfo, iconPackPackage);
                        } catch (Exception e) {
                            Log.e("FolderWidget", "Error loading icon from pack " + iconPackPackage + " for " + appInfo.activityInfo.packageName + ", using default", e);
                            icon = null;
                        }
                    }

                    // This is reached both when no pack is set and when the pack had no icon for
                    // this app.
                    if (icon == null) {
                        icon = appInfo.loadIcon(context.getPackageManager());
                    }

                    Bitmap bitmap = null;
                    if (icon == null) {
                        bitmap = null;
                    } else if (icon instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) icon).getBitmap();
                    } else if (icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                        bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        icon.draw(canvas);
                    }

                    if (bitmap == null) {
                        views.setImageViewResource(viewId, android.R.color.transparent);
                    } else {
                        // The output is a square on the shorter side. A 96x108 icon gives a 96x96
                        // canvas, and drawing with the same rect as source and destination keeps
                        // the top-left 96x96 of the icon unscaled.
                        int targetSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        Bitmap output = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(output);

                        Paint paint = new Paint();
                        Rect rect = new Rect(0, 0, targetSize, targetSize);
                        paint.setAntiAlias(true);

                        // Transparent background
                        canvas.drawARGB(0, 0, 0, 0);

                        // Icon background circle
                        paint.setColor(0xFF424242);
                        float radius = targetSize / 2f;
                        canvas.drawCircle(radius, radius, radius, paint);

                        // Draw icon masked inside circle
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(bitmap, rect, rect, paint);

                        // Set rounded bitmap
                        views.setImageViewBitmap(viewId, output);

                    }
                } else {
                    views.setImageViewResource(viewId, android.R.color.transparent);
                }
            } else {
                views.setImageViewResource(viewId, android.R.color.transparent);
            }
            
            // Set up click intent to launch the app directly
            Intent launchIntent = new Intent(context, FolderWidget.class);
            launchIntent.setAction("OPEN_APP");
            launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            launchIntent.putExtra("APP_POSITION", i);
            
            // Each widget and slot needs its own request code, because FLAG_UPDATE_CURRENT would
            // otherwise rewrite the extras of one shared PendingIntent and every icon would open
            // the same slot. Slots run 0 to 8, so widget 7, slot 3 gets code 73, and codes never
            // collide across widgets.
            PendingIntent pendingLaunchIntent = PendingIntent.getBroadcast(
                    context, appWidgetId * 10 + i, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            views.setOnClickPendingIntent(viewId, pendingLaunchIntent);
       }
        
        // Adjust widget layout based on size
        if (options != null) {
            // Get minimum width and height
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float widgetSize = 0;

            // On short widgets the width alone sets the size, capped at the configured max. With
            // the defaults, minHeight 110 (below 145) and minWidth 300 give 200; minHeight 160 and
            // minWidth 180 give 160.
            if (minHeight < MIN_HEIGHT_THRESHOLD) {
                widgetSize = Math.min(minWidth, MAX_WIDTH_FOR_SCALING);
            } else {
                widgetSize = Math.min(minWidth, minHeight);
            }

            // Update layout sizes based on widget size
            views.setViewLayoutHeight(R.id.icons_container, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icons_container, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            
            // Buttons are sized relative to the square container. A widgetSize of 200 gives
            // buttons of about 76.9dp, and the icon backgrounds below get 50dp.
            float buttonSize = widgetSize / 2.6f;

            views.setViewLayoutHeight(R.id.app_icon_1, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_2, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_3, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_4, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_5, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_5, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_6, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_6, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_7, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_7, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_8, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_8, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_9, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_9, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            float iconSize = widgetSize * 0.25f;

            views.setViewLayoutHeight(R.id.icon_background_1, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_background_1, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.icon_background_2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_background_2, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.icon_background_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_background_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.icon_background_4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_background_4, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.icon_background_5, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_background_5, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.icon_background_6, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_background_6, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.icon_background_7, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_background_7, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.icon_background_8, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_background_8, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_9, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_9, iconSize, TypedValue.COMPLEX_UNIT_DIP);

        }

           Intent selectionIntent = new Intent(context, AppSelectionActivity.class);
           selectionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
           // This runs after the grid loop, so on app_icon_9 this click, which opens app
           // selection, replaces the OPEN_APP click set in the loop. The request code is the
           // widget id, which keeps each widget's selection intent separate.
           views.setOnClickPendingIntent(R.id.app_icon_9,PendingIntent.getActivity(context, appWidgetId,selectionIntent,
                   PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // After a resize the widget is redrawn with the new size options so the grid scales.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    
    /**
     * Find the drawable filename in appfilter by matching component names
     */
    public static String findAppfilterDrawable(Resources res, String packageName, String componentName) {
        try {
            // Try to get appfilter from resources (xml folder)
            int appfilterId = res.getIdentifier("appfilter", "xml", packageName);
            // getIdentifier returns 0 when the pack has no res/xml/appfilter. In that case, or if
            // parsing throws, the assets copy is tried next.
            if (appfilterId != 0) {
                try {
                    XmlPullParser parser = res.getXml(appfilterId);
                    return parseAppfilterDrawable(parser, componentName);
                } catch (Exception e) {
                    Log.e("FolderWidget", "Error reading appfilter from resources", e);
                }
            }
            
            // Try appfilter.xml from assets
            try {
                // This is the fallback for packs that ship appfilter.xml as an asset instead of a
                // compiled resource. When it is missing, the method returns null.
                InputStream inputStream = res.getAssets().open("appfilter.xml");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8");
                return parseAppfilterDrawable(parser, componentName);
            } catch (Exception e) {
                Log.d("FolderWidget", "No appfilter.xml in assets for " + packageName);
            }
            
        } catch (Exception e) {
            Log.e("FolderWidget", "Error reading appfilter.xml", e);
        }
        
        return null;
    }
    
    /**
     * Parse appfilter XmlPullParser to find drawable for a specific component
     */
    public static String parseAppfilterDrawable(XmlPullParser parser, String componentName) {
        int eventType;
        try {
            eventType = parser.getEventType();
        } catch (Exception e) {
            Log.e("FolderWidget", "Error parsing appfilter.xml", e);
            return null;
        }
            
        // When next() fails even in the inner catch, the outer catch ends the loop, so a broken
        // stream cannot loop forever on the same event.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            try {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        
                        if (tagName != null && tagName.equals("item")) {
                            String component = null;
                            String drawable = null;
                            
                            // A failing attribute is skipped, so an item can still match using its
                            // other attributes.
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
                                    // Skip this attribute
                                }
                            }
                            
                            // Check if this component matches
                            if (component != null && component.equals(componentName) && drawable != null) {
                                // The first item whose component matches exactly and that has a
                                // drawable wins, and later duplicates are ignored.
                                return drawable;
                            }
                        }
                    }
                    eventType = parser.next();
                } catch (Exception e) {
                    // Skip the element that failed and keep parsing
                    eventType = parser.next();
                }
            } catch (Exception e) {
                break;
            }
        }
        
        return null;
    }
    
    /**
     * Find drawable using multiple matching strategies as fallback
     */
    public static Drawable findDrawableDirect(Resources res, String packageName, String componentName, String appPackageName) {
        try {
            // Try different name formats
            String[] possibleNames = {
                componentName.substring(1, componentName.length() - 1).toLowerCase().replace(".", "_").replace("/", "_"),
                appPackageName.toLowerCase().replace(".", "_"),
                appPackageName.toLowerCase()
            };
            
            // Names are tried in order, and the first drawable that resolves and loads is
            // returned.
            for (String name : possibleNames) {
                int iconId = res.getIdentifier(name, "drawable", packageName);
                if (iconId != 0) {
                    try {
                        return res.getDrawable(iconId);
                    } catch (Exception e) {
                        // Try next format
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidget", "Error trying direct mapping", e);
        }
        
        return null;
    }
    
    /**
     * Try common alternative naming patterns
     */
    public static Drawable findDrawableAlternative(Resources res, String packageName, String appPackageName, String activityName) {
        try {
            // Common alternative patterns
            String[] patterns = {
                appPackageName,
                appPackageName.replace(".", "_"),
                activityName.substring(activityName.lastIndexOf('.') + 1).toLowerCase(),
                appPackageName.substring(appPackageName.lastIndexOf('.') + 1).toLowerCase()
            };
            
            for (String pattern : patterns) {
                int iconId = res.getIdentifier(pattern, "drawable", packageName);
                if (iconId != 0) {
                    try {
                        return res.getDrawable(iconId);
                    } catch (Exception e) {
                        // Try next pattern
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidget", "Error trying alternative formats", e);
        }
        
        return null;
    }
    
    /**
     * Load icon from an icon pack for the given app using appfilter mapping
     */
    public static Drawable loadIconFromPack(Context context, ResolveInfo appInfo, String iconPackPackage) {
        // An empty or "default" pack means no pack, so the caller falls back to the app's own
        // icon.
        if (iconPackPackage.isEmpty() || iconPackPackage.equals("default")) {
            return null;
        }
        
        try {
            PackageManager pm = context.getPackageManager();
            
            // Check if the icon pack package is installed
            try {
                // Checking that the pack is installed first means a missing pack is logged clearly
                // and returns null before any resource lookups.
                pm.getPackageInfo(iconPackPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidget", "Icon pack not found: " + iconPackPackage);
                return null;
            }
            
            // Get resources from the icon pack
            Resources res;
            try {
                res = pm.getResourcesForApplication(iconPackPackage);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidget", "Cannot get resources for icon pack: " + iconPackPackage);
                return null;
            }
            
            // Get the component name for this app
            String packageName = appInfo.activityInfo.packageName;
            String className = appInfo.activityInfo.name;
            
            // Build component name in the format: {packageName/activityName}
            String componentName;
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null && intent.getComponent() != null) {
                    // The launch intent's component is preferred over the resolved activity. The
                    // brace form is built by hand only when there is no launch intent or the
                    // lookup throws.
                    componentName = intent.getComponent().toString();
                } else {
                    componentName = "{" + packageName + "/" + className + "}";
                }
            } catch (Exception e) {
                Log.e("FolderWidget", "Error getting component name", e);
                componentName = "{" + packageName + "/" + className + "}";
            }
            
            // Try to find icon using appfilter.xml
            Drawable icon = null;
            // Lookup order is the appfilter mapping, then drawables named after the component or
            // package, then shorter alternative names. Each step runs only when the one before it
            // found nothing.
            try {
                String drawableName = findAppfilterDrawable(res, iconPackPackage, componentName);
                if (drawableName != null) {
                    try {
                        int iconId = res.getIdentifier(drawableName, "drawable", iconPackPackage);
                        if (iconId != 0) {
                            icon = res.getDrawable(iconId);
                        }
                    } catch (Exception e) {
                        Log.e("FolderWidget", "Error getting drawable: " + drawableName, e);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderWidget", "Error trying appfilter", e);
            }
            
            if (icon != null) {
                return icon;
            }
            
            // If appfilter fails, try direct drawable mapping - multiple strategies
            icon = findDrawableDirect(res, iconPackPackage, componentName, packageName);
            if (icon != null) {
                return icon;
            }
            
            // If direct mapping fails, try alternative naming strategies
            icon = findDrawableAlternative(res, iconPackPackage, packageName, className);
            if (icon != null) {
                return icon;
            }
            
        } catch (Exception e) {
            Log.e("FolderWidget", "Error accessing icon pack: " + iconPackPackage, e);
        }
        
        return null;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts, such as updates; only OPEN_APP is handled
        // here.
        super.onReceive(context, intent);
        
        if ("OPEN_APP".equals(intent.getAction())) {
            // A missing id reads as 0, which is treated as no widget and ignored.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            int position = intent.getIntExtra("APP_POSITION", 0);
            
            if (appWidgetId != 0) {
                ArrayList<String> selectedApps = getSelectedApps(context, appWidgetId);

                // The position is checked against the current list because the selection may have
                // shrunk since the click intent was built.
                if (position < selectedApps.size()) {
                    // Launch the app directly using package name
                    PackageManager pm = context.getPackageManager();
                    // Only the package is stored, so the launch uses that package's default launch
                    // intent. Packages without one are ignored silently.
                    Intent launchIntent = pm.getLaunchIntentForPackage(selectedApps.get(position));
                    if (launchIntent != null) {
                        // NEW_TASK is required when starting an activity from a broadcast receiver
                        // context.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }
}
