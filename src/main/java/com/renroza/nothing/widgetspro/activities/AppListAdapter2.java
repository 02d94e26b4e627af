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
     * host, so the listener passed here must be an AppCompatActivity or the cast throws.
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
                AppItemViewHolder2 rowHolder = (AppItemViewHolder2) holder;
                AppEntry2 app = (AppEntry2) this.items.get(position);
                rowHolder.title.setText(app.label);
                rowHolder.subtitle.setText(app.className);
                rowHolder.icon.setImageDrawable(app.icon);
                // Key comparison marks the saved choice; the selection must be non-null here or
                // equals fails only when false, never throwing.
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = rowHolder.card;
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
                rowHolder.trailingIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
                // The action code tells the shared click listener which picker handles the tap; it
                // must stay distinct per mode.
                card.setOnClickListener(new ActionClickListener(2, this, app));
                return;
            }
            case 1: {
                ActivityItemViewHolder rowHolder = (ActivityItemViewHolder) holder;
                CalcAppEntry app = (CalcAppEntry) this.items.get(position);
                rowHolder.title.setText(app.name);
                rowHolder.subtitle.setText(app.description);
                rowHolder.icon.setImageDrawable(app.icon);
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = rowHolder.card;
                Context context = (CalcSelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                rowHolder.badge.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(3, this, app));
                return;
            }
            case 2: {
                CardItemViewHolder rowHolder = (CardItemViewHolder) holder;
                WidgetItem2 app = (WidgetItem2) this.items.get(position);
                rowHolder.title.setText(app.title);
                rowHolder.subtitle.setText(app.key);
                rowHolder.image.setImageDrawable(app.icon);
                boolean selected = app.subtitle.equals((String) this.selection);
                MaterialCardView card = rowHolder.card;
                Context context = (CalendarSelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                rowHolder.icon.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(4, this, app));
                return;
            }
            case 3: {
                EditEventHolder rowHolder = (EditEventHolder) holder;
                Event event = (Event) this.items.get(position);
                rowHolder.event = event;
                rowHolder.rowTap.event = event;
                // This Calendar is configured and then dropped, so it has no effect on what the
                // row shows.
                Calendar.getInstance().setTime(event.getDate());
                rowHolder.titleView.setText(event.getTitle());
                rowHolder.dayView.setText(String.valueOf(event.getDay()));
                rowHolder.monthView.setText(((SimpleDateFormat) rowHolder.adapter.selection).format(event.getDate()));
                rowHolder.recurringIcon.setVisibility(event.isRecurringYearly() ? View.VISIBLE : View.GONE);
                // Past events are drawn at 60% opacity so upcoming ones stand out.
                rowHolder.itemView.setAlpha(event.isPastEvent() ? 0.6F : 1.0F);
                return;
            }
            case 4: {
                EditEventHolderR rowHolder = (EditEventHolderR) holder;
                Event event = (Event) this.items.get(position);
                rowHolder.event = event;
                rowHolder.rowTap.event = event;
                Calendar.getInstance().setTime(event.getDate());
                rowHolder.titleView.setText(event.getTitle());
                rowHolder.dayView.setText(String.valueOf(event.getDay()));
                rowHolder.monthView.setText(((SimpleDateFormat) rowHolder.adapter.selection).format(event.getDate()));
                rowHolder.recurringIcon.setVisibility(event.isRecurringYearly() ? View.VISIBLE : View.GONE);
                rowHolder.itemView.setAlpha(event.isPastEvent() ? 0.6F : 1.0F);
                return;
            }
            case 5: {
                WallpaperItemHolder rowHolder = (WallpaperItemHolder) holder;
                GalleryAppItem app = (GalleryAppItem) this.items.get(position);
                rowHolder.titleView.setText(app.label);
                rowHolder.subtitleView.setText(app.description);
                rowHolder.imageView.setImageDrawable(app.icon);
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = rowHolder.cardView;
                Context context = (GallerySelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                rowHolder.iconView.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(14, this, app));
                return;
            }
            case 6: {
                AppViewHolder2 rowHolder = (AppViewHolder2) holder;
                AppInfo app = (AppInfo) this.items.get(position);
                rowHolder.title.setText(app.label);
                rowHolder.subtitle.setText(app.className);
                rowHolder.icon.setImageDrawable(app.icon);
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = rowHolder.card;
                Context context = (TikTokSelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                rowHolder.trailingIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(24, this, app));
                return;
            }
            case 7: {
                GalleryItemHolder rowHolder = (GalleryItemHolder) holder;
                WeatherAppItem app = (WeatherAppItem) this.items.get(position);
                rowHolder.titleView.setText(app.title);
                rowHolder.subtitleView.setText(app.description);
                rowHolder.imageView.setImageDrawable(app.icon);
                boolean selected = app.packageName.equals((String) this.selection);
                MaterialCardView card = rowHolder.cardView;
                Context context = (WeatherAppSelectActivity) this.host;
                try {
                    card.setStrokeColor(selected ? context.getColor(R.color.outer_circle_color) : context.getColor(android.R.color.transparent));
                    card.setStrokeWidth(selected ? 4 : 0);
                } catch (Exception e) {
                    card.setStrokeWidth(selected ? 4 : 0);
                }
                rowHolder.iconView.setVisibility(selected ? View.VISIBLE : View.GONE);
                card.setOnClickListener(new ActionClickListener(25, this, app));
                return;
            }
            default:
                EditableViewHolder rowHolder = (EditableViewHolder)holder;
                String item = (String)this.items.get(position);
                rowHolder.editText.setText(item);
                // A new watcher is added on every bind, and recycled rows keep earlier ones, so
                // one edit can fire several watchers.
                MaxLengthTextWatcher lengthWatcher = new MaxLengthTextWatcher(4, this, rowHolder);
                TextInputEditText editText = rowHolder.editText;
                editText.addTextChangedListener(lengthWatcher);
                NoteEditClickListener editClick = new NoteEditClickListener(this, rowHolder, 0);
                View editButton = rowHolder.editButton;
                editButton.setOnClickListener(editClick);
                NoteEditClickListener saveClick = new NoteEditClickListener(this, rowHolder, 1);
                View saveButton = rowHolder.saveButton;
                saveButton.setOnClickListener(saveClick);
                NoteEditClickListener deleteClick = new NoteEditClickListener(this, rowHolder, 2);
                rowHolder.deleteButton.setOnClickListener(deleteClick);
                // Rows always start read-only: edit visible, save hidden, text disabled, until the
                // edit button is tapped.
                editButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                editText.setEnabled(false);
        }
    }

    @Override
    public final RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        // Modes 0-2 and 5-7 share one layout and view IDs, differing only in holder class; mode 8
        // inflates through the activity held in selection.
        switch (this.mode) {
            case 0:
                View clockRow = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                AppItemViewHolder2 clockHolder = new AppItemViewHolder2(clockRow);
                clockHolder.card = clockRow.findViewById(R.id.app_card);
                clockHolder.icon = clockRow.findViewById(R.id.app_icon);
                clockHolder.title = clockRow.findViewById(R.id.app_name);
                clockHolder.subtitle = clockRow.findViewById(R.id.app_description);
                clockHolder.trailingIcon = clockRow.findViewById(R.id.selected_indicator);
                return clockHolder;
            case 1:
                View calcRow = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                ActivityItemViewHolder calcHolder = new ActivityItemViewHolder(calcRow);
                calcHolder.card = calcRow.findViewById(R.id.app_card);
                calcHolder.icon = calcRow.findViewById(R.id.app_icon);
                calcHolder.title = calcRow.findViewById(R.id.app_name);
                calcHolder.subtitle = calcRow.findViewById(R.id.app_description);
                calcHolder.badge = calcRow.findViewById(R.id.selected_indicator);
                return calcHolder;
            case 2:
                View calendarRow = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                CardItemViewHolder calendarHolder = new CardItemViewHolder(calendarRow);
                calendarHolder.card = calendarRow.findViewById(R.id.app_card);
                calendarHolder.image = calendarRow.findViewById(R.id.app_icon);
                calendarHolder.title = calendarRow.findViewById(R.id.app_name);
                calendarHolder.subtitle = calendarRow.findViewById(R.id.app_description);
                calendarHolder.icon = calendarRow.findViewById(R.id.selected_indicator);
                return calendarHolder;
            case 3:
                View eventRow = PrefsHelper.inflate(parent, R.layout.item_calendar_event, parent, false);
                return new EditEventHolder(this, eventRow);
            case 4:
                View eventRowR = PrefsHelper.inflate(parent, R.layout.item_calendar_event, parent, false);
                return new EditEventHolderR(this, eventRowR);
            case 5:
                View galleryRow = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                WallpaperItemHolder galleryHolder = new WallpaperItemHolder(galleryRow);
                galleryHolder.cardView = galleryRow.findViewById(R.id.app_card);
                galleryHolder.imageView = galleryRow.findViewById(R.id.app_icon);
                galleryHolder.titleView = galleryRow.findViewById(R.id.app_name);
                galleryHolder.subtitleView = galleryRow.findViewById(R.id.app_description);
                galleryHolder.iconView = galleryRow.findViewById(R.id.selected_indicator);
                return galleryHolder;
            case 6:
                View tikTokRow = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                AppViewHolder2 tikTokHolder = new AppViewHolder2(tikTokRow);
                tikTokHolder.card = tikTokRow.findViewById(R.id.app_card);
                tikTokHolder.icon = tikTokRow.findViewById(R.id.app_icon);
                tikTokHolder.title = tikTokRow.findViewById(R.id.app_name);
                tikTokHolder.subtitle = tikTokRow.findViewById(R.id.app_description);
                tikTokHolder.trailingIcon = tikTokRow.findViewById(R.id.selected_indicator);
                return tikTokHolder;
            case 7:
                View weatherRow = PrefsHelper.inflate(parent, R.layout.item_app_select, parent, false);
                GalleryItemHolder weatherHolder = new GalleryItemHolder(weatherRow);
                weatherHolder.cardView = weatherRow.findViewById(R.id.app_card);
                weatherHolder.imageView = weatherRow.findViewById(R.id.app_icon);
                weatherHolder.titleView = weatherRow.findViewById(R.id.app_name);
                weatherHolder.subtitleView = weatherRow.findViewById(R.id.app_description);
                weatherHolder.iconView = weatherRow.findViewById(R.id.selected_indicator);
                return weatherHolder;
            default:
                View noteRow = LayoutInflater.from((AppCompatActivity) selection).inflate(R.layout.note_row, parent, false);
                EditableViewHolder noteHolder = new EditableViewHolder(noteRow);
                noteHolder.editText = noteRow.findViewById(R.id.note_row_text);
                noteHolder.editButton = noteRow.findViewById(R.id.note_row_edit);
                noteHolder.saveButton = noteRow.findViewById(R.id.saveButton);
                noteHolder.deleteButton = noteRow.findViewById(R.id.note_row_delete);
                // Row long presses are consumed so they do not reach the parent list.
                noteRow.setOnLongClickListener(new ConsumeLongClickListener());
                return noteHolder;
        }
    }
}
