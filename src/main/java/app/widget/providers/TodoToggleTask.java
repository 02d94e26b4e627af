package app.widget.providers;

import android.content.Context;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProviderR;
import com.renroza.nothing.widgetspro.helper.TodoDatabase;
import com.renroza.nothing.widgetspro.helper.TodoItem;
import com.renroza.nothing.widgetspro.helper.TodoItemDao;

/**
 * A tap on a to-do row, run on the provider's serial executor: the item's checked state flips in
 * the database (an id no longer there is skipped), then the widget is refreshed on the main thread.
 * The variant picks the provider: 0 TodoListWidgetProvider, 1 TodoListWidgetProviderR.
 */
public final class TodoToggleTask implements Runnable {
   public final Object provider;
   public final Context context;
   public final int itemId;
   public final int widgetId;
   public final int variant;

   public TodoToggleTask(Object provider, Context context, int itemId, int widgetId, int variant) {
      this.provider = provider;
      this.context = context;
      this.itemId = itemId;
      this.widgetId = widgetId;
      this.variant = variant;
   }

   @Override
   public void run() {
      // Reading, flipping and writing happen inside this one task. The serial executor keeps two
      // quick taps on the same item from interleaving, so each tap flips the state once.
      TodoItemDao dao = TodoDatabase.getInstance(context).todoItemDao();
      TodoItem item = dao.getItemById(itemId);
      if(item != null) {
         item.setChecked(!item.isChecked());
         dao.update(item);
      } else {
         Log.w("TodoWidgetProvider", "No item with ID: " + itemId);
      }
      if(variant == 0) {
         TodoListWidgetProvider.mainHandler.post(() -> TodoListWidgetProvider.refreshWidget(context, widgetId));
      } else {
         TodoListWidgetProviderR.mainHandler.post(() -> TodoListWidgetProviderR.refreshWidget(context, widgetId));
      }
   }
}
