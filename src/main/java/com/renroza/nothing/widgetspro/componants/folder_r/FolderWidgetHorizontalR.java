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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityHorizontal;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FolderWidgetHorizontalR extends AppWidgetProvider {

    // High quality config for rendering icons
    public static final Bitmap.Config ICON_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Looks for an appfilter mapping first as an xml resource, then as an asset. Returns null when
     * neither exists or the component has no entry; a parse failure on the resource path falls
     * through to the asset path.
     */
    public static String getAppFilterDrawable(Resources iconPackRes, String packageName, String componentName) {
        try {
            // Try multiple ways to find appfilter.xml
            
            // Method 1: Try to find appfilter in resources
            int appFilterId = iconPackRes.getIdentifier("appfilter", "xml", packageName);
            if (appFilterId != 0) {
                try {
                    XmlPullParser parser = iconPackRes.getXml(appFilterId);
                    // A found resource returns directly, even null, so the asset file is only
                    // tried when the resource id is missing or reading it threw.
                    return findMappedDrawable(parser, componentName);
                } catch (Exception e) {
                    Log.e("FolderWidgetHorizontalR", "Error reading appfilter from resources", e);
                }
            }
            
            // Method 2: Try to find in assets (some icon packs store it there)
            try {
                InputStream is = iconPackRes.getAssets().open("appfilter.xml");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is, "UTF-8");
                return findMappedDrawable(parser, componentName);
            } catch (Exception e) {
                Log.d("FolderWidgetHorizontalR", "No appfilter.xml in assets for " + packageName);
            }
            
        } catch (Exception e) {
            Log.e("FolderWidgetHorizontalR", "Error reading appfilter.xml", e);
        }
        return null;
    }

    /**
     * Returns null for the "default" pack, an empty name, a pack not installed, or no match;
     * callers treat null as "use the app's own icon". Throws on a null iconPack because isEmpty is
     * called first.
     */
    public static Drawable loadIconPackIcon(Context context, ResolveInfo app, String iconPack) {
        if (iconPack.isEmpty() || iconPack.equals("default")) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            
            // Check if icon pack is installed and accessible
            try {
                pm.getPackageInfo(iconPack, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidgetHorizontalR", "Icon pack not found: " + iconPack);
                return null;
            }
            
            Resources iconPackRes;
            try {
                iconPackRes = pm.getResourcesForApplication(iconPack);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidgetHorizontalR", "Cannot get resources for icon pack: " + iconPack);
                return null;
            }
            
            String targetPackage = app.activityInfo.packageName;
            String targetActivity = app.activityInfo.name;
            
            // Get the proper component name format
            String componentName;
            try {
                // First try using Intent to get the proper component name format
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
                if (launchIntent != null && launchIntent.getComponent() != null) {
                    // ComponentName.toString gives the "ComponentInfo{pkg/cls}" form, which is not
                    // the "{pkg/cls}" fallback form, so appfilter matching and findDirectIcon's
                    // brace stripping see different strings depending on which branch ran.
                    componentName = launchIntent.getComponent().toString();
                } else {
                    // Fallback to standard format
                    componentName = "{" + targetPackage + "/" + targetActivity + "}";
                }
            } catch (Exception e) {
                Log.e("FolderWidgetHorizontalR", "Error getting component name", e);
                componentName = "{" + targetPackage + "/" + targetActivity + "}";
            }
            
            Log.d("FolderWidgetHorizontalR", "Looking for component: " + componentName);
            
            // Method 1: Try to find in appfilter.xml mapping
            Drawable appFilterIcon = null;
            try {
                String drawableName = getAppFilterDrawable(iconPackRes, iconPack, componentName);
                if (drawableName != null) {
                    try {
                        int resId = iconPackRes.getIdentifier(drawableName, "drawable", iconPack);
                        if (resId != 0) {
                            appFilterIcon = iconPackRes.getDrawable(resId);
                            if (appFilterIcon != null) {
                                Log.d("FolderWidgetHorizontalR", "Found icon from appfilter: " + drawableName);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("FolderWidgetHorizontalR", "Error getting drawable: " + drawableName, ex);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderWidgetHorizontalR", "Error trying appfilter", e);
            }
            
            // Lookup order is appfilter, then direct names, then alternative names; the first
            // non-null drawable wins.
            if (appFilterIcon != null) {
                return appFilterIcon;
            }
            
            // Method 2: Try direct mapping - convert component name to drawable name
            Drawable directIcon = findDirectIcon(iconPackRes, iconPack, componentName, targetPackage);
            if (directIcon != null) {
                return directIcon;
            }
            
            // Method 3: Try alternative name formats
            Drawable alternativeIcon = findAlternativeIcon(iconPackRes, iconPack, targetPackage, targetActivity);
            if (alternativeIcon != null) {
                return alternativeIcon;
            }
            
            Log.d("FolderWidgetHorizontalR", "No icon found in pack " + iconPack + " for " + targetPackage);
            return null;
            
        } catch (Exception e) {
            Log.e("FolderWidgetHorizontalR", "Error accessing icon pack: " + iconPack, e);
            return null;
        }
    }

    /**
     * Scans forward for the first item whose component attribute equals targetComponent exactly
     * and has a drawable; matching is case sensitive and the first duplicate entry wins. Returns
     * null at end of document.
     */
    public static String findMappedDrawable(XmlPullParser parser, String targetComponent) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if (tagName != null && tagName.equals("item")) {
                            String component = null;
                            String drawable = null;
                            
                            // Get all attributes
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
                                    // Skip this attribute if there's an error
                                }
                            }
                            
                            // Check if this matches our target component
                            if (component != null && component.equals(targetComponent) && drawable != null) {
                                Log.d("FolderWidgetHorizontalR", "Found mapping: " + component + " -> " + drawable);
                                return drawable;
                            }
                        }
                    }
                    eventType = parser.next();
                } catch (Exception e) {
                    // Skip this item if there's an error
                    try {
                        eventType = parser.next();
                    } catch (Exception ex) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetHorizontalR", "Error parsing appfilter.xml", e);
        }
        return null;
    }

    /**
     * Tries, in order, the package name, the package with dots as underscores, the lowercased
     * simple activity name, and the lowercased last package segment. The last two are broad and
     * can match an unrelated drawable shared by many apps.
     */
    public static Drawable findAlternativeIcon(Resources iconPackRes, String iconPack, 
                                               String packageName, String activityName) {
        try {
            String componentOnly = packageName;
            String[] possibleNames = {
                componentOnly,                                           // com.instagram.android
                componentOnly.replace(".", "_"),                        // com_instagram_android
                activityName.substring(activityName.lastIndexOf('.') + 1).toLowerCase(), // mainactivity
                componentOnly.substring(componentOnly.lastIndexOf('.') + 1).toLowerCase() // android
            };
            
            for (String name : possibleNames) {
                int resId = iconPackRes.getIdentifier(name, "drawable", iconPack);
                if (resId != 0) {
                    try {
                        Drawable icon = iconPackRes.getDrawable(resId);
                        if (icon != null) {
                            Log.d("FolderWidgetHorizontalR", "Found icon from alternative format: " + name + " for " + packageName);
                            return icon;
                        }
                    } catch (Exception e) {
                        // Try next format
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetHorizontalR", "Error trying alternative formats", e);
        }
        return null;
    }

    public static Drawable findDirectIcon(Resources iconPackRes, String iconPack, String componentName, String packageName) {
        try {
            // Try to extract the actual resource name from component name
            // Component format: {com.package/com.package.Activity}
            String cleanComponent = componentName.substring(1, componentName.length() - 1); // Remove { }
            
            // Try different naming patterns
            String[] possibleNames = {
                cleanComponent.toLowerCase().replace(".", "_").replace("/", "_"),
                packageName.toLowerCase().replace(".", "_"),
                packageName.toLowerCase()
            };
            
            for (String name : possibleNames) {
                int resId = iconPackRes.getIdentifier(name, "drawable", iconPack);
                if (resId != 0) {
                    try {
                        Drawable icon = iconPackRes.getDrawable(resId);
                        if (icon != null) {
                            Log.d("FolderWidgetHorizontalR", "Found icon from direct mapping: " + name + " for " + packageName);
                            return icon;
                        }
                    } catch (Exception e) {
                        // Try next name
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetHorizontalR", "Error trying direct mapping", e);
        }
        return null;
    }

    /**
     * Preferences store packages as one comma-joined string per widget id; empty pieces are
     * skipped and order is kept, since order maps to slot position. Missing key yields an empty
     * list.
     */
    public static ArrayList<String> loadSelectedApps(Context context, int appWidgetId) {
        ArrayList<String> apps = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String selectedApps = prefs.getString("selected_apps_" + appWidgetId, "");
        
        if (!selectedApps.isEmpty()) {
            String[] appArray = selectedApps.split(",");
            for (String app : appArray) {
                if (!app.isEmpty()) {
                    // The emptiness check runs before trim, so a piece of only spaces is added as
                    // an empty string.
                    apps.add(app.trim());
                }
            }
        }
        return apps;
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefsDefault = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults apply when the user never set the thresholds: 145 for height and 200 for the
        // square cap.
        int thresholdHeight = prefsDefault.getInt("widget_min_height_threshold", 145);
        int maxSquareSize = prefsDefault.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The preference flag chooses the real layout; without it a different layout is shown
        // whose tap opens the store page, while icons are still bound to ids that layout may not
        // contain.
        if (prefsDefault.getBoolean("FolderWidgetHorizontalR", false)) {
            if (prefsDefault.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_horizontal_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_horizontal_r);
            }

        } else {

            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Tap on CTA to open Play Store
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent marketPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    marketIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        }

        ArrayList<String> selectedApps = loadSelectedApps(context, appWidgetId);
        SharedPreferences iconPackPrefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String iconPack = iconPackPrefs.getString("icon_pack_" + appWidgetId, "default");

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchableApps = pm.queryIntentActivities(mainIntent, 0);
        // Get current size dynamically
        int size = 48; // default size
        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);

            // Calculate icon size based on widget dimensions
            int minDimension = Math.min(width, height);
            if (minDimension <= 80) {
                size = 36;
            } else if (minDimension >= 200) {
                size = 64;
            } else {
                // Linear ramp between 80dp and 200dp mapping to 36..64dp icons; e.g. minDimension
                // 140 gives 36 + (60/120*28) = 36 + 14 = 50dp. The float division keeps the
                // fraction before the int cast truncates.
                size = 36 + (int) ((minDimension - 80) / 120.0f * 28);
            }
            Log.d("FolderWidgetHorizontalR", "Widget dimensions: " + width + "x" + height + ", calculated icon size: " + size + "dp");
        }
// Convert DP to PX and round properly
        int iconSize = Math.round(size * context.getResources().getDisplayMetrics().density);

        Log.d("FolderWidgetHorizontalR", "Widget " + appWidgetId + " using icon pack: " + iconPack + ", icon size: " + size + "dp (" + iconSize + "px)");

        // Track total memory allocated for icons
        long totalMemory = 0;

        for (int i = 0; i < 6; i++) {
            String iconId = "app_icon_" + (i + 1);
            int iconResId = context.getResources().getIdentifier(iconId, "id", context.getPackageName());

            // Slot i is filled only when a saved package exists at that index; the second bound
            // compares against the count of launchable apps, not against a match, so the actual
            // lookup below can still find nothing.
            if (i < selectedApps.size() && i < launchableApps.size()) {
                String packageName = selectedApps.get(i);
                ResolveInfo appInfo = null;
                for (ResolveInfo info : launchableApps) {
                    // Matches on package name only, so the first launcher activity returned for a
                    // package wins when it has several.
                    if (info.activityInfo.packageName.equals(packageName)) {
                        appInfo = info;
                        break;
                    }
                }
                if (appInfo != null) {
                    Drawable originalIcon = null;
                    if (iconPack != null && !iconPack.equals("default")) {
                        try {
                            originalIcon = loadIconPackIcon(context, appInfo, iconPack);
                        } catch (Exception e) {
                            Log.e("FolderWidgetHorizontalR", "Error loading icon from pack " + iconPack + " for " + appInfo.activityInfo.packageName + ", using default", e);
                        }
                        Log.d("FolderWidgetHorizontalR", "Icon for " + appInfo.activityInfo.packageName + " from pack " + iconPack + ": " + (originalIcon != null ? "found" : "not found"));
                    }
                    if (originalIcon == null) {
                        originalIcon = appInfo.loadIcon(context.getPackageManager());
                        Log.d("FolderWidgetHorizontalR", "Using default icon for " + appInfo.activityInfo.packageName);
                    }

                    // Create circular icon with high quality settings
                    Bitmap launcher = null;
                    if (originalIcon != null) {
                        try {
                            // Create bitmap with high quality config first for better rendering
                            launcher = Bitmap.createBitmap(iconSize, iconSize, ICON_CONFIG);
                            Canvas canvas = new Canvas(launcher);

                            // Make the background transparent instead of black
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            // Use high quality rendering settings
                            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            paint.setDither(true);

                            // Create a temporary high-quality bitmap for the icon
                            Bitmap icon = Bitmap.createBitmap(iconSize, iconSize, ICON_CONFIG);
                            Canvas iconCanvas = new Canvas(icon);
                            iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            // Bounds must be set before draw, otherwise a drawable renders at its
                            // own intrinsic bounds, possibly empty.
                            originalIcon.setBounds(0, 0, iconSize, iconSize);
                            originalIcon.draw(iconCanvas);

                            // Apply circular mask with high quality
                            Bitmap output = Bitmap.createBitmap(iconSize, iconSize, ICON_CONFIG);
                            Canvas maskCanvas = new Canvas(output);
                            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setAntiAlias(true);
                            maskPaint.setColor(Color.WHITE);

                            maskCanvas.drawCircle(iconSize / 2f, iconSize / 2f, iconSize / 2f, maskPaint);

                            // Draw the icon with the circular mask applied
                            canvas.drawBitmap(icon, 0, 0, paint);
                            Paint usePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            usePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            canvas.drawBitmap(output, 0, 0, usePaint);

                            // Clean up temporary bitmaps
                            icon.recycle();
                            output.recycle();

                        } catch (Exception e) {
                            Log.e("FolderWidgetHorizontalR", "Error creating high quality icon", e);
                            launcher = null;
                        }
                    }

                    // Calculate memory usage and check if it's within limits (16 MB)
                    if (launcher != null) {
                        long iconBytes = launcher.getByteCount();
                        totalMemory += iconBytes;

                        // Budget check after adding this icon's bytes. At ARGB_8888 one icon costs
                        // iconSize*iconSize*4 bytes, e.g. 64dp at density 3 is 192px, about 144
                        // KB, so six icons stay far under 16 MB and this branch only triggers for
                        // very large pixel sizes.
                        if (totalMemory > 16 * 1024 * 1024) { // 16 MB limit
                            Log.w("FolderWidgetHorizontalR", "Memory limit reached, optimizing remaining icons");
                            // If we would exceed the limit, optimize this icon
                            launcher.recycle();
                            launcher = null;

                            // Create a smaller, more memory-efficient icon using ARGB_4444
                            if (originalIcon != null) {
                                try {
                                    // ARGB_4444 halves bytes per pixel; the circle is applied by
                                    // clipPath instead of a mask bitmap, which avoids the two
                                    // extra temporary bitmaps, at the cost of an aliased edge
                                    // since clipping is not antialiased.
                                    launcher = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
                                    Canvas canvas = new Canvas(launcher);
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    paint.setAntiAlias(true);
                                    paint.setFilterBitmap(true);

                                    Path circlePath = new Path();
                                    circlePath.addCircle(iconSize / 2f, iconSize / 2f, iconSize / 2f, Path.Direction.CW);
                                    canvas.clipPath(circlePath);

                                    originalIcon.setBounds(0, 0, iconSize, iconSize);
                                    originalIcon.draw(canvas);
                                } catch (Exception e) {
                                    Log.e("FolderWidgetHorizontalR", "Error creating optimized icon", e);
                                    launcher = null;
                                }
                            }

                            // Recalculate memory if optimized icon was created
                            if (launcher != null) {
                                // Replaces the discarded 8888 icon's bytes with the smaller
                                // bitmap's, so later slots are measured against what was actually
                                // kept.
                                totalMemory = totalMemory - iconBytes + launcher.getByteCount();
                            }
                        }

                        if (launcher != null) {
                            views.setImageViewBitmap(iconResId, launcher);
                        } else {
                            // Every path that produces no bitmap sets a transparent image so a
                            // slot never keeps a stale icon from an earlier update of the same
                            // RemoteViews.
                            views.setImageViewResource(iconResId, android.R.color.transparent);
                        }
                    } else {
                        views.setImageViewResource(iconResId, android.R.color.transparent);
                    }
                } else {
                    views.setImageViewResource(iconResId, android.R.color.transparent);
                }
            } else {
                views.setImageViewResource(iconResId, android.R.color.transparent);
            }

            // The click always goes through this provider rather than launching directly, so the
            // package is re-read from preferences at tap time by slot position.
            Intent appIntent = new Intent(context, FolderWidgetHorizontalR.class);
            appIntent.setAction("OPEN_APP");
            appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            appIntent.putExtra("APP_POSITION", i);
            PendingIntent appPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 10 + i,
                    appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(iconResId, appPendingIntent);
        }

        // Log total memory used
        Log.d("FolderWidgetHorizontalR", "Total memory used: " + (totalMemory / 1024 / 1024) + " MB");

        if (options != null) {
            // Read without defaults here, so missing keys yield 0 and a zero height is passed to
            // the layout.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxsize = prefsDefault.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxsize));
            // Caps the layout height by the user preference (default 72dp); icon views are then
            // sized to 60% of it, e.g. 72 gives 43.2dp squares.
            if (maxHeight > maxsize) {
                maxHeight = maxsize;
            }
            float rectangleHeight;
            // squareSize is computed from the threshold and max-width preferences but is not
            // applied to any view below.
            int squareSize;
            if (minHeight < thresholdHeight) {
                squareSize = Math.min(minWidth, maxSquareSize);
            } else {
                squareSize = Math.min(minWidth, minHeight);
            }
            views.setViewLayoutHeight(R.id.folder_widget, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            rectangleHeight = maxHeight * 0.6f;
            views.setViewLayoutHeight(R.id.app_icon_1, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_2, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_3, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_4, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_5, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_5, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_6, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_6, rectangleHeight, TypedValue.COMPLEX_UNIT_DIP);

        }

        Intent configIntent = new Intent(context, AppSelectionActivityHorizontal.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code appWidgetId keeps each widget's configuration intent separate so its extra
        // is not overwritten by another widget's.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // With nothing selected, both the overlay and the whole folder open the selection screen;
        // otherwise the folder click is cleared so taps reach the per-icon intents.
        if (selectedApps.isEmpty()) {
            views.setInt(R.id.empty_state_overlay, "setVisibility", android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.empty_state_overlay, pendingIntent);
            views.setOnClickPendingIntent(R.id.folder_widget, pendingIntent);
        } else {
            views.setInt(R.id.empty_state_overlay, "setVisibility", android.view.View.GONE);
            views.setOnClickPendingIntent(R.id.folder_widget, null);
        }

        // Failures pushing the views are logged rather than thrown so one widget's error does not
        // abort the loop in onUpdate.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            Log.e("FolderWidgetHorizontalR", "Error updating widget: " + e.getMessage(), e);
        }
    }

    /**
     * Starts the theme checker before rendering; each widget is redrawn with its current size
     * options so icon sizing matches.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start theme checker service if not already running
        ServiceHelper.startServiceIfNotStarted(context, FolderWidgetHorizontalR.class, ThemeCheckerService.class);
        
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call is kept so standard widget broadcasts still reach onUpdate and the
        // other callbacks.
        super.onReceive(context, intent);
        if ("OPEN_APP".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int position = intent.getIntExtra("APP_POSITION", 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList<String> selectedApps = loadSelectedApps(context, appWidgetId);
                // Position comes from the intent extra and defaults to 0; the size check guards
                // against the selection having shrunk since the intent was built.
                if (position < selectedApps.size()) {
                    String packageName = selectedApps.get(position);
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        // NEW_TASK is required because the start comes from a receiver context,
                        // not an activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    /**
     * Redraws on resize so icon pixel size and view heights follow the new bounds.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
