package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WhatsappChatOvalActivityR extends i.k  {
    public static final int ZERO_VALUE = Integer.parseInt("0");
    public RecyclerView contactsList;
    public ContactAdapter contactAdapter;
    public int appWidgetId;
    /**
     * A single worker thread, so contact loads submitted from onCreate and the permission callback
     * run one after another, never in parallel.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        d.t_2.a(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection);

        // -1 marks a missing extra. Without a widget id there is nothing to configure, so the
        // activity closes before any view setup.
        appWidgetId = getIntent().getIntExtra("appWidgetId", Integer.parseInt("-1"));

        if (appWidgetId == Integer.parseInt("-1")) {
            finish();
            return;
        }

        contactsList = findViewById(R.id.recycler_view);
        contactsList.setLayoutManager(new LinearLayoutManager());
        contactsList.setItemAnimator(new DefaultItemAnimator());

        // Contacts are loaded only once READ_CONTACTS is granted. Otherwise the prompt is shown
        // and loading resumes in onRequestPermissionsResult under request code 100.
        if (i0.f_2.a(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            h0.g_2.e(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    Integer.parseInt("100"));
        } else {
            // Load contacts on a background thread
            androidx.lifecycle.j0_2 task = new androidx.lifecycle.j0_2(24, this);
            executor.execute(task);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must match the code passed with the request in onCreate.
        if (requestCode == Integer.parseInt("100")) {
            // An empty result array, as when the prompt is interrupted, counts as a denial and
            // closes the screen.
            if (grantResults.length > Integer.parseInt("0") && grantResults[Integer.parseInt("0")] == PackageManager.PERMISSION_GRANTED) {
                androidx.lifecycle.j0_2 task = new androidx.lifecycle.j0_2(24, this);
                executor.execute(task);
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
