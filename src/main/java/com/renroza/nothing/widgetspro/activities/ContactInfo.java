package com.renroza.nothing.widgetspro.activities;

/**
 * One row from the contacts Phone table; contactId may repeat across entries.
 */
public final class ContactInfo {
    public String name;
    public String phoneNumber;
    public String photoUri;
    public long contactId;
}
