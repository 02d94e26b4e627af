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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ClipBoardActivity;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.ClipBoardWidgetService2;

import graphics.PaintFactory;

public class ClipBoardListWidget extends AppWidgetProvider {
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");



    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Per-widget settings live in a file named by widget id, so clearing it on delete
            // drops the title and content for that widget only. The global default preferences are
            // left alone.
            SharedPreferences prefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // This action is set on the list's click template in updateWidget. Each row's fill-in
        // intent supplies "item_text".
        if ("com.renroza.darknothing.widgetspro.COPY_ITEM_TO_CLIPBOARD".equals(intent.getAction())) {
            String textToCopy = intent.getStringExtra("item_text");
            // Null or blank text is ignored. The copied and shown text is trimmed, so "  hi " puts
            // "hi" on the clipboard.
            if (textToCopy != null && !textToCopy.trim().isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("Clipboard Widget Item", textToCopy.trim());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied: " + textToCopy.trim(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Options are read per widget, so each instance is sized from its own current bounds.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme service if it is not running yet
        ServiceHelper.startServiceIfNotStarted(context, ClipBoardListWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Resizing rebuilds the whole widget with the new bounds rather than patching the old views.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Shared by onUpdate and onAppWidgetOptionsChanged. newOptions may be null, and then the
     * layout keeps its XML size.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int iconColor = prefs.getInt("widget_icon_color", defaultIconColor);
        int bgColor = prefs.getInt("widget_bg_color", defaultBackgroundColor);
        Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        // Alpha is forced to 255, so a stored translucent background colour reaches the list
        // service fully opaque.
        int backgroundColor = Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
        // Below this height in dp the widget counts as short, and its width is capped by maxWidth
        // instead of by its height.
        int threshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The full layout is used only when this flag is true. Otherwise the fallback layout opens
        // the market page on tap.
        if (prefs.getBoolean("ClipBoardListWidget", false)) {
            views = prefs.getBoolean("material_you", false)
                    ? new RemoteViews(context.getPackageName(), R.layout.clip_board_list_widget_you)
                    : new RemoteViews(context.getPackageName(), R.layout.clip_board_list_widget);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, PaintFactory.buildMarketUri(context, new StringBuilder("market://details?id=")));
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0,
                    storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // --- Dynamic resizing ---
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // With the defaults, 250 wide by 120 high is short (120 < 145), so min(250, 200) =
            // 200. At 250 by 180 the result is min(250, 180) = 180, which keeps the view square.
            int scalingDimension = (minHeight < threshold) ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
            Log.d("ClipBoardListWidget", "Resize → Width: $minWidth, Height: $minHeight → Scaling: $scalingDimension");
            views.setViewLayoutWidth(R.id.n_layout, scalingDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.n_layout, scalingDimension, TypedValue.COMPLEX_UNIT_DIP);
            // The 40 dp is left for the rest of the square, so a 200 dp square gets a 160 dp list.
            // A square under 40 dp would give a negative height.
            views.setViewLayoutHeight(R.id.widget_note_list, scalingDimension - 40, TypedValue.COMPLEX_UNIT_DIP);
        }

        // --- Default title/content ---
        SharedPreferences widgetPrefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId,
                Context.MODE_PRIVATE);
        String defaultTitle = "Clipboard";
        String defaultContent = "• Text copied to clipboard\n• Tap to copy quickly\n• Content saved here\n• Ready to paste anywhere.\n• Clipboard active";
        // Defaults are written only when no content key exists, so edits made through the activity
        // are never overwritten here.
        if (!widgetPrefs.contains("content_" + appWidgetId)) {
            WidgetPrefs.putTitle("title_", appWidgetId, widgetPrefs.edit(), defaultTitle)
                    .putString("content_" + appWidgetId, defaultContent)
                    .apply();
        }

        // --- Widget Service Intent ---
        Intent serviceIntent = PrefsAccess.createIntent(context, ClipBoardWidgetService2.class, "appWidgetId", appWidgetId);
        serviceIntent.putExtra("bgColor", backgroundColor);
        // Extras do not count in intent equality, so this unique data URI makes the system treat
        // each widget and each update as a new adapter binding. A new list service factory is then
        // built instead of a cached one being reused.
        serviceIntent.setData(Uri.parse("clipboardwidget://" + appWidgetId + "/" + System.currentTimeMillis()));
        views.setRemoteAdapter(R.id.widget_note_list, serviceIntent);
        views.setEmptyView(R.id.widget_note_list, R.id.widget_note_list);

        // --- Broadcast intent ---
        Intent broadcastIntent = new Intent(context, ClipBoardListWidget.class);
        broadcastIntent.setAction("com.renroza.darknothing.widgetspro.COPY_ITEM_TO_CLIPBOARD");
        // The request code is the widget id, so each widget keeps its own template. FLAG_MUTABLE
        // is required so row fill-in intents can add "item_text".
        PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast(
                context, appWidgetId, broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(R.id.widget_note_list, pendingBroadcastIntent);

        // --- Activity intent ---
        Intent activityIntent = new Intent(context, ClipBoardActivity.class);
        activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code per widget keeps FLAG_UPDATE_CURRENT from replacing another widget's
        // EXTRA_APPWIDGET_ID.
        PendingIntent pendingActivityIntent = PendingIntent.getActivity(context, appWidgetId,
                activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.note_pencil, pendingActivityIntent);
        // Both the pencil and the whole container open the editor for this widget.
        views.setOnClickPendingIntent(R.id.n_layout, pendingActivityIntent);

        // --- Update widget ---
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Forces the list to reload, because the adapter intent alone may not trigger a data
        // refresh.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_note_list);
    }
}
