package com.renroza.nothing.widgetspro.activities;

import app.icons.ClearSearchClickListener;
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
 * The limit screen of ScreenTimeWidget, written after its twin TimePickerActivityRounded: the
 * daily limit and today's use per app (refreshed every second while shown).
 */
public class TimePickerActivity extends AppCompatActivity  {
    public static final int DEFAULT_VALUE = 0;

    public TextView limitText;
    public AppUsageAdapter usageAdapter;
    public RecyclerView usageList;
    /**
     * The main looper lets the refresh task touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One task instance is kept so that removeCallbacks in onPause matches the very object posted
     * in onResume; a new instance would not be removed.
     */
    public final LimitRefreshTask refreshTask = new LimitRefreshTask(10, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        MaterialButton selectTimeButton = findViewById(R.id.select_time_button);
        limitText = findViewById(R.id.current_limit_text);
        usageList = findViewById(R.id.app_usage_list);
        usageList.setLayoutManager(new LinearLayoutManager(this));
        // App usage is read once here, when the screen is created.
        usageAdapter = new AppUsageAdapter(AppUsageHelper.getAppUsageStats(this));
        usageList.setAdapter(usageAdapter);

        // The limit text is filled at creation, before any change through the picker.
        updateLimitText();


        selectTimeButton.setOnClickListener(new ClearSearchClickListener(14, this));
    }

    /**
     * Splits the stored value by 60 into quotient and two-digit remainder, e.g. 75 becomes "1:15".
     * An absent key yields -1, so any value of zero or below is shown as "Not set".
     */
    public final void updateLimitText() {
        SharedPreferences prefs = getSharedPreferences("ScreenTimePrefs", MODE_PRIVATE);
        // Integer.parseInt of these literals yields the plain numbers -1, 0 and 60. Limits saved
        // through ScreenTimeLimitClickListener are at most 1439, shown as "23:59".
        int limit = prefs.getInt("timeLimit", Integer.parseInt("-1"));
        if (limit > Integer.parseInt("0")) {
            // %02d pads the minutes, e.g. 65 reads "1:05". The hours are not padded.
            limitText.setText(String.format("Current limit: %d:%02d hours", limit / Integer.parseInt("60"), limit % Integer.parseInt("60")));
        } else {
            limitText.setText("Current limit: Not set");
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Paired with the removeCallbacks call in onPause, so the task is queued only while the
        // activity is resumed.
        handler.post(refreshTask);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes any pending refreshTask before the activity leaves the foreground.
        handler.removeCallbacks(refreshTask);
    }
}
