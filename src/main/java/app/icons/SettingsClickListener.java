package app.icons;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.activities.EditNameActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityR;
import com.renroza.nothing.widgetspro.activities.TimePickerFaceActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerFaceActivityR;
import com.renroza.nothing.widgetspro.componants.creative.OwnerWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetR;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.timepicker.MaterialTimePicker;

/**
 * One click handler for several screens, picked by kind; target's type depends on kind and is cast
 * without checking.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final Context context;
    public final SharedPreferences preferences;
    public final Object target;

    /**
     * This constructor always yields kind 0, where target must be a Dialog.
     */
    public SettingsClickListener(Context context, SharedPreferences preferences, Dialog target) {
        this.kind = 0;
        this.context = context;
        this.preferences = preferences;
        this.target = target;
    }

    /**
     * For kinds 1 and up, context must be the activity type that kind casts to, or the click
     * throws ClassCastException.
     */
    public SettingsClickListener(AppCompatActivity activity, Object target, SharedPreferences preferences, int kind) {
        this.kind = kind;
        this.context = activity;
        this.target = target;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        SharedPreferences prefs = this.preferences;
        Context context = this.context;
        switch (this.kind) {
            case 0:
                try {
                    // A failure to open the link is only logged, so the dialog is still marked
                    // seen and dismissed.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://x.com/ExampleStudio")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPreferences.Editor firstRunEditor = prefs.edit();
                // Written before dismissing so the first-run dialog is not shown again.
                firstRunEditor.putBoolean("is_first_time", false);
                firstRunEditor.apply();
                ((Dialog) target).dismiss();
                break;
            case 1:
                EditNameActivity activity = (EditNameActivity) context;
                String tiedText = ((TextInputEditText) target).getText().toString();
                // Empty text saves nothing and keeps the activity open.
                if (!tiedText.isEmpty()) {
                    SharedPreferences.Editor nameEditor = prefs.edit();
                    nameEditor.putString("ownerName", tiedText);
                    nameEditor.apply();
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                    // Each placed owner widget is redrawn at once with its own options.
                    for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(activity, OwnerWidgetR.class))) {
                        OwnerWidgetR.updateOwnerWidget(activity, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    // Finishes only after the name is saved and widgets are updated.
                    activity.finish();
                }
                break;
            case 2:
                TimePickerActivity pickerActivity = (TimePickerActivity) context;
                MaterialTimePicker timePicker = (MaterialTimePicker) target;
                // Stored in minutes, e.g. 2 h 30 min gives 2*60+30 = 150.
                int timeLimit = timePicker.getHour() * 60 + timePicker.getMinute();

                SharedPreferences.Editor timeEditor = prefs.edit();
                timeEditor.putInt("timeLimit", timeLimit);
                timeEditor.apply();

                // Only the plain and face-R time pickers refresh their own text; the R and face
                // variants just save and notify.
                pickerActivity.updateLimitText();
                // All four screen-time widget types read the same key, so all are updated
                // whichever picker set it.
                notifyWidget(pickerActivity, ScreenTimeWidget.class);
                notifyWidget(pickerActivity, ScreenTimeWidgetR.class);
                notifyWidget(pickerActivity, ScreenTimeFaceWidgetR.class);
                notifyWidget(pickerActivity, ScreenTimeFaceWidget.class);
                break;
            case 3:
                TimePickerActivityR activityR = (TimePickerActivityR) context;
                MaterialTimePicker timePickerR = (MaterialTimePicker) target;
                int timeLimitR = timePickerR.getHour() * 60 + timePickerR.getMinute();

                SharedPreferences.Editor timeEditorR = prefs.edit();
                timeEditorR.putInt("timeLimit", timeLimitR);
                timeEditorR.apply();
                notifyWidget(activityR, ScreenTimeWidget.class);
                notifyWidget(activityR, ScreenTimeWidgetR.class);
                notifyWidget(activityR, ScreenTimeFaceWidgetR.class);
                notifyWidget(activityR, ScreenTimeFaceWidget.class);
                break;
            case 4:
                TimePickerFaceActivity activityFace = (TimePickerFaceActivity) context;
                MaterialTimePicker facePicker = (MaterialTimePicker) target;
                int limit = facePicker.getHour() * 60 + facePicker.getMinute();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("timeLimit", limit);
                editor.apply();
                notifyWidget(activityFace, ScreenTimeWidget.class);
                notifyWidget(activityFace, ScreenTimeWidgetR.class);
                notifyWidget(activityFace, ScreenTimeFaceWidgetR.class);
                notifyWidget(activityFace, ScreenTimeFaceWidget.class);

                break;
            default:
                TimePickerFaceActivityR activityFaceR = (TimePickerFaceActivityR) context;
                MaterialTimePicker facePickerR = (MaterialTimePicker) target;
                int limit2 = facePickerR.getHour() * 60 + facePickerR.getMinute();

                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putInt("timeLimit", limit2);
                editor2.apply();

                activityFaceR.updateLimitText();
                notifyWidget(activityFaceR, ScreenTimeWidget.class);
                notifyWidget(activityFaceR, ScreenTimeWidgetR.class);
                notifyWidget(activityFaceR, ScreenTimeFaceWidgetR.class);
                notifyWidget(activityFaceR, ScreenTimeFaceWidget.class);
                break;
        }

    }

    /**
     * Sends an update broadcast to one widget provider, listing every placed instance; with none
     * placed the array is empty.
     */
    private static void notifyWidget(Context context, Class<?> widgetClass) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetClass));

        Intent intent = new Intent(context, widgetClass);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("appWidgetIds", ids);
        context.sendBroadcast(intent);
    }
}
