package model;

/**
 * One bookmark of a bookmark widget; stored with Gson as JSON, so the field names are the keys.
 */
public class Bookmark {
    /**
     * Renaming a field changes its JSON key, so bookmarks already stored would read it as null.
     */
    public String name;
    public String url;

    public Bookmark(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
