package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.concurrent.Executors;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Contact picker for one slot of one widget. It closes itself unless a widget id is supplied.
 */
public class ContactPhotoActivitySquare extends AppCompatActivity {
    
    public RecyclerView contactList;
    public ContactAdapter contactAdapter;
    public int widgetId;
    public int slot = 1;
    public final java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final int DEFAULT_FLAGS = View.VISIBLE;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection);

        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The slot defaults to 1 when the caller gives none.
        slot = getIntent().getIntExtra("slot", 1);

        // -1 marks a missing extra. Nothing is loaded and the activity closes.
        if (widgetId == -1) {

            finish();
            return;
        }

        contactList = findViewById(R.id.recycler_view);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setItemAnimator(new DefaultItemAnimator());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            // Loads the contact list in the background
            executor.execute(new ContactListLoadTask(16, this));
        }
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array, as from a cancelled request, counts as a denial and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The single-thread executor runs loads one at a time, off the main thread.
                executor.execute(new ContactListLoadTask(16, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    
}
