package com.renroza.nothing.widgetspro.componants.music;

import applist.AppListAdapter;
import applist.AppEntry;

import helpers.PrefsHelper;

import android.appwidget.AppWidgetManager;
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

import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.List;

public class MusicDiskConfigActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;
    public SharedPreferences prefs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int appWidgetId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_config);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id there is no key to read or store the choice under, so the screen
        // closes at once.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);
        // The saved choice is kept per widget under "music_app_" plus the widget id, so several
        // widgets can each use a different app.
        String savedPackage = PrefsHelper.getKeyedString(new StringBuilder("music_app_"), appWidgetId, prefs, null);

        RecyclerView rv = findViewById(R.id.rvApps);
        rv.setLayoutManager(new LinearLayoutManager(this));

        PackageManager pm = getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN);
        // Only activities that declare the music category are listed, so other media players do
        // not show up.
        query.addCategory(Intent.CATEGORY_APP_MUSIC);
        List<ResolveInfo> apps = pm.queryIntentActivities(query, 0);

        List<AppEntry> items = new ArrayList<>();
        // The "System Default" row has no package and no icon, and it starts selected only when
        // this widget has no saved package yet.
        items.add(new AppEntry("System Default", null,null, savedPackage == null));

        for (ResolveInfo ri : apps) {
            String label = ri.loadLabel(pm).toString();
            String packageName = ri.activityInfo.packageName;
            Drawable icon = ri.loadIcon(pm);
            // Comparing from the package side keeps this null-safe when nothing is saved, so no
            // app row is selected then.
            boolean selected = packageName.equals(savedPackage);
            items.add(new AppEntry(label, packageName,icon, selected));
        }

        AppListAdapter adapter = new AppListAdapter(this, items,1);
        rv.setAdapter(adapter);
    }
}
