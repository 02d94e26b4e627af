package com.renroza.nothing.widgetspro.helper;

/**
 * One wallpaper of the bundled list (assets/wallpapers.json): the grid shows its name and
 * thumbnail, the detail screen opens its full image.
 */
public final class Wallpaper {
    /**
     * Immutable and filled from the JSON. categoryId matches a Category id; category 0 is reserved
     * for "all" when filtering.
     */
    private final int id;
    private final int categoryId;
    private final String name;
    private final String thumbnailUrl;
    private final String imageUrl;

    public Wallpaper(int id, int categoryId, String name, String thumbnailUrl, String imageUrl) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
