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
 * Picks the music app for one widget: a "System Default" row first, then every activity that
 * resolves ACTION_MAIN with CATEGORY_APP_MUSIC.
 */
public class MusicBarConfigActivityR extends AppCompatActivity {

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
        // A launch without a widget id closes before any result is set.
        if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // RESULT_OK is set up front, so leaving the screen at any later point, back included,
        // still returns the widget id as accepted.
        Intent resultValue = new Intent();
        resultValue.putExtra("appWidgetId", this.widgetId);
        setResult(RESULT_OK, resultValue);

        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);
        // Null means no app stored for this widget, which is what marks the default row as
        // selected.
        String currentPkg = prefs.getString("music_app_" + widgetId, null);

        RecyclerView recyclerView = findViewById(R.id.music_app_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        // An empty list leaves only the default row.
        List<ResolveInfo> musicApps = pm.queryIntentActivities(mainIntent, 0);

        ArrayList<MusicAppItem> appItems = new ArrayList<>();
        appItems.add(new MusicAppItem(null, "System Default", null, currentPkg == null));

        for (ResolveInfo res : musicApps) {
            String appName = res.loadLabel(pm).toString();
            Drawable icon = res.loadIcon(pm);
            String pkgName = res.activityInfo.packageName;
            // A stored package that is no longer installed matches no row, so nothing shows as
            // selected.
            appItems.add(new MusicAppItem(icon, appName, pkgName, pkgName.equals(currentPkg)));
        }

        recyclerView.setAdapter(new MusicWidgetAppAdapter(this, appItems, 3));
    }
}
