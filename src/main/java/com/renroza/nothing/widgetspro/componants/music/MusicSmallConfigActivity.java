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

import model.SmallAppItem;

/**
 * Same flow as the other music config activities, but builds SmallAppItem rows and passes 10 to
 * the adapter.
 */
public class MusicSmallConfigActivity extends k {
    
    public static final int DEFAULT_WIDGET_ID = 0;
    public int appWidgetId = DEFAULT_WIDGET_ID;
    public SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_widget_config);
        
        // Get widget ID from intent
        Intent intent = getIntent();
        // With no id extra the value is INVALID_APPWIDGET_ID, and the next check finishes the
        // activity before any layout work that depends on the id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        
        // Initialize preferences
        prefs = getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // The stored package is per widget id; absence, not an empty string, is what selects the
        // default row.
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
        List<SmallAppItem> appItems = new ArrayList<>();
        // A null package here stands for "System Default", and it is selected exactly when no
        // package is stored.
        appItems.add(new SmallAppItem(
            "System Default",
            null,
            null,  // No custom icon for System Default
            selectedPackage == null
        ));
        
        for (ResolveInfo app : apps) {
            String appName = app.loadLabel(pm).toString();
            String packageName = app.activityInfo.packageName;
            Drawable appIcon = app.loadIcon(pm);
            // Comparing from packageName keeps a null selectedPackage from throwing.
            boolean isSelected = packageName.equals(selectedPackage);
            
            appItems.add(new SmallAppItem(appName, packageName, appIcon, isSelected));
        }        
        // The list passed here always holds at least the default row, even when no music apps are
        // found.
        recyclerView.setAdapter(new AppListAdapter(this, appItems, 10));
    }
}
