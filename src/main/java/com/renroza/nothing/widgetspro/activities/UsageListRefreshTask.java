package com.renroza.nothing.widgetspro.activities;

import com.renroza.nothing.widgetspro.helper.AppUsageHelper;

/**
 * Refreshes the usage list of a screen-time limit screen (kind 3: TimePickerActivityMini, 4:
 * TimePickerActivityOval, 5: TimePickerActivityOval2, 7: TimePickerActivityRounded, 10: TimePickerActivity, 11: TimePickerActivityR, 12: TimePickerFaceActivity,
 * 13: TimePickerFaceActivityR) and posts itself
 * again a second later;
 * the screen removes it in onPause.
 */
public final class UsageListRefreshTask implements Runnable {
    public final int kind;
    public final Object target;

    public UsageListRefreshTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                TimePickerActivityMini screen = (TimePickerActivityMini) this.target;
                screen.usageAdapter.updateData(AppUsageHelper.getAppUsageStats(screen));
                screen.handler.postDelayed(this, 1000);
                return;
            }
            case 4: {
                TimePickerActivityOval screen = (TimePickerActivityOval) this.target;
                screen.usageAdapter.updateData(AppUsageHelper.getAppUsageStats(screen));
                screen.handler.postDelayed(this, 1000);
                return;
            }
            case 5: {
                TimePickerActivityOval2 screen = (TimePickerActivityOval2) this.target;
                screen.usageAdapter.updateData(AppUsageHelper.getAppUsageStats(screen));
                screen.handler.postDelayed(this, 1000);
                return;
            }
            case 10: {
                TimePickerActivity screen = (TimePickerActivity) this.target;
                screen.usageAdapter.updateData(AppUsageHelper.getAppUsageStats(screen));
                screen.handler.postDelayed(this, 1000);
                return;
            }
            case 11: {
                TimePickerActivityR screen = (TimePickerActivityR) this.target;
                screen.usageAdapter.updateData(AppUsageHelper.getAppUsageStats(screen));
                screen.handler.postDelayed(this, 1000);
                return;
            }
            case 12: {
                TimePickerFaceActivity screen = (TimePickerFaceActivity) this.target;
                screen.usageAdapter.updateData(AppUsageHelper.getAppUsageStats(screen));
                screen.handler.postDelayed(this, 1000);
                return;
            }
            case 13: {
                TimePickerFaceActivityR screen = (TimePickerFaceActivityR) this.target;
                screen.usageAdapter.updateData(AppUsageHelper.getAppUsageStats(screen));
                screen.handler.postDelayed(this, 1000);
                return;
            }
            default: {
                TimePickerActivityRounded screen = (TimePickerActivityRounded) this.target;
                screen.usageAdapter.updateData(AppUsageHelper.getAppUsageStats(screen));
                screen.handler.postDelayed(this, 1000);
            }
        }
    }
}
