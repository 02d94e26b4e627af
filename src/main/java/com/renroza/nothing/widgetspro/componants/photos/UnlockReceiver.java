package com.renroza.nothing.widgetspro.componants.photos;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renroza.nothing.widgetspro.activities.WidgetPrefs;

/**
 * Receiver the widgets register at run time: the photo widgets for USER_PRESENT (each placed
 * photo widget that asked to change on unlock moves to its next image), the alarm clock for the
 * time and next-alarm broadcasts (every placed instance is redrawn through the provider's own
 * onUpdate). The kind passed at registration names the provider.
 */
public class UnlockReceiver extends BroadcastReceiver {

    private static final String ACTION_IMAGE_UPDATE = "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE";
    private static final String PHOTOS = "com.renroza.nothing.widgetspro.componants.photos.PhotoCustom";

    /**
     * The kind is fixed when the receiver is built. Kinds with no provider make every broadcast a
     * no-op.
     */
    private final int kind;

    public UnlockReceiver(int kind) {
        this.kind = kind;
    }

    /** The provider served by one kind, as the widgets pass it when they register. */
    public static String provider(int kind) {
        // These numbers must match what the widgets pass at registration. Kinds 1 to 24 follow the
        // text order of the suffixes (13 to 28, then 2, 20 to 28, 3 to 9). Kinds 25 to 28, and any
        // kind other than 1 to 24 or 29, return null.
        switch (kind) {
            case 1: return PHOTOS + "13";
            case 2: return PHOTOS + "14";
            case 3: return PHOTOS + "15";
            case 4: return PHOTOS + "16";
            case 5: return PHOTOS + "17";
            case 6: return PHOTOS + "18";
            case 7: return PHOTOS + "19";
            case 8: return PHOTOS + "2";
            case 9: return PHOTOS + "20";
            case 10: return PHOTOS + "21";
            case 11: return PHOTOS + "22";
            case 12: return PHOTOS + "23";
            case 13: return PHOTOS + "24";
            case 14: return PHOTOS + "25";
            case 15: return PHOTOS + "26";
            case 16: return PHOTOS + "27";
            case 17: return PHOTOS + "28";
            case 18: return PHOTOS + "3";
            case 19: return PHOTOS + "4";
            case 20: return PHOTOS + "5";
            case 21: return PHOTOS + "6";
            case 22: return PHOTOS + "7";
            case 23: return PHOTOS + "8";
            case 24: return PHOTOS + "9";
            case 29: return "com.renroza.nothing.widgetspro.componants.clock_r.AlarmClock2R";
            default: return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = provider(kind);
        if (name == null) {
            return;
        }
        ComponentName provider = new ComponentName(context, name);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        // With no placed instance of the provider, there is nothing to update.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        if (kind == 29) {
            try {
                // A fresh provider instance is built through its no-argument constructor, and its
                // onUpdate is called directly with all placed ids.
                AppWidgetProvider clock = (AppWidgetProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                clock.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            } catch (ReflectiveOperationException e) {
                // not in this build: nothing to redraw
            }
            return;
        }
        // Unlock: each photo widget that asked to change on unlock shows its next image.
        for (int appWidgetId : appWidgetIds) {
            // The flag is read per widget id from "WidgetPrefsc" and defaults to false, so a
            // widget that was never configured keeps its image.
            if (WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                // The explicit component means only this provider gets the broadcast; the extra
                // names the single widget to advance.
                Intent next = new Intent(ACTION_IMAGE_UPDATE).setComponent(provider);
                next.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                context.sendBroadcast(next);
            }
        }
    }
}
