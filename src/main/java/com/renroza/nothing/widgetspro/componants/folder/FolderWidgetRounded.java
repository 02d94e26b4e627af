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
import android.content.res.XmlResourceParser;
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
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRounded;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FolderWidgetRounded extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,FolderWidgetRounded.class, ThemeCheckerService.class);

        for (int widgetId : appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // The licence flag and the sizing thresholds come from default preferences. Selected apps
        // and icon packs live in the separate FolderWidgetRoundedPrefs file, keyed per widget id.
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetLicensed = preferenceManager.getBoolean("FolderWidgetRounded", false);
        int min = preferenceManager.getInt("widget_min_height_threshold", 145);
        int max = preferenceManager.getInt("widget_max_width_for_scaling", 200);
        boolean materialYou = preferenceManager.getBoolean("material_you", false);

        RemoteViews remoteViews;
        // Without the licence flag, the filler layout is shown, and tapping it opens the store
        // page for this package.
        if (!widgetLicensed) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_paid_version_filler);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri googlePlay = Uri.parse("market://details?id=" + context.getPackageName());
            intent.setData(googlePlay);

            int immutable = PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | immutable
            );

            remoteViews.setOnClickPendingIntent(R.id.widget_app_layout, pendingIntent);
        } else {
            if (materialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.folder_widget_material_you_rounded);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.folder_widget_rounded);
            }
        }

        ArrayList<String> selectedApps = getSelectedApps(context, appWidgetId);
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetRoundedPrefs", Context.MODE_PRIVATE);
        String selectedIconPack = prefs.getString("icon_pack_" + appWidgetId, "default");
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchableApps = packageManager.queryIntentActivities(mainIntent, 0);

        Log.d("FolderWidgetRounded", "Widget " + appWidgetId + " using icon pack: " + selectedIconPack);

        // Always walks all nine slots so that slots with no app are reset to transparent and do
        // not keep an icon from an earlier update.
        for (int i = 0; i < 9; i++) {
            String appIconId = "app_icon_" + (i + 1);
            int iconResId = context.getResources().getIdentifier(appIconId, "id", context.getPackageName());

            // Resolves the stored package name against launcher activities. A package that has no
            // launcher entry leaves its slot blank.
            if (i < selectedApps.size() && i < launchableApps.size()) {
                String packageName = selectedApps.get(i);
                ResolveInfo selectedApp = null;
                for (ResolveInfo app : launchableApps) {
                    if (app.activityInfo.packageName.equals(packageName)) {
                        selectedApp = app;
                        break;
                    }
                }

                if (selectedApp != null) {
                    Drawable icon = null;

                    // Falls back to the app's own icon when no pack is chosen, when the pack has
                    // no match, or when loading from the pack throws.
                    if (selectedIconPack != null && !selectedIconPack.equals("default")) {
                        try {
                            icon = loadIconFromPack(context, selectedApp, selectedIconPack);

                        } catch (Exception e) {
                            Log.e("FolderWidgetRounded", "Error loading icon from pack " + selectedIconPack + " for " + selectedApp.activityInfo.packageName + ", using default", e);
                        }
                    }

                    if (icon == null) {
                        icon = selectedApp.loadIcon(context.getPackageManager());
                    }

                    Drawable drawable = icon;
                    Bitmap bitmap = null;
                    // Icons that are not bitmap-backed are rendered into an ARGB_8888 bitmap at
                    // their intrinsic size before they are cropped.
                    if (drawable != null) {
                        if (drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        } else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                            bitmap = Bitmap.createBitmap(
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888
                            );
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                        }
                    }

                    // Crops the icon to a circle. The square output takes the shorter side, e.g. a
                    // 192x144 bitmap gives diameter 144, and the source rect takes only the
                    // top-left 144x144 of the icon.
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        int diameter = Math.min(width, height);

                        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(output);

                        Paint paint = new Paint();
                        final Rect rect = new Rect(0, 0, diameter, diameter);

                        paint.setAntiAlias(true);
                        // Clears the new bitmap to fully transparent, so pixels outside the circle
                        // stay see-through.
                        canvas.drawARGB(0, 0, 0, 0);

                        int color = 0xFF424242;
                        paint.setColor(color);

                        // Draw a circular mask, then keep only the icon pixels inside it
                        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);

                        // SRC_IN keeps icon pixels only where the grey circle was already drawn.
                        // Because of that, the circle must be drawn before the bitmap, and the
                        // grey itself never shows.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                        canvas.drawBitmap(bitmap, rect, rect, paint);

                        remoteViews.setImageViewBitmap(iconResId, output);
                    } else {
                        remoteViews.setImageViewResource(iconResId, android.R.color.transparent);
                    }
                } else {
                    remoteViews.setImageViewResource(iconResId, android.R.color.transparent);
                }
            } else {
                remoteViews.setImageViewResource(iconResId, android.R.color.transparent);
            }

            Intent openAppIntent = new Intent(context, FolderWidgetRounded.class);
            openAppIntent.setAction("OPEN_APP");
            // onReceive reads these two extras back. APP_POSITION is the slot index, which is also
            // the index into getSelectedApps.
            openAppIntent.putExtra("appWidgetId", appWidgetId);
            openAppIntent.putExtra("APP_POSITION", i);

            int immutable = PendingIntent.FLAG_IMMUTABLE;
            // The request code appWidgetId * 10 + i gives each of the nine slots (i runs 0..8) its
            // own PendingIntent. With FLAG_UPDATE_CURRENT, a shared code would let the last slot's
            // APP_POSITION extra overwrite the others. For example, widget 7 uses codes 70..78.
            PendingIntent openAppPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 10 + i,
                    openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | immutable
            );
            remoteViews.setOnClickPendingIntent(iconResId, openAppPendingIntent);
        }

        // Without size options, the layout keeps its XML dimensions.
        if (options != null) {

            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // A widget shorter than the threshold is sized by its width, capped at max. Otherwise
            // the smaller of width and height is used. For example, with min 145 and max 200,
            // minWidth 250 and minHeight 120 give size 200. That makes icons 50 dp, frames about
            // 76.9 dp, top/bottom margins 30 dp and side margins 9 dp.
            int size;
            if (minHeight < min) {
                size = Math.min(minWidth, max);
            } else {
                size = Math.min(minWidth, minHeight);
            }
            float classSize = size * 0.25f;
            float marginSize = size * 0.15f;

            remoteViews.setViewLayoutHeight(R.id.widget_layout, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.widget_layout, size, TypedValue.COMPLEX_UNIT_DIP);

            float classSizeAnother = size / 2.6f;

            remoteViews.setViewLayoutHeight(R.id.frame0, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.frame0, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.frame1, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.frame1, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.frame2, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.frame2, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.frame3, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.frame3, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.frame4, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.frame4, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.frame5, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.frame5, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.frame8, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.frame8, classSizeAnother, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.app_icon_1, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.app_icon_1, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.app_icon_2, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.app_icon_2, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.app_icon_3, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.app_icon_3, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.app_icon_4, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.app_icon_4, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.app_icon_5, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.app_icon_5, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.app_icon_6, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.app_icon_6, classSize, TypedValue.COMPLEX_UNIT_DIP);
            // frame8 was already sized to classSizeAnother above. These later calls win, so frame8
            // ends up the same size as the icons.
            remoteViews.setViewLayoutHeight(R.id.frame8, classSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.frame8, classSize, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.frame0, RemoteViews.MARGIN_TOP, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.frame2, RemoteViews.MARGIN_TOP, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.frame3, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.frame5, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);

            // marginSize is reused for the side margins at 4.5% of size, after the 15% value has
            // been applied to the top and bottom margins.
            marginSize = size * 0.045f;
            remoteViews.setViewLayoutMargin(R.id.frame0, RemoteViews.MARGIN_START, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.frame3, RemoteViews.MARGIN_START, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.frame2, RemoteViews.MARGIN_END, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.frame5, RemoteViews.MARGIN_END, marginSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        Intent intent = new Intent(context, AppSelectionActivityRounded.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        int immutable = PendingIntent.FLAG_IMMUTABLE;
        // frame8 opens the per-widget selection screen. Its request code is the widget id alone,
        // which keeps the activity intents of different widgets apart.
        remoteViews.setOnClickPendingIntent(R.id.frame8, PendingIntent.getActivity(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutable
        ));
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * The stored value is a comma-separated package list. Empty segments are skipped, and each
     * entry is trimmed before it is added. A missing key gives an empty list.
     */
    public static ArrayList<String> getSelectedApps(Context context, int appWidgetId) {
        ArrayList<String> selectedPackages = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetRoundedPrefs", Context.MODE_PRIVATE);
        String key = "selected_apps_" + appWidgetId;
        String packagesString = prefs.getString(key, "");

        if (!packagesString.isEmpty()) {
            String[] packages = packagesString.split(",");
            for (String pkg : packages) {
                if (!pkg.isEmpty()) {
                    selectedPackages.add(pkg.trim());
                }
            }
        }

        return selectedPackages;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so that the standard widget broadcasts still reach onUpdate and the
        // other callbacks. Only OPEN_APP is handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if ("OPEN_APP".equals(action)) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            int appPosition = intent.getIntExtra("APP_POSITION", 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList<String> selectedApps = getSelectedApps(context, appWidgetId);
                // The app list is read again at tap time, so a position beyond the current list
                // does nothing.
                if (appPosition < selectedApps.size()) {
                    String packageName = selectedApps.get(appPosition);
                    PackageManager packageManager = context.getPackageManager();
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        // NEW_TASK is needed because the launch starts from a broadcast context
                        // rather than an activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    /**
     * Tries three sources in order and returns the first drawable found: the pack's appfilter
     * mapping, then drawable names built from the component, then names built from the package or
     * class. Returns null when the pack is missing or nothing matches.
     */
    public static Drawable loadIconFromPack(Context context, ResolveInfo appInfo, String iconPackPackage) {
        if (iconPackPackage.isEmpty() || iconPackPackage.equals("default")) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();

            try {
                pm.getPackageInfo(iconPackPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidgetRounded", "Icon pack not found: " + iconPackPackage);
                return null;
            }

            Resources iconPackRes;
            try {
                iconPackRes = pm.getResourcesForApplication(iconPackPackage);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidgetRounded", "Cannot get resources for icon pack: " + iconPackPackage);
                return null;
            }

            String packageName = appInfo.activityInfo.packageName;
            String className = appInfo.activityInfo.name;
            String componentName;
            
            // The component string must match the exact text used in the pack's appfilter
            // component attributes, because parseAppFilterDrawable compares with equals.
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null && launchIntent.getComponent() != null) {
                    componentName = launchIntent.getComponent().toString();
                } else {
                    componentName = "{" + packageName + "/" + className + "}";
                }
            } catch (Exception e) {
                Log.e("FolderWidgetRounded", "Error getting component name", e);
                componentName = "{" + packageName + "/" + className + "}";
            }

            Drawable drawable = null;
            
            // Lookup order: appfilter.xml mapping, then direct name mappings, then alternative name formats
            try {
                String drawableName = findAppFilterDrawable(iconPackRes, iconPackPackage, componentName);
                
                if (drawableName != null) {
                    try {
                        int drawableId = iconPackRes.getIdentifier(
                            drawableName, "drawable", iconPackPackage);
                        
                        if (drawableId != 0) {
                            drawable = iconPackRes.getDrawable(drawableId);
                        }
                    } catch (Exception e) {
                        Log.e("FolderWidgetRounded", "Error getting drawable: " + drawableName, e);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderWidgetRounded", "Error trying appfilter", e);
            }
            
            if (drawable != null) {
                return drawable;
            }
            
            drawable = loadDirectMappedDrawable(iconPackRes, iconPackPackage, componentName, packageName);
            if (drawable != null) {
                return drawable;
            }
            
            drawable = loadAlternativeDrawable(iconPackRes, iconPackPackage, packageName, className);
            if (drawable != null) {
                return drawable;
            }

            return null;

        } catch (Exception e) {
            Log.e("FolderWidgetRounded", "Error accessing icon pack: " + iconPackPackage, e);
            return null;
        }
    }
    
    /**
     * Looks in res/xml first. If that file exists, its result is returned even when it is null,
     * and the assets copy is then read only if parsing it threw.
     */
    public static String findAppFilterDrawable(Resources iconPackRes, String iconPackPackage, String componentName) {
        try {
            int appFilterId = iconPackRes.getIdentifier("appfilter", "xml", iconPackPackage);
            if (appFilterId != 0) {
                try {
                    XmlResourceParser parser = iconPackRes.getXml(appFilterId);
                    return parseAppFilterDrawable(parser, componentName);
                } catch (Exception e) {
                    Log.e("FolderWidgetRounded", "Error reading appfilter from resources", e);
                }
            }
            
            try {
                InputStream inputStream = iconPackRes.getAssets().open("appfilter.xml");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8");
                return parseAppFilterDrawable(parser, componentName);
            } catch (Exception e) {
                Log.d("FolderWidgetRounded", "No appfilter.xml in assets for " + iconPackPackage);
            }
        } catch (Exception e) {
            Log.e("FolderWidgetRounded", "Error reading appfilter.xml", e);
        }
        
        return null;
    }
    
    public static Drawable loadDirectMappedDrawable(Resources iconPackRes, String iconPackPackage,
                                                  String componentName, String packageName) {
        try {
            // The first name drops the first and last characters of componentName and then
            // replaces dots and slashes. For example, "{com.a/com.a.Main}" becomes
            // "com_a_com_a_main", and the package com.a also yields "com_a" and "com.a".
            String[] directMappings = {
                componentName.substring(1, componentName.length() - 1).toLowerCase().replace(".", "_").replace("/", "_"),
                packageName.toLowerCase().replace(".", "_"),
                packageName.toLowerCase()
            };
            
            for (String mapping : directMappings) {
                int resId = iconPackRes.getIdentifier(mapping, "drawable", iconPackPackage);
                if (resId != 0) {
                    try {
                        Drawable resolvedDrawable = iconPackRes.getDrawable(resId);
                        return resolvedDrawable;
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetRounded", "Error trying direct mapping", e);
        }
        
        return null;
    }
    
    public static Drawable loadAlternativeDrawable(Resources iconPackRes, String iconPackPackage,
                                                 String packageName, String className) {
        try {
            // For the package com.a.b and the class com.a.b.Main, this tries "com.a.b.Main",
            // "com_a_b_Main", "b" and "main", in that order.
            String[] alternativeFormats = {
                className,
                className.replace(".", "_"),
                packageName.substring(packageName.lastIndexOf('.') + 1).toLowerCase(),
                className.substring(className.lastIndexOf('.') + 1).toLowerCase()
            };
            
            for (String format : alternativeFormats) {
                int resId = iconPackRes.getIdentifier(format, "drawable", iconPackPackage);
                if (resId != 0) {
                    try {
                        Drawable resolvedDrawable = iconPackRes.getDrawable(resId);
                        return resolvedDrawable;
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetRounded", "Error trying alternative formats", e);
        }
        
        return null;
    }

    /**
     * Returns the drawable of the first item whose component attribute equals componentName
     * exactly. Items without a drawable attribute are ignored.
     */
    public static String parseAppFilterDrawable(XmlPullParser parser, String componentName) {
        int eventType;
        try {
            eventType = parser.getEventType();
        } catch (Exception e) {
            Log.e("FolderWidgetRounded", "Error parsing appfilter.xml", e);
            return null;
        }
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            try {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    
                    if (tagName != null && tagName.equals("item")) {
                        String component = null;
                        String drawable = null;
                        
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            try {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                
                                if (name != null && value != null) {
                                    if (name.equals("component")) {
                                        component = value;
                                    } else if (name.equals("drawable")) {
                                        drawable = value;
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
                
                // Advances in every case. If reading an event throws, one more next() is
                // attempted, and a second failure ends the scan with null.
                eventType = parser.next();
            } catch (Exception e) {
                try {
                    eventType = parser.next();
                } catch (Exception ex) {
                    break;
                }
            }
        }
        
        return null;
    }
}
