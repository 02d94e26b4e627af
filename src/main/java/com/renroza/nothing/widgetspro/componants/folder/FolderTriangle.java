package com.renroza.nothing.widgetspro.componants.folder;

import helpers.PrefsHelper;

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
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityTriangle;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FolderTriangle extends AppWidgetProvider {
    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started on each update, so theme changes keep being tracked
        // after a restart.
        ServiceHelper.startServiceIfNotStarted(context, FolderTriangle.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate and the other
        // callbacks. Only OPEN_APP is handled here.
        super.onReceive(context, intent);
        if ("OPEN_APP".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int appPosition = intent.getIntExtra("APP_POSITION", 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList<String> selectedApps = getSelectedApps(context, appWidgetId);
                // The position may point past the end of the list if apps were deselected after
                // the PendingIntent was created. Such taps are ignored.
                if (appPosition < selectedApps.size()) {
                    String packageName = selectedApps.get(appPosition);
                    Intent launchIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        // NEW_TASK is required because startActivity is called from a receiver
                        // context, not from an activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int widgetMinHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForSquare = defaultPrefs.getInt("widget_max_width_for_scaling", 200);
        boolean isActive = defaultPrefs.getBoolean("FolderTriangle", false);
        if (!isActive) {
            views = new RemoteViews(context.getPackageName(), R.layout.extend_layout_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // While the widget is not active, tapping the background opens the app's store page
            // instead of any folder behaviour.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.carouselBackground, pendingIntent);
        } else {
            boolean isMaterialYou = defaultPrefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.folder_nothing_widget_vivid);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.folder_nothing_widget);
            }
        }

        ArrayList<String> selectedApps = getSelectedApps(context, appWidgetId);
        String selectedIconPack = PrefsHelper.getWidgetString("icon_pack_", appWidgetId, context.getSharedPreferences("FolderTrianglePrefs", android.content.Context.MODE_PRIVATE), "default");
        
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = pm.queryIntentActivities(intent, 0);
        
        Log.d("FolderTriangle", "Widget " + appWidgetId + " using icon pack: " + selectedIconPack);
        
        for (int i = 0; i < 9; i++) {
            String iconViewId = "app_icon_" + (i + 1);
            // Icon views are found by name, app_icon_1 to app_icon_9. A layout lacking one of
            // these gives 0, which RemoteViews cannot target.
            int viewId = context.getResources().getIdentifier(iconViewId, "id", context.getPackageName());
            
            // A slot is filled only when its index falls within both the saved list and the
            // launcher activity list. Every other slot is cleared to transparent.
            if (i < selectedApps.size() && i < availableActivities.size()) {
                String packageName = selectedApps.get(i);
                ResolveInfo resolveInfo = null;
                
                // This takes the first launcher activity whose package matches. A saved package
                // with no launcher activity leaves resolveInfo null, and the slot is cleared.
                for (ResolveInfo info : availableActivities) {
                    if (info.activityInfo.packageName.equals(packageName)) {
                        resolveInfo = info;
                        break;
                    }
                }
                
                if (resolveInfo != null) {
                    Drawable iconDrawable = null;
                    // The value "default" means no icon pack. Any failure while loading from the
                    // pack is logged, and the system icon is used instead.
                    if (selectedIconPack != null && !selectedIconPack.equals("default")) {
                        try {
                            iconDrawable = loadIconFromPack(context, resolveInfo, selectedIconPack);
                        } catch (Exception e) {
                            Log.e("FolderTriangle", "Error loading icon from pack " +
                                selectedIconPack + " for " + resolveInfo.activityInfo.packageName + ", using default", e);
                        }
                    }
                        
                    if (iconDrawable == null) {
                        iconDrawable = resolveInfo.loadIcon(context.getPackageManager());
                    }
                    
                    Bitmap appIcon = null;
                    if (iconDrawable != null) {
                        if (iconDrawable instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) iconDrawable;
                            appIcon = bitmapDrawable.getBitmap();
                        } else if (iconDrawable.getIntrinsicWidth() > 0 && iconDrawable.getIntrinsicHeight() > 0) {
                            // Non-bitmap drawables, such as adaptive or vector icons, are
                            // rasterised at their intrinsic size. setBounds must cover the whole
                            // canvas, or the drawable paints nothing or only part of itself.
                            appIcon = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), 
                                                      iconDrawable.getIntrinsicHeight(), 
                                                      Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(appIcon);
                            iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            iconDrawable.draw(canvas);
                        }
                    }
                    
                    if (appIcon != null) {
                        // The icon is cropped to a square on its smaller side before masking. For
                        // example, a 192x144 bitmap gives a 144x144 output, and the source is
                        // clipped to its top-left 144x144 region.
                        int size = Math.min(appIcon.getWidth(), appIcon.getHeight());
                        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(output);
                        Paint paint = new Paint();
                        Rect rect = new Rect(0, 0, size, size);

                        paint.setAntiAlias(true);
                        canvas.drawARGB(0, 0, 0, 0);
                        paint.setColor(0xff424242);
                        canvas.drawCircle(size/2f, size/2f, size/2f, paint);

                        // SRC_IN keeps icon pixels only where the circle was already drawn, so the
                        // result is a round icon. The grey fill colour never shows through,
                        // because the bitmap replaces it inside the circle.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(appIcon, rect, rect, paint);
                        views.setImageViewBitmap(viewId, output);
                    } else {
                        views.setImageViewResource(viewId, android.R.color.transparent);
                    }
                } else {
                    views.setImageViewResource(viewId, android.R.color.transparent);
                }
            } else {
                // A RemoteViews object replaces the whole widget, so each empty slot is set to
                // transparent explicitly. This keeps an icon from a previous update from staying
                // visible.
                views.setImageViewResource(viewId, android.R.color.transparent);
            }
            
            Intent openAppIntent = new Intent(context, FolderTriangle.class);
            openAppIntent.setAction("OPEN_APP");
            openAppIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            openAppIntent.putExtra("APP_POSITION", i);
            // The request code must differ per widget and per slot. PendingIntents that differ
            // only in extras count as the same intent, so FLAG_UPDATE_CURRENT would overwrite the
            // APP_POSITION of the other slots. For example, widget 7, slot 3 gives 7 * 10 + 3 =
            // 73. Slots only run from 0 to 8 here.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
                    appWidgetId * 10 + i,
                    openAppIntent, 
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(viewId, pendingIntent);
        }
        
        // Dynamic resizing based on widget options
        if (newOptions != null) {
            // The option values are in dp, which is why every size and margin below uses
            // COMPLEX_UNIT_DIP.
            int widthLimit = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int heightLimit = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            
            float containerSize;
            
            // Example: with a width of 250 dp, a height of 120 dp and the default threshold of
            // 145, the height is constrained, so containerSize = min(250, 200) = 200. With a
            // height of 300 dp instead, containerSize = min(250, 300) = 250.
            if (heightLimit < widgetMinHeightThreshold) {
                // When height is constrained, use width as baseline but limit based on max scaling
                containerSize = Math.min(widthLimit, widgetMaxWidthForSquare);
            } else {
                // Otherwise use the smaller of width and height
                containerSize = Math.min(widthLimit, heightLimit);
            }
            
            views.setViewLayoutHeight(R.id.outer_container, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.outer_container, containerSize, TypedValue.COMPLEX_UNIT_DIP);

            // Example: a containerSize of 200 gives icon containers of about 76.9 dp. On the same
            // 200 base, icons are 50 dp, containerMargin is 9 dp and iconMargin is 30 dp.
            float iconContainerSize = containerSize / 2.6f;

            views.setViewLayoutHeight(R.id.icon_container_1, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_container_1, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.icon_container_2, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_container_2, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.icon_container_3, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_container_3, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.icon_container_4, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_container_4, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.icon_container_5, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_container_5, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.icon_container_9, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_container_9, iconContainerSize, TypedValue.COMPLEX_UNIT_DIP);
            
            // Icon size is a quarter of the container size
            float squareIconSize = 0.25f * containerSize;
            
            views.setViewLayoutHeight(R.id.app_icon_1, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.app_icon_2, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.app_icon_3, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.app_icon_4, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.app_icon_5, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_5, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            
            views.setViewLayoutHeight(R.id.app_icon_9, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_9, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);

            // This repeats the size call for icon_container_9 and runs after the earlier call on
            // line 232. The later call wins, so container 9 ends up icon-sized, not containerSize
            // / 2.6.
            views.setViewLayoutHeight(R.id.icon_container_9, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_container_9, squareIconSize, TypedValue.COMPLEX_UNIT_DIP);

            // Margins are proportional to the container size
            float containerMargin = 0.045f * containerSize;
            float iconMargin = 0.15f * containerSize;
            
            views.setViewLayoutMargin(R.id.icon_container_1, RemoteViews.MARGIN_TOP, containerMargin, TypedValue.COMPLEX_UNIT_DIP); 
            views.setViewLayoutMargin(R.id.icon_container_3, RemoteViews.MARGIN_TOP, iconMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.icon_container_1, RemoteViews.MARGIN_START, 0.03f * containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_container_2, RemoteViews.MARGIN_START, iconMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_container_3, RemoteViews.MARGIN_END, iconMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.icon_container_4, RemoteViews.MARGIN_BOTTOM, containerMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_container_4, RemoteViews.MARGIN_START, containerSize * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_container_5, RemoteViews.MARGIN_END, containerSize * 0.01f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.icon_container_6, RemoteViews.MARGIN_BOTTOM, iconMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_container_5, RemoteViews.MARGIN_BOTTOM, containerMargin, TypedValue.COMPLEX_UNIT_DIP);

        }
        
        Intent configIntent = WidgetIntents.createActivityIntent(context, AppSelectionActivityTriangle.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping container 9 opens the app selection screen for this widget. Its request code is
        // the widget id, which keeps each widget's config intent separate.
        views.setOnClickPendingIntent(R.id.icon_container_9, configPendingIntent);

        // This sends the full layout, so every view the widget needs must be set in this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    
    /**
     * The saved value is a comma-separated list of package names. An empty or missing value yields
     * an empty list. Empty entries are skipped and the others are trimmed. Order is kept, and
     * index i maps to slot i.
     */
    public static ArrayList<String> getSelectedApps(Context context, int appWidgetId) {
        ArrayList<String> selectedApps = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("FolderTrianglePrefs", Context.MODE_PRIVATE);
        String savedApps = PrefsHelper.getWidgetString("selected_apps_", appWidgetId, prefs, "");
        
        if (!savedApps.isEmpty()) {
            String[] apps = savedApps.split(",");
            for (String app : apps) {
                if (!app.isEmpty()) {
                    selectedApps.add(app.trim());
                }
            }
        }
        
        return selectedApps;
    }

    // Loads an app's icon from the selected icon pack
    public static Drawable loadIconFromPack(Context context, ResolveInfo resolveInfo, String packageName) {
        // An empty name or "default" means no pack, and null tells the caller to use the system
        // icon.
        if (packageName.isEmpty() || packageName.equals("default")) {
            return null;
        }
        
        try {
            PackageManager pm = context.getPackageManager();
            
            // Check if icon pack package exists
            try {
                // Checking installation first keeps a removed pack from reaching the resource
                // lookups.
                pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderTriangle", "Icon pack not found: " + packageName);
                return null;
            }
            
            Resources iconPackResources;
            try {
                iconPackResources = pm.getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderTriangle", "Cannot get resources for icon pack: " + packageName);
                return null;
            }
            
            String packageKey = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            
            String actualComponentName = null;

            try {
                // Try to get the actual component name
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageKey);
                if (launchIntent != null && launchIntent.getComponent() != null) {
                    actualComponentName = launchIntent.getComponent().toString();
                }
            } catch (Exception e) {
                Log.e("FolderTriangle", "Error getting component name", e);
            }
            if (actualComponentName == null) {
                actualComponentName = "{" + packageKey + "/" + className + "}";
            }
            
            // Try appfilter.xml with the component name
            Drawable iconDrawable = null;
            // Lookup order is: the appfilter mapping, then direct names, then alternative names.
            // The first drawable found wins.
            try {
                String mappedIconName = getAppFilterDrawableName(iconPackResources, packageName, actualComponentName);
                if (mappedIconName != null) {
                    try {
                        int resId = iconPackResources.getIdentifier(mappedIconName, "drawable", packageName);
                        if (resId != 0) {
                            iconDrawable = iconPackResources.getDrawable(resId);
                        }
                    } catch (Exception ex) {
                        Log.e("FolderTriangle", "Error getting drawable: " + mappedIconName, ex);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderTriangle", "Error trying appfilter", e);
            }
            if (iconDrawable != null) {
                return iconDrawable;
            }
            
            // Fall back to direct name mapping, then to alternative name formats
            Drawable directDrawable = loadDirectMappedDrawable(iconPackResources, packageName, actualComponentName, packageKey);
            if (directDrawable != null) {
                return directDrawable;
            }
            
            Drawable alternativeDrawable = loadAlternativeNameDrawable(iconPackResources, packageName, packageKey, className);
            if (alternativeDrawable != null) {
                return alternativeDrawable;
            }
            
        } catch (Exception e) {
            Log.e("FolderTriangle", "Error accessing icon pack: " + packageName, e);
        }
        
        return null;
    }

    // Helper method to get appfilter drawable name
    public static String getAppFilterDrawableName(Resources iconPackResources, String packageName, String componentName) {
        try {
            // Look for appfilter.xml as an xml resource first
            int xmlResId = iconPackResources.getIdentifier("appfilter", "xml", packageName);
            
            // A compiled xml/appfilter resource is read first. The assets copy is tried only when
            // no resource exists or reading it throws.
            if (xmlResId != 0) {
                try {
                    XmlPullParser parser = iconPackResources.getXml(xmlResId);
                    return parseAppFilterDrawable(parser, componentName);
                } catch (Exception e) {
                    Log.e("FolderTriangle", "Error reading appfilter from resources", e);
                }
            }
            
            // If resource appfilter not found, try assets
            try {
                InputStream inputStream = iconPackResources.getAssets().open("appfilter.xml");
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserFactory.newPullParser();
                // The assets file is parsed as UTF-8. Any failure here, including a missing file,
                // returns null without further fallback.
                parser.setInput(inputStream, "UTF-8");
                return parseAppFilterDrawable(parser, componentName);
            } catch (Exception e) {
                Log.d("FolderTriangle", "No appfilter.xml in assets for " + packageName);
                return null;
            }
        } catch (Exception e) {
            Log.e("FolderTriangle", "Error reading appfilter.xml", e);
        }
        return null;
    }

    // Helper method to parse appfilter.xml drawable mapping
    public static String parseAppFilterDrawable(XmlPullParser parser, String componentName) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        // Only <item> tags with both component and drawable attributes count.
                        // Matching is an exact, case-sensitive string comparison, and the first
                        // match returns.
                        if (name != null && name.equals("item")) {
                            String itemComponent = null;
                            String itemDrawable = null;
                            
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                try {
                                    String attrName = parser.getAttributeName(i);
                                    String attrValue = parser.getAttributeValue(i);
                                    
                                    if (attrName != null && attrValue != null) {
                                        if (attrName.equals("component")) {
                                            itemComponent = attrValue;
                                        } else if (attrName.equals("drawable")) {
                                            itemDrawable = attrValue;
                                        }
                                    }
                                } catch (Exception e) {
                                    // Continue processing other attributes
                                }
                            }
                            
                            if (itemComponent != null && itemComponent.equals(componentName) && itemDrawable != null) {
                                return itemDrawable;
                            }
                        }
                    }
                    // The parser advances on every path. After a failing event it tries to step
                    // once more and stops if that also fails, so a malformed file cannot cause an
                    // endless loop.
                    eventType = parser.next();
                } catch (Exception e) {
                    // If there's an error with this event, move to the next one
                    try {
                        eventType = parser.next();
                    } catch (Exception ex) {
                        // If we can't recover, break out of the loop
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderTriangle", "Error parsing appfilter.xml", e);
        }
        return null;
    }

    // Helper method to try alternative name formats
    public static Drawable loadAlternativeNameDrawable(Resources iconPackRes, String packageName, String appPackage, String className) {
        try {
            // The names are tried in this order. For example, the package com.foo.bar with class
            // com.foo.bar.MainActivity gives "com.foo.bar", "com_foo_bar", "mainactivity" and
            // "bar". A name without a dot is used whole, because lastIndexOf returns -1.
            String[] alternativeNames = {
                appPackage,
                appPackage.replace(".", "_"),
                className.substring(className.lastIndexOf('.') + 1).toLowerCase(),
                appPackage.substring(appPackage.lastIndexOf('.') + 1).toLowerCase(),
            };
            
            for (String name : alternativeNames) {
                int resId = iconPackRes.getIdentifier(name, "drawable", packageName);
                // A name that resolves but fails to load does not stop the search. The next name
                // is still tried.
                if (resId != 0) {
                    try {
                        return iconPackRes.getDrawable(resId);
                    } catch (Exception e) {
                        // Continue trying other names
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderTriangle", "Error trying alternative formats", e);
        }
        return null;
    }

    // Helper method to try direct mapping
    public static Drawable loadDirectMappedDrawable(Resources iconPackRes, String packageName, String componentName, String appPackage) {
        try {
            // Try direct component name mapping (e.g., "component/name" -> "component_name")
            String cleanComponentName = componentName
                .substring(1, componentName.length() - 1) // Drop the first and last characters
                .toLowerCase()
                .replace(".", "_")
                .replace("/", "_");
            
            // Try different variations
            String[] nameVariations = {
                cleanComponentName,
                appPackage.toLowerCase().replace(".", "_"),
                appPackage.toLowerCase()
            };
            
            for (String name : nameVariations) {
                int resId = iconPackRes.getIdentifier(name, "drawable", packageName);
                if (resId != 0) {
                    try {
                        return iconPackRes.getDrawable(resId);
                    } catch (Exception e) {
                        // Continue trying other variations
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderTriangle", "Error trying direct mapping", e);
        }
        return null;
    }
}
