package app.widget.receiver;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.quick_r.AutoRotateWidgetR;
import com.renroza.nothing.widgetspro.componants.quick_r.DNDLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.DNDOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.DNDWidgetR;
import com.renroza.nothing.widgetspro.componants.quick_r.RotateLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.RotateOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.VibrateLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.VibrateOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.VibrateWidgetR;
import com.renroza.nothing.widgetspro.componants.rounded_system.DNDLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.RotateLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.VibrateLarge;
import com.renroza.nothing.widgetspro.componants.small_system.AutoRotateWidget;
import com.renroza.nothing.widgetspro.componants.small_system.DNDWidget;
import com.renroza.nothing.widgetspro.componants.small_system.VibrateWidget;

import cursors.BaseCursorLoader;
import loaders.QueryCursorLoader;

/**
 * One observer type serves two jobs: kind picks the branch in onChange, and target holds a Context
 * for kinds 0..14 or a QueryCursorLoader for kind 15.
 */
public final class SettingsObserver extends ContentObserver {
    // 0..14 select the widget to refresh; 15 requeries the cursor of a loader
    public final int kind;
    public final Object target;

    /**
     * i must be 0..14, because any other value reaches the default branch of onChange, which casts
     * target to QueryCursorLoader.
     */
    public SettingsObserver(Handler handler, Context context, int i) {
        super(handler);
        this.kind = i;
        this.target = context;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be built on a
     * thread with a Looper, and onChange then runs on that thread.
     */
    public SettingsObserver(QueryCursorLoader cursorLoader) {
        super(new Handler());
        this.kind = 15;
        this.target = cursorLoader;
    }

    /**
     * Only the loader observer opts in to self-change notifications, so changes it triggers itself
     * still requery the cursor; widget kinds keep the ContentObserver default.
     */
    @Override
    public boolean deliverSelfNotifications() {
        switch (this.kind) {
            case 15:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    /**
     * Widget ids are looked up again on every change, so widgets added or removed since
     * registration are covered; with none placed, onUpdate gets an empty array.
     */
    @Override
    public final void onChange(boolean selfChange) {
        switch (this.kind) {
            case 0: {
                super.onChange(selfChange);
                Log.d("AutoRotateWidgetLog", "Rotation setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The ComponentName class must match the provider created on the next line, or the
                // ids belong to a different widget and those views are redrawn with the wrong
                // layout logic.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AutoRotateWidgetR.class));
                // A fresh provider instance is enough here because onUpdate is called directly
                // with the context and manager, not through a broadcast.
                new AutoRotateWidgetR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 1: {
                super.onChange(selfChange);
                Log.d("DNDLargeLog", "DND setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DNDLargeR.class));
                new DNDLargeR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 2: {
                super.onChange(selfChange);
                Log.d("DNDOvalLog", "DND setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DNDOvalR.class));
                new DNDOvalR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 3: {
                super.onChange(selfChange);
                Log.d("DNDWidgetLog", "DND setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DNDWidgetR.class));
                new DNDWidgetR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 4: {
                super.onChange(selfChange);
                Log.d("RotateLargeLog", "Rotation setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, RotateLargeR.class));
                new RotateLargeR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 5: {
                super.onChange(selfChange);
                Log.d("RotateOvalLog", "Rotation setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, RotateOvalR.class));
                new RotateOvalR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 6: {
                super.onChange(selfChange);
                Log.d("VibrateLargeLog", "Ringer mode changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VibrateLargeR.class));
                new VibrateLargeR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 7: {
                super.onChange(selfChange);
                Log.d("VibrateOvalLog", "Ringer mode changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VibrateOvalR.class));
                new VibrateOvalR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 8: {
                super.onChange(selfChange);
                Log.d("VibrateWidgetLog", "Ringer mode changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VibrateWidgetR.class));
                new VibrateWidgetR().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 9: {
                super.onChange(selfChange);
                // This log tag is shared with kind 1, and the other tags in 9..14 are likewise
                // shared with 0..8, so the log alone does not show which package's widget was
                // refreshed.
                Log.d("DNDLargeLog", "DND setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DNDLarge.class));
                new DNDLarge().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 10: {
                super.onChange(selfChange);
                Log.d("RotateLargeLog", "Rotation setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, RotateLarge.class));
                new RotateLarge().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 11: {
                super.onChange(selfChange);
                Log.d("VibrateLargeLog", "Ringer mode changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VibrateLarge.class));
                new VibrateLarge().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 12: {
                super.onChange(selfChange);
                Log.d("AutoRotateWidgetLog", "Rotation setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AutoRotateWidget.class));
                new AutoRotateWidget().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 13: {
                super.onChange(selfChange);
                Log.d("DNDWidgetLog", "DND setting changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DNDWidget.class));
                new DNDWidget().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            case 14: {
                super.onChange(selfChange);
                Log.d("VibrateWidgetLog", "Ringer mode changed, updating widget");
                Context context = (Context) this.target;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VibrateWidget.class));
                new VibrateWidget().onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            }
            // Reached by kind 15 and by any value outside 0..14; the cast holds only for observers
            // built with the loader constructor.
            default: {
                Cursor cursor;
                BaseCursorLoader baseCursorLoader = (QueryCursorLoader) this.target;
                // Requery only when auto-requery is on and the cursor is still open
                if (baseCursorLoader.autoRequery && (cursor = baseCursorLoader.cursor) != null && !cursor.isClosed()) {
                    // requery reports false when it fails, so dataValid records whether the
                    // cursor's data can still be used; a skipped requery leaves dataValid
                    // unchanged.
                    baseCursorLoader.dataValid = baseCursorLoader.cursor.requery();
                    return;
                }
                return;
            }
        }
    }
}
