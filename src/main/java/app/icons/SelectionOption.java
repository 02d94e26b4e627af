package app.icons;

/**
 * A label with its list position.
 */
public final class SelectionOption{public final String label;public final int position;
public SelectionOption(String label,int position){this.label=label;this.position=position;}}
