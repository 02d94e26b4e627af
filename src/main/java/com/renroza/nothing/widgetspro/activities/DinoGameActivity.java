package com.renroza.nothing.widgetspro.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;

public class DinoGameActivity extends AppCompatActivity {

    public WebView webView;
    /**
     * This path points inside the app's assets folder, so index.html must be bundled at the assets
     * root.
     */
    public final String url = "file:///android_asset/index.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_dino_game);

        // Initialize WebView
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  // Enable JavaScript for HTML5 games
        webView.loadUrl(url);  // Load the HTML5 game URL
    }
}
