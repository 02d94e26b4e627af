package com.renroza.nothing.widgetspro.helper;

import java.util.List;

/** One changelog entry: a version, its date and its list of changes (ChangelogAdapter shows one card each). */
public class ChangelogItem {
    private final String version;
    private final String date;
    private final List<String> changes;

    /**
     * The changes list is stored as given, not copied, so later edits by the caller show on the
     * card.
     */
    public ChangelogItem(String version, String date, List<String> changes) {
        this.version = version;
        this.date = date;
        this.changes = changes;
    }

    public String getVersion() {
        return version;
    }

    public String getDate() {
        return date;
    }

    public List<String> getChanges() {
        return changes;
    }
}
