package com.renroza.nothing.widgetspro.helper;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The wallpapers and their categories, read from the bundled assets/wallpapers.json (no network).
 */
public final class WallpaperRepository {
    private final List<Wallpaper> wallpapers = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();

    private final Context context;

    public WallpaperRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Reads the bundled file again; throws when it is missing or malformed. */
    public void load() throws IOException, JSONException {
        String json;
        try (InputStream in = context.getAssets().open("wallpapers.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject root = new JSONObject(json);
        List<Category> newCategories = new ArrayList<>();
        JSONArray categoryArray = root.getJSONArray("categories");
        for (int i = 0; i < categoryArray.length(); i++) {
            JSONObject c = categoryArray.getJSONObject(i);
            // "image" is optional and null when absent; every wallpaper field is required, and a
            // missing one throws JSONException.
            newCategories.add(new Category(c.getInt("id"), c.getString("name"), c.optString("image", null)));
        }
        List<Wallpaper> newWallpapers = new ArrayList<>();
        JSONArray wallpaperArray = root.getJSONArray("wallpapers");
        for (int i = 0; i < wallpaperArray.length(); i++) {
            JSONObject w = wallpaperArray.getJSONObject(i);
            newWallpapers.add(new Wallpaper(w.getInt("id"), w.getInt("categoryId"), w.getString("name"),
                    w.getString("thumbnailUrl"), w.getString("imageUrl")));
        }
        categories.clear();
        categories.addAll(newCategories);
        wallpapers.clear();
        wallpapers.addAll(newWallpapers);
    }

    /**
     * These return copies, so callers cannot change the repository's lists. Both are empty until
     * load succeeds.
     */
    public List<Category> getCategories() {
        return new ArrayList<>(categories);
    }

    public List<Wallpaper> getWallpapers() {
        return new ArrayList<>(wallpapers);
    }

    /** Category 0 is "all"; any other id keeps the wallpapers of that category. */
    public List<Wallpaper> getWallpapersByCategory(int categoryId) {
        if (categoryId == 0) {
            return getWallpapers();
        }
        return (List<Wallpaper>) wallpapers.stream().filter(new WallpaperIdPredicate(categoryId)).collect(Collectors.toList());
    }

    /**
     * Filter test used by getWallpapersByCategory.
     */
    public static boolean hasId(int categoryId, Wallpaper wallpaper) {
        return wallpaper.getCategoryId() == categoryId;
    }
}
