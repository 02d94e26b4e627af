package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.widget.click.ActionClickListener;
import com.renroza.nothing.widgetspro.adapter.ConsumeLongClickListener;
import com.renroza.nothing.widgetspro.adapter.EditListener;
import com.renroza.nothing.widgetspro.adapter.EditableViewHolder;
import com.renroza.nothing.widgetspro.adapter.NoteEditClickListener;
import com.renroza.nothing.widgetspro.helper.Event;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import helpers.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.renroza.nothing.widgetspro.R;
/**
 * One adapter serves several list screens; the mode set by the constructor decides which item
 * type, view holder and bind logic are used, so items must match the class cast for that mode.
 */
public final class AppListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Selects which screen this adapter serves; set by the constructor used.
    public final int mode;

    public final AppCompatActivity host;

    public final ArrayList items;

    /**
     * Holds the preference key of the chosen app in modes 0-2 and 5-7, a month formatter in modes
     * 3 and 4, and the inflating activity in mode 8; every cast of this field must agree with the
     * mode.
     */
    public Object selection;

    public AppListAdapter2(AppSelectActivity activity, ArrayList items) {
        this.mode = 0;
        this.host = activity;
        this.items = items;
        // Falls back to "auto" when nothing has been saved, so no row matches until an app with
        // that key is listed.
        this.selection = activity.prefs.getString("selected_clock_app", "auto");
    }

    public AppListAdapter2(CalcSelectActivity activity, ArrayList items) {
        this.mode = 1;
        this.host = activity;
        this.items = items;
        this.selection = activity.preferences.getString("selected_calc_app", "auto");
    }

    public AppListAdapter2(CalendarSelectActivity activity, ArrayList items) {
        this.mode = 2;
        this.host = activity;
        this.items = items;
        this.selection = activity.preferences.getString("selected_calendar_app", "auto");
    }

    public AppListAdapter2(EventListActivity activity, ArrayList items) {
        this.mode = 3;
        this.host = activity;
        // Event modes reuse the selection field for a three-letter month formatter in the default
        // locale, so a row shows e.g. "Mar" for a March date.
        this.selection = new SimpleDateFormat("MMM", Locale.getDefault());
        this.items = items;
    }

    public AppListAdapter2(EventListActivityR activity, ArrayList items) {
        this.mode = 4;
        this.host = activity;
        this.selection = new SimpleDateFormat("MMM", Locale.getDefault());
        this.items = items;
    }

    public AppListAdapter2(GallerySelectActivity activity, ArrayList items) {
        this.mode = 5;
        this.host = activity;
        this.items = items;
        this.selection = activity.prefs.getString("selected_gallery_app", "auto");
    }

    public AppListAdapter2(TikTokSelectActivity activity, ArrayList items) {
        this.mode = 6;
        this.host = activity;
        this.items = items;
        // Unlike the other pickers this defaults to a package name, so that app's row is
        // highlighted before any choice is saved.
        this.selection = activity.prefs.getString("selected_tiktok_app", "com.ss.android.ugc.trill");
    }

    public AppListAdapter2(WeatherAppSelectActivity activity, ArrayList items) {
        this.mode = 7;
        this.host = activity;
        this.items = items;
        this.selection = activity.preferences.getString("selected_weather_app", "config");
    }

    /**
     * In edit mode the activity is kept in selection for inflating rows, and the listener becomes
     * host, so the listener passed here must be a BaseActivity or the cast throws.
     */
    public AppListAdapter2(AppCompatActivity activity, ArrayList items, EditListener listener) {
        this.mode = 8;
        this.selection = activity;
        this.items = items;
        this.host = (AppCompatActivity) listener;
    }

    @Override
    public final int getItemCount() {
        // Every mode counts the same list, so the row count is simply the list size; an empty list
        // shows no rows.
        switch (this.mode) {
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts the holder to the class made by onCreateViewHolder for the same mode; a
        // mismatch throws ClassCastException.
        switch (this.mode) {
            case 0: {
                AppItemViewHolder2 holder1 = (AppItemViewHolder2) holder;
                AppEntry2 app = (AppEntry2) this.items.get(position);
                holder1.title.setText(app.label);
                holder1.subtitle.setText(app.className);
                holder1.icon.setImageDrawable(app.icon);
                // Key comparison marks the saved choice; the selection must be non-null here or
                // equals fails only when false, never throwing.
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = holder1.card;
                Context context = (AppSelectActivity) this.host;
                // If the stroke colour cannot be resolved, the width is still set so selected rows
                // keep a visible border and others lose it.
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                // The check icon shows only on the selected row.
                holder1.trailingIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
                // The action code tells the shared click listener which picker handles the tap; it
                // must stay distinct per mode.
                card.setOnClickListener(new ActionClickListener(2, this, app));
                return;
            }
            case 1: {
                ActivityItemViewHolder holder1 = (ActivityItemViewHolder) holder;
                CalcAppEntry app = (CalcAppEntry) this.items.get(position);
                holder1.title.setText(app.name);
                holder1.subtitle.setText(app.description);
                holder1.icon.setImageDrawable(app.icon);
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = holder1.card;
                Context context = (CalcSelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                holder1.badge.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(3, this, app));
                return;
            }
            case 2: {
                CardItemViewHolder holder1 = (CardItemViewHolder) holder;
                WidgetItem2 app = (WidgetItem2) this.items.get(position);
                holder1.title.setText(app.title);
                holder1.subtitle.setText(app.key);
                holder1.image.setImageDrawable(app.icon);
                boolean selected = app.subtitle.equals((String) this.selection);
                MaterialCardView card = holder1.card;
                Context context = (CalendarSelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                holder1.icon.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(4, this, app));
                return;
            }
            case 3: {
                EditEventHolder holder1 = (EditEventHolder) holder;
                Event event = (Event) this.items.get(position);
                holder1.event = event;
                holder1.rowTap.event = event;
                // This Calendar is configured and then dropped, so it has no effect on what the
                // row shows.
                Calendar.getInstance().setTime(event.getDate());
                holder1.titleView.setText(event.getTitle());
                holder1.dayView.setText(String.valueOf(event.getDay()));
                holder1.monthView.setText(((SimpleDateFormat) holder1.adapter.selection).format(event.getDate()));
                holder1.recurringIcon.setVisibility(event.isRecurringYearly() ? View.VISIBLE : View.GONE);
                // Past events are drawn at 60% opacity so upcoming ones stand out.
                holder1.itemView.setAlpha(event.isPastEvent() ? 0.6F : 1.0F);
                return;
            }
            case 4: {
                EditEventHolderR holder1 = (EditEventHolderR) holder;
                Event event = (Event) this.items.get(position);
                holder1.event = event;
                holder1.rowTap.event = event;
                Calendar.getInstance().setTime(event.getDate());
                holder1.titleView.setText(event.getTitle());
                holder1.dayView.setText(String.valueOf(event.getDay()));
                holder1.monthView.setText(((SimpleDateFormat) holder1.adapter.selection).format(event.getDate()));
                holder1.recurringIcon.setVisibility(event.isRecurringYearly() ? View.VISIBLE : View.GONE);
                holder1.itemView.setAlpha(event.isPastEvent() ? 0.6F : 1.0F);
                return;
            }
            case 5: {
                WallpaperItemHolder holder1 = (WallpaperItemHolder) holder;
                GalleryAppItem app = (GalleryAppItem) this.items.get(position);
                holder1.titleView.setText(app.label);
                holder1.subtitleView.setText(app.description);
                holder1.imageView.setImageDrawable(app.icon);
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = holder1.cardView;
                Context context = (GallerySelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                holder1.iconView.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(14, this, app));
                return;
            }
            case 6: {
                AppViewHolder2 holder1 = (AppViewHolder2) holder;
                AppInfo app = (AppInfo) this.items.get(position);
                holder1.title.setText(app.label);
                holder1.subtitle.setText(app.className);
                holder1.icon.setImageDrawable(app.icon);
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = holder1.card;
                Context context = (TikTokSelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                holder1.trailingIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(24, this, app));
                return;
            }
            case 7: {
                GalleryItemHolder holder1 = (GalleryItemHolder) holder;
                WeatherAppItem app = (WeatherAppItem) this.items.get(position);
                holder1.titleView.setText(app.title);
                holder1.subtitleView.setText(app.description);
                holder1.imageView.setImageDrawable(app.icon);
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = holder1.cardView;
                Context context = (WeatherAppSelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                holder1.iconView.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(25, this, app));
                return;
            }
            default:
                EditableViewHolder holder1 = (EditableViewHolder)holder;
                String item = (String)this.items.get(position);
                holder1.editText.setText(item);
                // A new watcher is added on every bind, and recycled rows keep earlier ones, so
                // one edit can fire several watchers.
                MaxLengthTextWatcher editText12 = new MaxLengthTextWatcher(4, this, holder1);
                TextInputEditText editText11 = holder1.editText;
                editText11.addTextChangedListener(editText12);
                NoteEditClickListener editButton21 = new NoteEditClickListener(this, holder1, 0);
                View editButton11 = holder1.editButton;
                editButton11.setOnClickListener(editButton21);
                NoteEditClickListener saveButton1 = new NoteEditClickListener(this, holder1, 1);
                View saveButton11 = holder1.saveButton;
                saveButton11.setOnClickListener(saveButton1);
                NoteEditClickListener deleteButton1 = new NoteEditClickListener(this, holder1, 2);
                holder1.deleteButton.setOnClickListener(deleteButton1);
                // Rows always start read-only: edit visible, save hidden, text disabled, until the
                // edit button is tapped.
                editButton11.setVisibility(View.VISIBLE);
                saveButton11.setVisibility(View.GONE);
                editText11.setEnabled(false);
        }
    }

    @Override
    public final RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        // Modes 0-2 and 5-7 share one layout and view IDs, differing only in holder class; mode 8
        // inflates through the activity held in selection.
        switch (this.mode) {
            case 0:
                View view19 = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                AppItemViewHolder2 holder8 = new AppItemViewHolder2(view19);
                holder8.card = view19.findViewById(R.id.app_card);
                holder8.icon = view19.findViewById(R.id.app_icon);
                holder8.title = view19.findViewById(R.id.app_name);
                holder8.subtitle = view19.findViewById(R.id.app_description);
                holder8.trailingIcon = view19.findViewById(R.id.selected_indicator);
                return holder8;
            case 1:
                View view18 = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                ActivityItemViewHolder holder7 = new ActivityItemViewHolder(view18);
                holder7.card = view18.findViewById(R.id.app_card);
                holder7.icon = view18.findViewById(R.id.app_icon);
                holder7.title = view18.findViewById(R.id.app_name);
                holder7.subtitle = view18.findViewById(R.id.app_description);
                holder7.badge = view18.findViewById(R.id.selected_indicator);
                return holder7;
            case 2:
                View view17 = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                CardItemViewHolder holder6 = new CardItemViewHolder(view17);
                holder6.card = view17.findViewById(R.id.app_card);
                holder6.image = view17.findViewById(R.id.app_icon);
                holder6.title = view17.findViewById(R.id.app_name);
                holder6.subtitle = view17.findViewById(R.id.app_description);
                holder6.icon = view17.findViewById(R.id.selected_indicator);
                return holder6;
            case 3:
                View view16 = PrefsHelper.inflate(parent, R.layout.item_calendar_event, parent, false);
                return new EditEventHolder(this, view16);
            case 4:
                View view15 = PrefsHelper.inflate(parent, R.layout.item_calendar_event, parent, false);
                return new EditEventHolderR(this, view15);
            case 5:
                View view14 = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                WallpaperItemHolder holder5 = new WallpaperItemHolder(view14);
                holder5.cardView = view14.findViewById(R.id.app_card);
                holder5.imageView = view14.findViewById(R.id.app_icon);
                holder5.titleView = view14.findViewById(R.id.app_name);
                holder5.subtitleView = view14.findViewById(R.id.app_description);
                holder5.iconView = view14.findViewById(R.id.selected_indicator);
                return holder5;
            case 6:
                View view13 = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                AppViewHolder2 holder4 = new AppViewHolder2(view13);
                holder4.card = view13.findViewById(R.id.app_card);
                holder4.icon = view13.findViewById(R.id.app_icon);
                holder4.title = view13.findViewById(R.id.app_name);
                holder4.subtitle = view13.findViewById(R.id.app_description);
                holder4.trailingIcon = view13.findViewById(R.id.selected_indicator);
                return holder4;
            case 7:
                View view12 = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                GalleryItemHolder holder3 = new GalleryItemHolder(view12);
                holder3.cardView = view12.findViewById(R.id.app_card);
                holder3.imageView = view12.findViewById(R.id.app_icon);
                holder3.titleView = view12.findViewById(R.id.app_name);
                holder3.subtitleView = view12.findViewById(R.id.app_description);
                holder3.iconView = view12.findViewById(R.id.selected_indicator);
                return holder3;
            default:
                View view11 = LayoutInflater.from((AppCompatActivity) selection).inflate(R.layout.note_row, parent, false);
                EditableViewHolder holder2 = new EditableViewHolder(view11);
                holder2.editText = view11.findViewById(R.id.note_row_text);
                holder2.editButton = view11.findViewById(R.id.note_row_edit);
                holder2.saveButton = view11.findViewById(R.id.saveButton);
                holder2.deleteButton = view11.findViewById(R.id.note_row_delete);
                // Row long presses are consumed so they do not reach the parent list.
                view11.setOnLongClickListener(new ConsumeLongClickListener());
                return holder2;
        }
    }
}
