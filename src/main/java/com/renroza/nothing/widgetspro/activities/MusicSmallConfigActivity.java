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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.List;

import helpers.PrefsHelper;

/**
 * Lets the user pick which music app this widget instance opens; the stored choice is keyed per
 * widget id.
 */
public class MusicSmallConfigActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final int DEFAULT_RESULT = 0;
    public int widgetId;
    public SharedPreferences prefs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_simple_config_layout);

        Intent intent = getIntent();
        // Without a widget id there is nothing to configure, so the activity closes before
        // touching preferences or views.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // All music config screens share this preferences file, so the "music_app_" key plus
        // widget id must stay unique per widget.
        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);
        // Load current selected package
        String currentPkg = PrefsHelper.loadPrefKey(new StringBuilder("music_app_"), widgetId, prefs, null);

        // Setup RecyclerView
        RecyclerView rv = findViewById(R.id.appRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));

        PackageManager pm = getPackageManager();

        // Query only apps that can handle music actions
        Intent musicIntent = new Intent(Intent.ACTION_MAIN);
        musicIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        List<ResolveInfo> apps = pm.queryIntentActivities(musicIntent, 0);

        ArrayList<CardItemF> items = new ArrayList<>();
        // The "System Default" entry has a null package and is selected only when no package is
        // stored for this widget.
        items.add(new CardItemF("System Default", null, null, currentPkg == null));

        for (ResolveInfo ri : apps) {
            String name = ri.loadLabel(pm).toString();
            String pkg = ri.activityInfo.packageName;
            Drawable icon = ri.loadIcon(pm);
            // Comparing from pkg keeps this null-safe when nothing is stored; a package that is no
            // longer installed leaves no row selected.
            boolean isSelected = pkg.equals(currentPkg);
            items.add(new CardItemF(name, pkg, icon, isSelected));
        }

        // The last argument picks the adapter's item kind; it must match the CardItemF list passed
        // here.
        TodoAdapter adapter = new TodoAdapter(this, items, 7);
        rv.setAdapter(adapter);
    }
}
