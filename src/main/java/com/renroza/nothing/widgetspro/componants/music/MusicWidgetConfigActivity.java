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

import model.WidgetAppItem;

/**
 * Same flow as the other music config activities, but builds WidgetAppItem rows and passes 11 to
 * the adapter.
 */
public class MusicWidgetConfigActivity extends k {
    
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
        // A missing id extra yields INVALID_APPWIDGET_ID, and the activity then finishes before
        // touching preferences.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        
        // Initialize preferences
        prefs = getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // Choices sit in the shared "music_widget_prefs" file keyed per widget id, the same key
        // format the sibling activities use.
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
        List<WidgetAppItem> appItems = new ArrayList<>();
        // The default row goes first with a null package and a null icon, and it is selected only
        // when no package is stored.
        appItems.add(new WidgetAppItem(
            "System Default",
            null,
            null,  // No custom icon for System Default
            selectedPackage == null
        ));
          // Rows follow the order that queryIntentActivities returns, after the default row.
          for (ResolveInfo app : apps) {
            String appName = app.loadLabel(pm).toString();
            String packageName = app.activityInfo.packageName;
            Drawable appIcon = app.loadIcon(pm);
            // When selectedPackage is null this is false, so only the default row is shown as
            // selected.
            boolean isSelected = packageName.equals(selectedPackage);
            
            appItems.add(new WidgetAppItem(appName, packageName, appIcon, isSelected));
        }
        
        // Set up the adapter
        recyclerView.setAdapter(new AppListAdapter(this, appItems, 11));
    }
}
