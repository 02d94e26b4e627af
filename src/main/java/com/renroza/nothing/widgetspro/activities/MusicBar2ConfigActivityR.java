package com.renroza.nothing.widgetspro.activities;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed music apps so one can be chosen for the widget, with a System Default entry
 * first.
 */
public class MusicBar2ConfigActivityR extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    public SharedPreferences preferences;
    public int widgetId;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_config_list2);

        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Without a valid widget id there is no preference key to store a choice under, so the
        // screen closes.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        preferences = getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // The key is per widget, e.g. music_app_42; null means no choice yet, which marks System
        // Default as selected.
        String currentMusicApp = preferences.getString("music_app_" + widgetId, null);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        PackageManager packageManager = getPackageManager();

        Intent queryIntent = new Intent(Intent.ACTION_MAIN);
        queryIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        // Finds launcher activities in the music category; an app with several such activities
        // appears once for each.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(queryIntent, 0);

        ArrayList<CardItemA> items = new ArrayList<>();
        // The null package stands for System Default; it is checked only when no app is stored.
        items.add(new CardItemA(
                "System Default",
                null,
                null,
                currentMusicApp == null
        ));

        for (ResolveInfo resolveInfo : resolveInfos) {
            String appName = resolveInfo.loadLabel(packageManager).toString();
            String packageName = resolveInfo.activityInfo.packageName;
            Drawable appIcon = resolveInfo.loadIcon(packageManager);

            items.add(new CardItemA(
                    appName,
                    packageName,
                    appIcon,
                    packageName.equals(currentMusicApp)
            ));
        }

        // View type 2 tells the shared adapter how to bind CardItemA rows.
        TodoAdapter adapter = new TodoAdapter(this, items, 2);
        recyclerView.setAdapter(adapter);
    }
}
