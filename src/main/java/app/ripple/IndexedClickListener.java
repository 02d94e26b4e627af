package app.ripple;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.activities.PersonalizeNameActivity;
import com.renroza.nothing.widgetspro.activities.PersonalizeNameActivityR;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleR;
import com.renroza.nothing.widgetspro.activities.SettingsActivity;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterOvalR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidgetR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepSettingsActivity;
import com.renroza.nothing.widgetspro.componants.pedometer.StepSettingsActivityR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepSettingsOvalActivityR;
import com.renroza.nothing.widgetspro.componants.personalization.NameWidget;
import com.renroza.nothing.widgetspro.componants.personalization.NameWidgetR;

/**
 * One click listener serves many screens. The type value picks the branch and fixes target's
 * required class.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final Object target;
    public final int type;

    public IndexedClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type) {
            default:
                // Types 0, 1 and 10-13 and the default were library click handlers R8 had merged in
                // here (TapTargetView, NavigationView items, MaterialDatePicker, AlertController,
                // ActionMode, Toolbar collapse, BottomSheetDialog touch-outside); nothing in the app
                // builds one with those types and the real libraries keep their own.
                return;
            case 8: {
                int constant = PhotoActivityCircleR.REQUEST_CODE;
                final PhotoActivityCircleR photoActivityCircleR = (PhotoActivityCircleR)this.target;
                // Any failure to start the activity is caught, logged and shown as a short toast,
                // so the screen stays open.
                try {
                    final Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.imagetiles"));
                    photoActivityCircleR.startActivity(intent);
                }
                catch (Exception ex) {
                    Log.e("PhotoActivityCircle", "Error opening Play Store", ex);
                    Toast.makeText(photoActivityCircleR, "Couldn't open Play Store", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 7: {
                int constant = PhotoActivityCircle.REQUEST_CODE;
                final PhotoActivityCircle photoActivityCircle = (PhotoActivityCircle)this.target;
                // Same handling as type 8: a failure is logged and shown as a toast instead of
                // propagating.
                try {
                    final Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.imagetiles"));
                    photoActivityCircle.startActivity(intent);
                }
                catch (Exception ex) {
                    Log.e("PhotoActivityCircle", "Error opening Play Store", ex);
                    Toast.makeText(photoActivityCircle, "Couldn't open Play Store", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 9: {
                ((SettingsActivity)this.target).onBackPressed();
                return;
            }
            case 6: {
                // An empty entry is saved as "Your Name". The key "nametext_" plus the widget id
                // keeps one name per widget.
                final PersonalizeNameActivityR personalizeNameActivityR = (PersonalizeNameActivityR)this.target;
                final String enteredName = personalizeNameActivityR.nameInput.getText().toString();
                String name;
                if (enteredName.isEmpty()) {
                    name = "Your Name";
                }
                else {
                    name = enteredName;
                }
                final SharedPreferences.Editor editor = personalizeNameActivityR.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE).edit();
                editor.putString("nametext_" + personalizeNameActivityR.appWidgetId, name);
                editor.apply();
                final AppWidgetManager widgetManager = AppWidgetManager.getInstance(personalizeNameActivityR);
                NameWidgetR.updateWidget(personalizeNameActivityR, widgetManager, personalizeNameActivityR.appWidgetId, widgetManager.getAppWidgetOptions(personalizeNameActivityR.appWidgetId));
                Toast.makeText(personalizeNameActivityR, "Name updated successfully", Toast.LENGTH_SHORT).show();
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("appWidgetId", personalizeNameActivityR.appWidgetId);
                // Returns RESULT_OK with appWidgetId after the widget is redrawn. Type 5 differs
                // only in the activity and widget classes.
                personalizeNameActivityR.setResult(Activity.RESULT_OK, resultIntent);
                personalizeNameActivityR.finish();
                return;
            }
            case 5: {
                final PersonalizeNameActivity personalizeNameActivity = (PersonalizeNameActivity)this.target;
                final String enteredName = personalizeNameActivity.nameInput.getText().toString();
                String name;
                if (enteredName.isEmpty()) {
                    name = "Your Name";
                }
                else {
                    name = enteredName;
                }
                final SharedPreferences.Editor editor = personalizeNameActivity.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE).edit();
                editor.putString("nametext_" + personalizeNameActivity.appWidgetId, name);
                editor.apply();
                final AppWidgetManager widgetManager = AppWidgetManager.getInstance(personalizeNameActivity);
                NameWidget.updateWidget(personalizeNameActivity, widgetManager, personalizeNameActivity.appWidgetId, widgetManager.getAppWidgetOptions(personalizeNameActivity.appWidgetId));
                Toast.makeText(personalizeNameActivity, "Name updated successfully", Toast.LENGTH_SHORT).show();
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("appWidgetId", personalizeNameActivity.appWidgetId);
                personalizeNameActivity.setResult(Activity.RESULT_OK, resultIntent);
                personalizeNameActivity.finish();
                return;
            }
            case 4: {
                // With the switch off, validation is skipped and the stored target_steps is kept.
                // With it on, the target must be an integer from 1 to 100000. Examples: "0" is
                // rejected as too small, "100001" as too high, and "12a" or a value beyond int
                // range as invalid. " 5000 " is trimmed and saved as 5000.
                final StepSettingsOvalActivityR stepSettingsOvalActivityR = (StepSettingsOvalActivityR)this.target;
                final boolean checked = stepSettingsOvalActivityR.switchTarget.isChecked();
                if (checked) {
                    final String targetText = stepSettingsOvalActivityR.etSteps.getText().toString().trim();
                    if (targetText.isEmpty()) {
                        // Every rejection returns before anything is saved, so the screen stays
                        // open with the error shown.
                        stepSettingsOvalActivityR.layoutSteps.setError("Please enter a target value");
                        return;
                    }
                    try {
                        final int targetSteps = Integer.parseInt(targetText);
                        if (targetSteps <= 0) {
                            stepSettingsOvalActivityR.layoutSteps.setError("Target must be greater than 0");
                            return;
                        }
                        if (targetSteps > 100000) {
                            stepSettingsOvalActivityR.layoutSteps.setError("Target seems too high");
                            return;
                        }
                        // A valid value clears any earlier error before it is saved.
                        stepSettingsOvalActivityR.layoutSteps.setError(null);
                        stepSettingsOvalActivityR.prefs.edit().putInt("target_steps", targetSteps).apply();
                    }
                    catch (NumberFormatException ex) {
                        stepSettingsOvalActivityR.layoutSteps.setError("Invalid number");
                        return;
                    }
                }
                // target_enabled is saved only after the target passes, then an explicit update
                // broadcast asks the widget class to redraw.
                stepSettingsOvalActivityR.prefs.edit().putBoolean("target_enabled", checked).apply();
                final Intent updateIntent = new Intent(stepSettingsOvalActivityR, StepCounterOvalR.class);
                updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                stepSettingsOvalActivityR.sendBroadcast(updateIntent);
                Toast.makeText(stepSettingsOvalActivityR, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                stepSettingsOvalActivityR.finish();
                return;
            }
            case 3: {
                // Same validation and save order as type 4; only the activity and widget classes
                // differ.
                final StepSettingsActivityR stepSettingsActivityR = (StepSettingsActivityR)this.target;
                final boolean checked = stepSettingsActivityR.targetSwitch.isChecked();
                if (checked) {
                    final String targetText = stepSettingsActivityR.stepsEditText.getText().toString().trim();
                    if (targetText.isEmpty()) {
                        stepSettingsActivityR.targetInputLayout.setError("Please enter a target value");
                        return;
                    }
                    try {
                        final int targetSteps = Integer.parseInt(targetText);
                        if (targetSteps <= 0) {
                            stepSettingsActivityR.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (targetSteps > 100000) {
                            stepSettingsActivityR.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        stepSettingsActivityR.targetInputLayout.setError(null);
                        stepSettingsActivityR.prefs.edit().putInt("target_steps", targetSteps).apply();
                    }
                    catch (NumberFormatException ex) {
                        stepSettingsActivityR.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }
                stepSettingsActivityR.prefs.edit().putBoolean("target_enabled", checked).apply();
                final Intent updateIntent = new Intent(stepSettingsActivityR, StepCounterWidget.class);
                updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                stepSettingsActivityR.sendBroadcast(updateIntent);
                Toast.makeText(stepSettingsActivityR, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                stepSettingsActivityR.finish();
                return;
            }
            case 2: {
                // Same rules as types 3 and 4. The enabled value always equals checked.
                final StepSettingsActivity stepSettingsActivity = (StepSettingsActivity)this.target;
                final boolean checked = stepSettingsActivity.targetSwitch.isChecked();
                boolean enabled;
                if (checked) {
                    final String targetText = stepSettingsActivity.stepsEditText.getText().toString().trim();
                    if (targetText.isEmpty()) {
                        stepSettingsActivity.targetInputLayout.setError("Please enter a target value");
                        return;
                    }
                    try {
                        final int targetSteps = Integer.parseInt(targetText);
                        if (targetSteps <= 0) {
                            stepSettingsActivity.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        enabled = checked;
                        if (targetSteps > 100000) {
                            stepSettingsActivity.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        stepSettingsActivity.targetInputLayout.setError(null);
                        stepSettingsActivity.prefs.edit().putInt("target_steps", targetSteps).apply();
                    }
                    catch (NumberFormatException ex) {
                        stepSettingsActivity.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }
                else {
                    enabled = checked;
                }
                stepSettingsActivity.prefs.edit().putBoolean("target_enabled", enabled).apply();
                final Intent updateIntent = new Intent(stepSettingsActivity, StepCounterWidgetR.class);
                updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                stepSettingsActivity.sendBroadcast(updateIntent);
                Toast.makeText(stepSettingsActivity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                stepSettingsActivity.finish();
                return;
            }
        }
    }
}
