package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WhatsappChatOvalActivityR extends AppCompatActivity  {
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
        EdgeToEdge.enable(this);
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
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        contactsList.setItemAnimator(new DefaultItemAnimator());

        // Contacts are loaded only once READ_CONTACTS is granted. Otherwise the prompt is shown
        // and loading resumes in onRequestPermissionsResult under request code 100.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    Integer.parseInt("100"));
        } else {
            // Load contacts on a background thread
            ContactListLoadTask task = new ContactListLoadTask(24, this);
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
                ContactListLoadTask task = new ContactListLoadTask(24, this);
                executor.execute(task);
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
