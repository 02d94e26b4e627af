package app.widget.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import listeners.SearchCloseListener;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProviderR;
import com.renroza.nothing.widgetspro.helper.TodoDatabase;
import com.renroza.nothing.widgetspro.helper.TodoItemDao;

import java.util.Objects;

// Types 0-2 prepare and draw a todo widget, 3-5 do the same for the second todo widget;
// any other type checks connectivity and runs the owner's work now or through its guard,
// rescheduling the next attempt when the guard fails.
public final class WidgetInitTask implements Runnable {
   public final int type;
   public final Object owner;
   public final int widgetId;
   public final Object arg;
   public final Object payload;

   public WidgetInitTask(int widgetId, int type, AppWidgetManager manager, Context context, Bundle options) {
      this.type = type;
      this.owner = context;
      this.widgetId = widgetId;
      this.arg = manager;
      this.payload = options;
   }

   public WidgetInitTask(Object owner, Object arg, int widgetId, Object payload, int type) {
      this.type = type;
      this.owner = owner;
      this.arg = arg;
      this.widgetId = widgetId;
      this.payload = payload;
   }

   @Override
   public void run() {
      switch(type) {
      // Runs off the main thread: seeds one default item for an empty widget, then posts drawing
      // to the main handler.
      case 0: {
         Context context = (Context)this.owner;
         int id = this.widgetId;
         AppWidgetManager manager = (AppWidgetManager)this.arg;
         Bundle options = (Bundle)this.payload;
         Handler handler = TodoListWidgetProvider.mainHandler;

         try {
            TodoItemDao dao = TodoDatabase.getInstance(context).todoItemDao();
            if(dao.getItemCountForWidget(id) == 0) {
               Log.d("TodoWidgetProvider", "Creating default item for new widget: " + id);
               dao.createDefaultItemForWidget(id);
            }

            handler.post(new WidgetInitTask(context, manager, id, options, 1));
         } catch (Exception e) {
            Log.e("TodoWidgetProvider", "Error initializing widget data", e);
            // Draws even after a failed seed, so the widget never stays blank.
            handler.post(new WidgetInitTask(context, manager, id, options, 2));
         }
         return;
      }
      case 1:
         TodoListWidgetProvider.buildViews((Context)this.owner, (AppWidgetManager)this.arg, this.widgetId, (Bundle)this.payload);
         return;
      case 2:
         TodoListWidgetProvider.buildViews((Context)this.owner, (AppWidgetManager)this.arg, this.widgetId, (Bundle)this.payload);
         return;
      case 3: {
         Context context = (Context)this.owner;
         int id = this.widgetId;
         AppWidgetManager manager = (AppWidgetManager)this.arg;
         Bundle options = (Bundle)this.payload;
         Handler handler = TodoListWidgetProviderR.mainHandler;

         try {
            TodoItemDao dao = TodoDatabase.getInstance(context).todoItemDao();
            if(dao.getItemCountForWidget(id) == 0) {
               Log.d("TodoWidgetProvider", "Creating default item for new widget: " + id);
               dao.createDefaultItemForWidget(id);
            }

            handler.post(new WidgetInitTask(context, manager, id, options, 4));
         } catch (Exception e) {
            Log.e("TodoWidgetProvider", "Error initializing widget data", e);
            handler.post(new WidgetInitTask(context, manager, id, options, 5));
         }
         return;
      }
      case 4:
         TodoListWidgetProviderR.buildViews((Context)this.owner, (AppWidgetManager)this.arg, this.widgetId, (Bundle)this.payload);
         return;
      case 5:
         TodoListWidgetProviderR.buildViews((Context)this.owner, (AppWidgetManager)this.arg, this.widgetId, (Bundle)this.payload);
         return;
      default: {
         // Any other type treats widgetId as an attempt count and payload as a callback.
         G2.j target = (G2.j)this.arg;
         int attempt = this.widgetId;
         Runnable callback = (Runnable)this.payload;
         M2.i_2 worker = (M2.i_2)this.owner;
         O2.c_2 guard = worker.f;

         try {
            N2.d_2 store = worker.c;
            Objects.requireNonNull(store);
            SearchCloseListener cleanup = new SearchCloseListener(8, store);
            ((N2.h_2)guard).U(cleanup);
            NetworkInfo activeNetwork = ((ConnectivityManager)worker.a.getSystemService("connectivity")).getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected()) {
               // Works now only with a connected active network; otherwise the retry goes through
               // the guard.
               worker.a(target, attempt);
            } else {
               M2.e_2 retry = new M2.e_2(worker, target, attempt);
               ((N2.h_2)guard).U(retry);
            }
         } catch (O2.a_2 guardFailure) {
            M2.c_2 scheduler = worker.d;
            // A guard failure reschedules with the attempt count raised by one.
            attempt++;
            scheduler.a(target, attempt, false);
         } finally {
            // The callback always runs, whether the work ran, was queued or failed.
            callback.run();
         }
         return;
      }
      }
   }
}
