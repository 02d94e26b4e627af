package com.renroza.nothing.widgetspro.activities;

/**
 * Plain holder for a stored location; savedAt records when it was kept.
 */
public final class SavedLocation {

    public String name;
    public String region;
    public String country;

    public long savedAt;
}
