package widget.factory;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

/**
 * Lists one non-blank reminder line per row, parsed from the widget's own preference file.
 */
public final class ReminderWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
   public Context context;
   public int widgetId;
   /**
    * Must be set before the host calls getCount; no method here creates it.
    */
   public ArrayList reminderLines;

   @Override
   public int getCount() {
      return this.reminderLines.size();
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public RemoteViews getLoadingView() {
      // Null lets the host show its default loading view.
      return null;
   }

   @Override
   public RemoteViews getViewAt(int position) {
      if (position >= 0 && position < this.reminderLines.size()) {
         String item = (String)this.reminderLines.get(position);
         // Each row's click carries its index; the host's template intent gets it through the
         // fill-in.
         RemoteViews views = new RemoteViews(this.context.getPackageName(), 2131559089);
         views.setTextViewText(2131362799, item);
         this.context.getSharedPreferences("com.renroza.nothing.widgetspro_preferences", Context.MODE_PRIVATE);
         views.setInt(2131362796, "setColorFilter", this.context.getColor(2131099690));
         Intent fillInIntent = new Intent();
         // The index refers to the parsed, filtered list, not to raw line numbers in the stored
         // text.
         fillInIntent.putExtra("position", position);
         views.setOnClickFillInIntent(2131362799, fillInIntent);
         return views;
      } else {
         return null;
      }
   }

   @Override
   public int getViewTypeCount() {
      return 1;
   }

   @Override
   public boolean hasStableIds() {
      return true;
   }

   @Override
   public void onCreate() {
   }

   @Override
   public void onDataSetChanged() {
      // Rebuilt from scratch on each change; a missing or empty entry leaves the list empty.
      this.reminderLines.clear();
      String content = this.context.getSharedPreferences("ReminderPrefs_" + this.widgetId, Context.MODE_PRIVATE).getString("content_" + this.widgetId, "");
      if (!content.isEmpty()) {
         // Splits on "\n" only; a "\r" left on a line is removed by trim.
         String[] lines = content.split("\n");
         int lineCount = lines.length;

         for(int i = 0; i < lineCount; ++i) {
            String line = lines[i];
            if (!line.trim().isEmpty()) {
               // A leading bullet and the spaces after it are stripped, so "• buy milk" and "buy
               // milk" show the same.
               if (line.trim().startsWith("•")) {
                  this.reminderLines.add(line.trim().substring(1).trim());
               } else {
                  this.reminderLines.add(line.trim());
               }
            }
         }

      }
   }

   @Override
   public void onDestroy() {
      this.reminderLines.clear();
   }
}
