package com.renroza.nothing.widgetspro.activities;

/**
 * Plain data holder for one contact photo entry.
 */
public final class ContactPhotoItem3 {
    public long dateAdded;
    public String displayName;
    public String lookupKey;
    public String photoUri;
}
