package com.renroza.nothing.widgetspro.activities;

/**
 * Plain data holder for one contact photo entry.
 */
public final class ContactPhotoItem3 {
    public long contactId;
    public String name;
    public String phoneNumber;
    public String photoUri;
}
