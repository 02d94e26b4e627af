package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.AppUsageAdapter;
import com.renroza.nothing.widgetspro.helper.AppUsageHelper;
import com.google.android.material.button.MaterialButton;
import app.ripple.LimitRefreshTask;

/**
 * Screen showing the stored screen-time limit and a per-app usage list that refreshes while the
 * screen is in the foreground.
 */
public class TimePickerActivityOval extends AppCompatActivity {

    public TextView limitText;
    public RecyclerView usageList;
    public AppUsageAdapter usageAdapter;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted in onResume and removed in onPause, so refreshing stops while the screen is not
     * visible.
     */
    public final LimitRefreshTask refreshTask = new LimitRefreshTask(24, this);

    /**
     * Reads the limit in minutes from ScreenTimePrefs. For example, 90 minutes shows "Current
     * limit: 1:30 hours".
     */
    public final void showCurrentLimit() {
        SharedPreferences prefs = getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        int totalLimit = prefs.getInt("timeLimit", -1);

        // A missing value (-1), zero, or a negative value shows as "Not set".
        if (totalLimit > 0) {
            int hours = totalLimit / 60;
            int minutes = totalLimit % 60;
            String formatted = String.format("Current limit: %d:%02d hours", hours, minutes);
            limitText.setText(formatted);
        } else {
            limitText.setText("Current limit: Not set");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);

        MaterialButton selectTimeButton = findViewById(R.id.select_time_button);
        limitText = findViewById(R.id.current_limit_text);
        usageList = findViewById(R.id.app_usage_list);
        usageList.setLayoutManager(new LinearLayoutManager(this));

        // The usage list is filled once here; the refresh task handles later updates.
        usageAdapter = new AppUsageAdapter(AppUsageHelper.getAppUsageStats(this));
        usageList.setAdapter(usageAdapter);

        showCurrentLimit();

        selectTimeButton.setOnClickListener(new ScreenTimeLimitClickListener(19, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler.post(refreshTask);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes any pending posts of the task, so no refresh runs after the screen leaves the
        // foreground.
        handler.removeCallbacks(refreshTask);
    }
}
