/*
 * Saves the name typed on the name screen for one widget and has that widget's provider redraw it.
 * The target is always cast to PersonalizeNameActivityR2, so the listener must be given that
 * activity. Save, redraw request, toast and OK result happen in that order within one click.
 */
package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

/**
 * Save button of the name screens; kind 2 is PersonalizeNameActivityR2 (the kind it passes). An
 * empty entry is saved as "Your Name" under "nametext_" plus the widget id, as the other name
 * screens save it, then the widget that opened the screen is redrawn.
 */
public final class NameSaveListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NameSaveListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        PersonalizeNameActivityR2 activity = (PersonalizeNameActivityR2) this.target;
        String enteredName = activity.nameEditText.getText().toString();
        // Only an empty field is replaced; nothing is trimmed, so text with surrounding spaces is
        // stored as typed and a field of spaces alone is not replaced.
        String name = enteredName.isEmpty() ? "Your Name" : enteredName;
        SharedPreferences.Editor editor = activity.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("nametext_" + activity.widgetId, name);
        editor.apply();
        // The screen serves the widget whose id it was given: its own provider redraws it.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(activity).getAppWidgetInfo(activity.widgetId);
        if (info != null) {
            // An explicit broadcast to the bound provider, carrying only this id, so no other
            // widget is redrawn. A null info, when the id is no longer bound, skips the redraw,
            // but the name is still saved and the screen still closes.
            activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {activity.widgetId}));
        }
        Toast.makeText(activity, "Name updated successfully", Toast.LENGTH_SHORT).show();
        Intent resultIntent = new Intent();
        // The same key string as AppWidgetManager.EXTRA_APPWIDGET_ID.
        resultIntent.putExtra("appWidgetId", activity.widgetId);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
