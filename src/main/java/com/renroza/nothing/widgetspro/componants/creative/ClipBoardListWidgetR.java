package com.renroza.nothing.widgetspro.componants.creative;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ClipBoardActivityR;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.ClipBoardWidgetService;

import widgetids.WidgetUtils;

public class ClipBoardListWidgetR extends AppWidgetProvider {

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Clears only this widget's own file. The shared default preferences keep the layout
            // and scaling settings.
            SharedPreferences prefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String TAG = "ClipBoardListWidgetR";
        Log.d(TAG, "onReceive called with action: " + intent.getAction());
        // Same action string as ClipBoardListWidget. The explicit component in the template keeps
        // each provider receiving only its own clicks.
        if ("com.renroza.darknothing.widgetspro.COPY_ITEM_TO_CLIPBOARD".equals(intent.getAction())) {
            String textToCopy = intent.getStringExtra("item_text");
            PrefsAccess.logValue("Text to copy: ", textToCopy, TAG);
            // Blank or null text is logged and skipped. Surrounding whitespace is trimmed before
            // copying.
            if (textToCopy != null && !textToCopy.trim().isEmpty()) {
                // A failure while setting the clip is caught and shown as a toast, so the
                // broadcast does not crash the receiver.
                try {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("Note Item", textToCopy.trim());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "Text Copied: " + textToCopy.trim(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "Text copied successfully");
                    }
                } catch (Exception e) {
                    WidgetUtils.logError(e, new StringBuilder("Error copying text: "), TAG);
                    Toast.makeText(context, "Failed to copy text", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.w(TAG, "Text to copy is null or empty");
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // === Start ThemeCheckerService safely ===
        ServiceHelper.startServiceIfNotStarted(context, ClipBoardListWidgetR.class, ThemeCheckerService.class);

        // Defaults, layout and intents are rebuilt for every id in one pass. No options-changed
        // handler is shown here, so new sizes apply on the next update.
        for (int appWidgetId : appWidgetIds) {
            // === Ensure default content exists ===
            String defaultTitle = "Note";
            String defaultContent = "• This text is now in your clipboard-use it anytime.\n" +
                    "• You can paste this text wherever you want.\n" +
                    "• Whatever you copy will show up here for quick access.\n" +
                    "• Tap here to copy this message instantly.\n" +
                    "• Your text is saved safely in the clipboard for later use.";

            SharedPreferences widgetPrefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            // Writes defaults only once per widget, so user edits survive later updates.
            if (!widgetPrefs.contains("content_" + appWidgetId)) {
                WidgetPrefs.putTitle("title_", appWidgetId, widgetPrefs.edit(), defaultTitle)
                        .putString("content_" + appWidgetId, defaultContent)
                        .apply();
            }

            // === Get widget options for resizing ===
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // === Load preferences ===
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int threshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            // === Load correct widget layout ===
            RemoteViews views;
            // The full layout needs this flag. Otherwise the fallback layout links to the market
            // page.
            if (prefs.getBoolean("ClipBoardListWidgetR", false)) {
                views = prefs.getBoolean("material_you", false)
                        ? new RemoteViews(context.getPackageName(), R.layout.clip_board_list_widget_r_you)
                        : new RemoteViews(context.getPackageName(), R.layout.clip_board_list_widget_r);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), storeIntent);
                PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);
            }

            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Same rule as the other widget. With the defaults, 250 by 120 gives min(250, 200)
                // = 200, and 250 by 180 gives 180.
                int scalingDimension = (minHeight < threshold) ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
                // The stored value is a percentage that defaults to 0, so there is no margin. For
                // example, 10 applied to a scaling dimension of 200 gives a 20 dp margin at top
                // and bottom.
                float scaleFactor = (prefs.getInt("widget1_margin_scale", 0)) / 100f;
                float sizePx = scalingDimension * scaleFactor;

                // The value is passed as dp despite the variable name sizePx.
                views.setViewLayoutMargin(R.id.n_layout, RemoteViews.MARGIN_TOP, sizePx, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.n_layout, RemoteViews.MARGIN_BOTTOM, sizePx, TypedValue.COMPLEX_UNIT_DIP);
            }
            // === Load Title ===
            String title = PrefsAccess.getTitle("title_", appWidgetId, context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE), defaultTitle);

            // === Set up list (adapter) ===
            Intent intent = PrefsAccess.createIntent(context, ClipBoardWidgetService.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // The intent's own URI, which includes the widget id extra, becomes its data. Intents
            // for different widgets then differ in equality, and each widget gets its own list
            // factory.
            String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
            Uri intentData = Uri.parse(intentUri);
            intent.setData(intentData);

            views.setRemoteAdapter(R.id.widget_note_list, intent);
            views.setEmptyView(R.id.widget_note_list, R.id.widget_note_list);

            // === Broadcast intent for item clicks ===
            Intent broadcastIntent = new Intent(context, ClipBoardListWidgetR.class);
            broadcastIntent.setAction("com.renroza.darknothing.widgetspro.COPY_ITEM_TO_CLIPBOARD");
            // The request code is the widget id. FLAG_MUTABLE lets each row's fill-in intent add
            // "item_text" to this template.
            PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast(
                    context, appWidgetId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            views.setPendingIntentTemplate(R.id.widget_note_list, pendingBroadcastIntent);

            // === Intent to open ClipBoardActivityR ===
            Intent activityIntent;

            activityIntent = new Intent(context, ClipBoardActivityR.class);
            activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The per-widget request code keeps one widget's EXTRA_APPWIDGET_ID from overwriting
            // another's.
            PendingIntent pendingActivityIntent = PendingIntent.getActivity(
                    context, appWidgetId, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            views.setOnClickPendingIntent(R.id.note_pencil, pendingActivityIntent);

            // === Update widget ===
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Reloads list rows after the adapter is set, so changed notes show without re-adding
            // the widget.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_note_list);
        }
    }
}
