package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed place search of WorldClockConfigActivity (kind 0): only the field's spinner is hidden;
 * earlier suggestions stay.
 */
public final class ErrorListener implements Response.ErrorListener {
    public final ProgressBar progress;
    public final int kind;

    public ErrorListener(ProgressBar progress, int kind) {
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        progress.setVisibility(View.GONE);
    }
}
