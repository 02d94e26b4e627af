package com.renroza.nothing.widgetspro.activities;

/**
 * Plain holder with no logic, whose fields are set directly by callers.
 */
public final class CachedValue {

    public String label;
    public String value;
    public String key;
    public long timestamp;
}
