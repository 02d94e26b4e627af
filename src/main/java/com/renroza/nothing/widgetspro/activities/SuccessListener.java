/*
 * Turns a JSON array reply into display strings. It refills the caller's suggestion list in place,
 * refreshes the caller's adapter over that same list, and hides the progress bar.
 */
package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer of the place search WorldClockConfigActivity sends for one field (kind 0): the reply
 * replaces that field's suggestions with "name, region, country" of each match (empty parts left
 * out, entries that are not objects skipped) and the spinner is hidden; the card stays shown.
 */
public final class SuccessListener implements Response.Listener<JSONArray> {
    public final ArrayList<String> items;
    public final ArrayAdapter<String> adapter;
    public final ProgressBar progress;
    public final View card;
    public final int kind;

    public SuccessListener(ArrayList<String> items, ArrayAdapter<String> adapter, ProgressBar progress, View card, int kind) {
        this.items = items;
        this.adapter = adapter;
        this.progress = progress;
        this.card = card;
        this.kind = kind;
    }

    @Override
    public final void onResponse(JSONArray response) {
        // Cleared first so that an empty reply leaves no stale suggestions from the previous
        // search.
        items.clear();
        for (int i = 0; i < response.length(); i++) {
            JSONObject place = response.optJSONObject(i);
            if (place != null) {
                // optString gives an empty string for a missing key, so each absent part is
                // dropped with its comma; for example, name "Paris", no region and country
                // "France" give "Paris, France".
                StringBuilder fullLocation = new StringBuilder(place.optString("name"));
                String region = place.optString("region");
                String country = place.optString("country");
                if (!region.isEmpty()) {
                    fullLocation.append(", ").append(region);
                }
                if (!country.isEmpty()) {
                    fullLocation.append(", ").append(country);
                }
                items.add(fullLocation.toString());
            }
        }
        // The adapter wraps this same items list, so it only needs notifying after the in-place
        // refill.
        adapter.notifyDataSetChanged();
        progress.setVisibility(View.GONE);
    }
}
