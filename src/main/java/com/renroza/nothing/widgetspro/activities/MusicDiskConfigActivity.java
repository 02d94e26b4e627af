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
 * Same picker as the music bar screen, built with CardItemB rows and sharing the same preference
 * file and keys.
 */
public class MusicDiskConfigActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    public SharedPreferences preferences;
    public int widgetId;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_config_list2); // layout reuse karega

        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        preferences = getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // It reads the same music_app_ key as the other picker, so both screens show the same
        // choice for a given widget id.
        String currentMusicApp = preferences.getString("music_app_" + widgetId, null);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        PackageManager packageManager = getPackageManager();

        Intent queryIntent = new Intent(Intent.ACTION_MAIN); // Query Intent create ki hai
        queryIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(queryIntent, 0);

        ArrayList<CardItemB> items = new ArrayList<>();

        // System Default (first item)
        items.add(new CardItemB(
                "System Default",
                null,
                null,
                currentMusicApp == null
        ));

        for (ResolveInfo resolveInfo : resolveInfos) {
            // An app with several music launcher activities appears once for each activity.
            String appName = resolveInfo.loadLabel(packageManager).toString();
            String packageName = resolveInfo.activityInfo.packageName;
            Drawable appIcon = resolveInfo.loadIcon(packageManager);

            items.add(new CardItemB(
                    appName,
                    packageName,
                    appIcon,
                    packageName.equals(currentMusicApp)
            ));
        }

        // View type 3 selects the CardItemB binding inside TodoAdapter.
        TodoAdapter adapter = new TodoAdapter(this, items, 3);
        recyclerView.setAdapter(adapter);
    }
}
