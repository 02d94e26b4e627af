package app.icons;

/**
 * A label with its list position.
 */
public final class SelectionOption{public final String label;public final int position;
public SelectionOption(String str,int i){this.label=str;this.position=i;}}
