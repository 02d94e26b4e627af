package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Widget picker that asks for contacts permission and then loads contacts off the main thread,
 * passing mode 4 to the shared TaskRunner.
 */
public class ContactPhotoActivity5 extends AppCompatActivity {
    /** Read (and ignored) by the tasks that handle this screen's picks. */
    public static final int MODE_DEFAULT = 0;

    private static final int PERMISSION_CODE = 100;
    public RecyclerView recyclerView;
    public int widgetId;
    public ContactPhotoAdapter adapter;
    /**
     * A single-thread executor runs the load tasks one at a time, never on the UI thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection5);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // -1 is the default used when the extra is missing, so the activity closes without a
        // widget to configure.
        if (widgetId == -1) {
            finish();
            return;
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Without READ_CONTACTS the load waits for onRequestPermissionsResult rather than starting
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CODE);
        } else {
            executor.execute(new TaskRunner(4, this));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE) {
            // An empty grant array means the request was cancelled, which is handled the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new TaskRunner(4, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
