package app.widget.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProviderR;
import com.renroza.nothing.widgetspro.helper.TodoDatabase;
import com.renroza.nothing.widgetspro.helper.TodoItemDao;


// Types 0-2 prepare and draw a todo widget, 3-5 do the same for the second todo widget.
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
      default:
         // The other types were Google datatransport's upload step (the Uploader lambda), which R8
         // merged into this class; the library keeps its own, and nothing here creates them.
         return;
      }
   }
}
