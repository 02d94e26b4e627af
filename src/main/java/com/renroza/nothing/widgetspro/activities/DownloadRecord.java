package com.renroza.nothing.widgetspro.activities;

/**
 * Plain record with public mutable fields and no validation.
 */
public final class DownloadRecord {
    public String url;
    public String path;
    public String name;
    public long timestamp;
}
