package com.renroza.nothing.widgetspro.activities;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.renroza.nothing.widgetspro.R;

import helpers.PrefsHelper;

import java.util.ArrayList;

/**
 * Rows of MusicAppSelectActivity: Object[] (name, package, Base64 icon, ...). A tap makes the app
 * the one every music widget opens: "global_music_app" and its name in "music_widget_prefs", the
 * keys MusicIntentHelp and MusicSettingsActivity read (as the clock, TikTok and weather pickers
 * store "selected_..._app" and its name). The row of the stored app shows the check mark.
 */
public final class MusicAppAdapter extends RecyclerView.Adapter<MusicAppAdapter.RowHolder> {

    public final MusicAppSelectActivity host;
    public final ArrayList items;

    public MusicAppAdapter(MusicAppSelectActivity host, ArrayList items) {
        this.host = host;
        this.items = items;
    }

    /** One row of item_music_app_row (also used by MusicWidgetAppAdapter). */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final MaterialCardView card;
        public final ImageView icon;
        public final TextView name;
        public final TextView packageName;
        public final ImageView check;

        public RowHolder(View view) {
            super(view);
            card = view.findViewById(R.id.musicAppRowCard);
            icon = view.findViewById(R.id.musicAppRowIcon);
            name = view.findViewById(R.id.musicAppRowName);
            packageName = view.findViewById(R.id.musicAppRowPackage);
            check = view.findViewById(R.id.musicAppRowCheck);
        }
    }

    @Override
    public final RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(PrefsHelper.inflate(parent, R.layout.item_music_app_row, parent, false));
    }

    @Override
    public final void onBindViewHolder(RowHolder holder, int position) {
        Object[] row = (Object[]) items.get(position);
        String name = (String) row[0];
        String pkg = (String) row[1];
        byte[] png = Base64.decode((String) row[2], Base64.NO_WRAP);
        holder.name.setText(name);
        holder.packageName.setText(pkg);
        holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        SharedPreferences prefs = host.prefs;
        holder.check.setVisibility(pkg.equals(prefs.getString("global_music_app", null)) ? View.VISIBLE : View.GONE);
        holder.card.setOnClickListener(v -> {
            prefs.edit().putString("global_music_app", pkg).putString("global_music_app_name", name).apply();
            notifyDataSetChanged();
            Toast.makeText(host, "Selected: " + name, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
