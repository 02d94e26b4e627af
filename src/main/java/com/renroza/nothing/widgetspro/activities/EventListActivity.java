package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.services.SearchCloseListener;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.creative.EventWidget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import data.EventRepository;
import androidx.activity.EdgeToEdge;
import app.icons.ClearSearchClickListener;
import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists stored events and pushes every change out to all placed EventWidget instances.
 */
public class EventListActivity extends AppCompatActivity {
    public RecyclerView recyclerView;

    public EventRepository eventRepository;
    public SimpleDateFormat dateFormat;
    public ActivityResultLauncher<String> permissionLauncher;

    /**
     * Rebuilds the adapter from the repository rather than patching it, then redraws every
     * EventWidget so home screen copies match the list.
     */
    public final void refreshEvents() {
        ArrayList events = eventRepository.getAllEvents();
        AppListAdapter2 adapter = new AppListAdapter2(this, events);
        recyclerView.setAdapter(adapter);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // With no widgets placed this yields an empty array, and onUpdate then has nothing to
        // redraw.
        int[] eventWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, EventWidget.class));
        new EventWidget().onUpdate(this, appWidgetManager, eventWidgetIds);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, ahead of the content view being set.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        // The launcher must be registered during onCreate, before the activity is started;
        // registering later throws.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new SearchCloseListener(23, this));

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // eventRepository and recyclerView must be assigned before refreshEvents, which
        // dereferences both.
        eventRepository = EventRepository.getInstance(this);
        dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        recyclerView = findViewById(R.id.eventsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshEvents();

        FloatingActionButton fab = findViewById(R.id.fabAdd);
        fab.setOnClickListener(new ClearSearchClickListener(6, this));

    }

}
