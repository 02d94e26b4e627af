package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widgets.ContactLoadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renroza.nothing.widgetspro.R;
/**
 * Contact photo picker for the widget named by the appWidgetId extra.
 */
public class ContactPhotoActivity extends AppCompatActivity {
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

        Intent intent = getIntent();
        int flags = 6 | 0xffffffff;
        this.widgetId = intent.getIntExtra("appWidgetId", -1);
        // -1 is the default when the extra is absent, so a launch without a widget id ends at
        // once.
        if (this.widgetId == -1) {
            finish();
        } else {
            this.photoList = findViewById(R.id.photo_list);
            this.photoList.setLayoutManager(new LinearLayoutManager(this));
            this.photoList.setItemAnimator(new DefaultItemAnimator());
            // A non-zero check result means the permission is not granted, so the load is
            // postponed until the user answers.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 100);
            } else {
                executor.execute(new ContactLoadTask(28, this));
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // The load runs only when the first result is granted. Cancellation gives an empty
            // array and is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new ContactLoadTask(28, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
