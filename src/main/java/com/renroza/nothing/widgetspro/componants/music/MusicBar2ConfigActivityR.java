package com.renroza.nothing.widgetspro.componants.music;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppListAdapter;

import i.k;

import java.util.ArrayList;
import java.util.List;

import model.AppItem;

/**
 * Lists the apps that answer the music category for one widget and hands them to AppListAdapter,
 * with a "System Default" row first.
 */
public class MusicBar2ConfigActivityR extends k {
    
    public static final int DEFAULT_WIDGET_ID = 0;    public int appWidgetId = DEFAULT_WIDGET_ID;
    public SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_widget_config);
        
        // Get widget ID from intent
        Intent intent = getIntent();
        // A launch without a widget id falls back to INVALID_APPWIDGET_ID, so the activity closes
        // before it reads or shows anything.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        
        // Initialize preferences
        prefs = getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // The key carries the widget id, so each placed widget keeps its own choice; a missing key
        // means the default row is the selected one.
        String selectedPackage = prefs.getString("music_app_" + appWidgetId, null);
        
        // Setup RecyclerView
        RecyclerView recyclerView = findViewById(R.id.music_app_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        // Get music apps
        PackageManager pm = getPackageManager();
        Intent musicIntent = new Intent(Intent.ACTION_MAIN);
        musicIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        List<ResolveInfo> apps = pm.queryIntentActivities(musicIntent, 0);
          // Prepare app list with Default option
        List<AppItem> appItems = new ArrayList<>();
        // The default row has no package and no icon; it is marked selected only when nothing is
        // stored.
        appItems.add(new AppItem(
            "System Default",
            null,
            null,  // No custom icon for System Default
            selectedPackage == null
        ));
        
        for (ResolveInfo app : apps) {
            String appName = app.loadLabel(pm).toString();
            String packageName = app.activityInfo.packageName;
            Drawable appIcon = app.loadIcon(pm);
            // Calling equals on packageName keeps this null-safe when selectedPackage is null, so
            // no app row is selected then.
            boolean isSelected = packageName.equals(selectedPackage);
            
            appItems.add(new AppItem(appName, packageName, appIcon, isSelected));
        }        recyclerView.setAdapter(new AppListAdapter(this, appItems, 8));
    }
}
