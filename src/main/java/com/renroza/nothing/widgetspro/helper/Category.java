package com.renroza.nothing.widgetspro.helper;

import java.util.Objects;

/**
 * One wallpaper category of the picker row; id 0 stands for all wallpapers.
 */
public final class Category {
    private final int categoryId;
    private final String categoryName;
    private final String categoryImage;

    public Category(int categoryId, String categoryName, String categoryImage) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    /**
     * All three fields are compared, so a renamed or re-imaged category counts as changed.
     * hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Category)) {
            return false;
        }
        Category other = (Category) o;
        return categoryId == other.categoryId && Objects.equals(categoryName, other.categoryName)
                && Objects.equals(categoryImage, other.categoryImage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoryId, categoryName, categoryImage);
    }
}
