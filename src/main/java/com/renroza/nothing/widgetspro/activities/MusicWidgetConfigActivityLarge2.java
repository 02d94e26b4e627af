package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Same flow as the other music config screen, but builds MusicAppItem rows for this widget.
 */
public class MusicWidgetConfigActivityLarge2 extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SharedPreferences prefs;
    public int widgetId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_widget_config);

        Intent intent = getIntent();
        this.widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without an id the screen closes with no result set.
        if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // RESULT_OK goes out before any choice, so backing out still confirms the widget.
        Intent resultValue = new Intent();
        resultValue.putExtra("appWidgetId", this.widgetId);
        setResult(RESULT_OK, resultValue);

        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);
        // Per-widget key "music_app_<id>"; null selects the "System Default" row.
        String currentPkg = prefs.getString("music_app_" + widgetId, null);

        RecyclerView recyclerView = findViewById(R.id.music_app_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        List<ResolveInfo> musicApps = pm.queryIntentActivities(mainIntent, 0);

        ArrayList<MusicAppItem> appItems = new ArrayList<>();
        // Default row carries no package and always sits first in the list.
        appItems.add(new MusicAppItem(null, "System Default", null, currentPkg == null));

        for (ResolveInfo res : musicApps) {
            String appName = res.loadLabel(pm).toString();
            Drawable icon = res.loadIcon(pm);
            String pkgName = res.activityInfo.packageName;
            // Selected only on an exact package match; an uninstalled stored package leaves every
            // row unselected.
            appItems.add(new MusicAppItem(icon, appName, pkgName, pkgName.equals(currentPkg)));
        }

        recyclerView.setAdapter(new MusicWidgetAppAdapter(this, appItems, 11));
    }
}
