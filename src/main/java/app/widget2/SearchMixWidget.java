package app.widget2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

public final class SearchMixWidget extends AppWidgetProvider {
    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Started on every update so the theme checker keeps running while any instance exists.
        ServiceHelper.startServiceIfNotStarted(context, SearchMixWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv;
            // The preferences are re-read for each id, so all ids in one call see the same flags
            // unless they change mid-loop.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag is keyed by the class's simple name; renaming the class resets every widget
            // to the locked layout.
            boolean isProd = sharedPref.getBoolean(SearchMixWidget.class.getSimpleName(), false);
            if (!isProd) {
                rv = new RemoteViews(context.getPackageName(), R.layout.w6_adsoff);
                android.content.Intent marketIntent = new android.content.Intent(Intent.ACTION_VIEW);
                WidgetUtils.appendPackageData(context, new StringBuilder("market://details?id="), marketIntent);
                rv.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                if (sharedPref.getBoolean("material_you", false)) {
                    rv = new RemoteViews(context.getPackageName(), R.layout.talk5z_way5_mdynpe);
                } else {
                    rv = new RemoteViews(context.getPackageName(), R.layout.talk5z_way5_pe);
                }
            }
            // The mic and other buttons are wired on both layouts; views absent from the locked
            // layout are ignored by RemoteViews.
            rv.setOnClickPendingIntent(R.id.mic2, WidgetUtils.pendingActivity(context, Intent.ACTION_WEB_SEARCH, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            android.content.Intent voiceIntent = new android.content.Intent("android.intent.action.VOICE_COMMAND");
            voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            android.content.Intent handsFreeIntent = new android.content.Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
            handsFreeIntent.setPackage("com.google.android.googlequicksearchbox");
            // Prefer hands-free voice search in the Google app when it resolves, else fall back to
            // the generic voice command.
            if (context.getPackageManager().resolveActivity(handsFreeIntent, 0) != null) {
                voiceIntent = handsFreeIntent;
            }
            // Distinct request codes 0, 1 and 2 keep these PendingIntents from replacing each
            // other under FLAG_UPDATE_CURRENT.
            rv.setOnClickPendingIntent(R.id.mic, PendingIntent.getActivity(context, 1, voiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            android.content.Intent lensIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.ar.lens");
            // Without the app installed, the button opens its store page instead.
            if (lensIntent == null) {
                lensIntent = new android.content.Intent(Intent.ACTION_VIEW);
                lensIntent.setData(Uri.parse("market://details?id=com.google.ar.lens"));
            }
            rv.setOnClickPendingIntent(R.id.imm1, PendingIntent.getActivity(context, 2, lensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            android.content.Intent boyukIntent = new android.content.Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
            // Request code 0 with a different action still yields a separate PendingIntent, since
            // actions differ in intent matching.
            rv.setOnClickPendingIntent(R.id.vv2, PendingIntent.getActivity(context, 0, boyukIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
