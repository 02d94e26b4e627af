package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Contact picker for one widget. It asks for the contacts permission first and loads the list only
 * once the permission is granted.
 */
public class TelegramChatOvalActivityR extends AppCompatActivity {
    public RecyclerView recyclerView;
    public ContactAdapter adapter;
    public int widgetId;
    /**
     * A single thread runs the contact loading off the main thread, so loads run one at a time in
     * order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection);

        // The value -1 marks a missing widget id. The screen closes before any views are set up.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (widgetId == -1) {
            finish();
            return;
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Without the permission, the request is made here and loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
             // Request code 100 must match the check in onRequestPermissionsResult.
             ActivityCompat.requestPermissions(
                    this, new String[]{android.Manifest.permission.READ_CONTACTS}, 100);
        } else {
            executor.execute(new ContactListLoadTask(21, this));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode == 100) {
            // An empty result array, which can happen when the request is interrupted, counts as a
            // denial and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new ContactListLoadTask(21, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
