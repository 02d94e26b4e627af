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

import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidget;
import app.ripple.LimitRefreshTask;

/**
 * Activity that shows app usage stats and lets the user pick a daily screen time limit, stored in
 * minutes, then pushes an update to the second screen time widget.
 */
public class TimePickerFaceActivity extends AppCompatActivity {

    /**
     * Unused here; the stored limit falls back to -1, not this value.
     */
    public static final int defaultMinutes = 0;

    /**
     * Posts to the main looper so the refresh task can touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The refresh task is posted in onResume and removed in onPause, so it only runs while the
     * screen is visible.
     */
    public final LimitRefreshTask refreshTask = new LimitRefreshTask(
            12, this);

    public RecyclerView usageList;
    public AppUsageAdapter usageAdapter;
    public TextView limitText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_time_activity_list);

        MaterialButton setLimitButton = findViewById(R.id.setLimitButton);
        limitText = findViewById(R.id.limitText);

        usageList = findViewById(R.id.usageList);
        usageList.setLayoutManager(new LinearLayoutManager(this));

        // The usage list is loaded once at creation; it is not reloaded when the limit changes.
        usageAdapter = new AppUsageAdapter(AppUsageHelper.getAppUsageStats(this));
        usageList.setAdapter(usageAdapter);

        SharedPreferences prefs = getSharedPreferences("ScreenTimePrefs", MODE_PRIVATE);
        // -1 marks "never set"; any value of zero or below is shown as not set.
        int timeLimitMinutes = prefs.getInt("timeLimit", -1); // Store in minutes
        if (timeLimitMinutes > 0) {
            // Splits minutes into hours and zero-padded minutes, e.g. 95 gives "1:35 hours".
            limitText.setText(
                    String.format(
                            "Current limit: %d:%02d hours",
                            timeLimitMinutes / 60,
                            timeLimitMinutes % 60));
        } else {
            // A saved limit of 0 (picker left at 0:00) also lands here.
            limitText.setText("Current limit: Not set");
        }

        setLimitButton.setOnClickListener(
                v -> {
                    // 24-hour format lets the limit range from 0:00 to 23:59, i.e. 0 to 1439
                    // minutes.
                    MaterialTimePicker timePicker =
                            new MaterialTimePicker.Builder()
                                    .setTimeFormat(TimeFormat.CLOCK_24H)
                                    .setHour(12)
                                    .setMinute(0)
                                    .setTitleText("Set Screen Time Limit")
                                    .build();

                    timePicker.addOnPositiveButtonClickListener(
                            dialog -> {
                                int selectedHour = timePicker.getHour();
                                int selectedMinute = timePicker.getMinute();
                                // For example 2 h 5 min gives 125 minutes.
                                int totalLimitMinutes = (selectedHour * 60) + selectedMinute;

                                // apply() writes in the background, so the text and widget update
                                // below do not wait for the disk.
                                prefs.edit().putInt("timeLimit", totalLimitMinutes).apply();
                                Toast.makeText(
                                                this,
                                                "Time limit set to "
                                                        + selectedHour
                                                        + ":"
                                                        + (selectedMinute < 10
                                                                ? "0"
                                                                        + selectedMinute
                                                                : selectedMinute),
                                                Toast.LENGTH_SHORT)
                                        .show();
                                // Updated from the computed total rather than reread from prefs,
                                // because apply() may not have finished writing yet.
                                limitText.setText(
                                        String.format(
                                                "Current limit: %d:%02d hours",
                                                totalLimitMinutes / 60, totalLimitMinutes % 60));

                                // Sends an explicit update broadcast so every placed instance of
                                // this widget redraws with the new limit right away.
                                Intent intent =
                                        new Intent(
                                                this, ScreenTimeFaceWidget.class);
                                intent.setAction(
                                        AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                AppWidgetManager appWidgetManager =
                                        AppWidgetManager.getInstance(this);
                                // If no widget is placed this array is empty, and the broadcast
                                // updates nothing.
                                int[] ids =
                                        appWidgetManager.getAppWidgetIds(
                                                new ComponentName(
                                                        this,
                                                        ScreenTimeFaceWidget
                                                                .class));
                                intent.putExtra(
                                        AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                                sendBroadcast(intent);
                            });

                    timePicker.show(getSupportFragmentManager(), "time_picker");
                });
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the refresh loop so it does not keep running against a paused activity.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts refreshing each time the screen returns to the foreground.
        handler.post(refreshTask);
    }
}
