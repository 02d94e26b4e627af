package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.AppUsageAdapter;
import com.renroza.nothing.widgetspro.helper.AppUsageHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidgetR;
import app.ripple.LimitRefreshTask;

/**
 * Same screen as TimePickerFaceActivity, but it refreshes ScreenTimeFaceWidgetR and passes 13
 * rather than 12 to its refresh task.
 */
public class TimePickerFaceActivityR extends AppCompatActivity {

    public static final int defaultMinutes = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LimitRefreshTask refreshTask = new LimitRefreshTask(
            13, this);

    public RecyclerView usageList;
    public TextView limitText;
    public AppUsageAdapter usageAdapter;

    /**
     * Reads the limit back from prefs; -1 or 0 shows "Not set", otherwise hours:minutes, e.g. 61
     * becomes "1:01 hours".
     */
    public final void updateLimitText() {
        SharedPreferences prefs = getSharedPreferences("ScreenTimePrefs", MODE_PRIVATE);
        int timeLimitMinutes = prefs.getInt("timeLimit", -1); // Store in minutes
        if (timeLimitMinutes > 0) {
            limitText.setText(String.format("Current limit: %d:%02d hours",
                    timeLimitMinutes / 60, timeLimitMinutes % 60));
        } else {
            limitText.setText("Current limit: Not set");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_time_activity_list);

        MaterialButton setLimitButton = findViewById(R.id.setLimitButton);
        limitText = findViewById(R.id.limitText);
        usageList = findViewById(R.id.usageList);
        usageList.setLayoutManager(new LinearLayoutManager(this));
        usageAdapter = new AppUsageAdapter(AppUsageHelper.getAppUsageStats(this));
        usageList.setAdapter(usageAdapter);
        // Must run after limitText is bound above, or setText would hit a null view.
        updateLimitText();
        setLimitButton.setOnClickListener(v -> {
            // Show Material Time Picker
            MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_24H)
                    .setHour(12)
                    .setMinute(0)
                    .setTitleText("Set Screen Time Limit")
                    .build();

            timePicker.addOnPositiveButtonClickListener(dialog -> {
                // Get selected time
                int selectedHour = timePicker.getHour();
                int selectedMinute = timePicker.getMinute();
                int totalLimitMinutes = (selectedHour * 60) + selectedMinute; // Convert to
                                                                              // minutes

                // Save to SharedPreferences
                SharedPreferences prefs = getSharedPreferences("ScreenTimePrefs", MODE_PRIVATE);
                // apply() is asynchronous, but its in-memory value is visible right away, so
                // updateLimitText below already reads the new limit.
                prefs.edit().putInt("timeLimit", totalLimitMinutes).apply();
                Toast.makeText(this,
                        "Time limit set to " + selectedHour + ":"
                                + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute),
                        Toast.LENGTH_SHORT).show();
                // Refresh the displayed limit
                updateLimitText();

                // Explicit update broadcast to all instances of this provider; the id array is
                // empty when none is placed.
                Intent intent = new Intent(this, ScreenTimeFaceWidgetR.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                int[] ids = appWidgetManager.getAppWidgetIds(
                        new ComponentName(this, ScreenTimeFaceWidgetR.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(intent);
            });

            timePicker.show(getSupportFragmentManager(), "time_picker");
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Paired with the post in onResume so only one refresh loop is active at a time.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler.post(refreshTask);
    }

}
