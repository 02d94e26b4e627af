package com.renroza.nothing.widgetspro.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renroza.nothing.widgetspro.R;
/**
 * Contact photo picker for the widget identified by appWidgetId.
 */
public class ContactPhotoActivity4 extends AppCompatActivity {
    /** Read (and ignored) by the tasks that load this screen's contacts. */
    public static final int ZERO = 0;
    public RecyclerView photoList;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public int widgetId;
    public ContactPhotoAdapter photoAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        int layoutId = R.layout.activity_contact_photo;
        setContentView(layoutId);

        this.widgetId = getIntent().getIntExtra("appWidgetId", -1);
        // A missing extra gives -1, and the activity closes instead of loading.
        if (this.widgetId == -1) {
            finish();
        } else {
            this.photoList = findViewById(R.id.photo_list);
            this.photoList.setLayoutManager(new LinearLayoutManager(this));
            this.photoList.setItemAnimator(new DefaultItemAnimator());
            // Without READ_CONTACTS the load is deferred to the permission callback.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 100);
            } else {
                executor.execute(new TaskRunner(3, this));
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Granted: load contacts off the UI thread. Denied or cancelled: toast and finish.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new TaskRunner(3, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
