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
import com.renroza.nothing.widgetspro.componants.creative.EventWidgetR;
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
 * Same screen as EventListActivity, but refreshes EventWidgetR instances and uses its own listener
 * codes.
 */
public class EventListActivityR extends AppCompatActivity {
    public RecyclerView recyclerView;
    public EventRepository eventRepository;
    public SimpleDateFormat dateFormat;
    public ActivityResultLauncher<String> permissionLauncher;

    /**
     * Rebuilds the list and redraws every placed EventWidgetR; an empty id array leaves nothing to
     * update.
     */
    public final void refreshEvents() {
        ArrayList events = eventRepository.getAllEvents();
        AppListAdapter2 adapter = new AppListAdapter2(this, events);
        recyclerView.setAdapter(adapter);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] eventWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, EventWidgetR.class));
        new EventWidgetR().onUpdate(this, appWidgetManager, eventWidgetIds);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_list);

        // Registration has to happen in onCreate, before the activity reaches STARTED.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new SearchCloseListener(24, this));

        // Notification permission is only requested at runtime on API 33 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        // Both fields are read by refreshEvents, so they are set before it runs.
        eventRepository = EventRepository.getInstance(this);
        dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

        recyclerView = findViewById(R.id.eventsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshEvents();


        FloatingActionButton fab = findViewById(R.id.fabAdd);
        fab.setOnClickListener(new ClearSearchClickListener(8, this));

    }
}
