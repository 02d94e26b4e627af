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
 * Contact photo picker for the widget given in the appWidgetId extra.
 */
public class ContactPhotoActivity3R extends AppCompatActivity {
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
        // A launch without a widget id finishes immediately.
        if (this.widgetId == -1) {
            finish();
        } else {
            this.photoList = findViewById(R.id.photo_list);
            this.photoList.setLayoutManager(new LinearLayoutManager(this));
            this.photoList.setItemAnimator(new DefaultItemAnimator());
            // The load waits for READ_CONTACTS. Request code 100 ties the answer back to
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 100);
            } else {
                executor.execute(new TaskRunner(2, this));
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            int length = grantResults.length;
            int flags = 0 | 0;
            // A zero-length result means the dialog was cancelled, which is handled like a denial.
            if (length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new TaskRunner(2, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
