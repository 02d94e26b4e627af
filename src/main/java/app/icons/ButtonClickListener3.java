package app.icons;

/**
 * Posted by BaseWidgetListFragment when its list was opened for one widget by name: kind 0
 * scrolls the list to that widget's position.
 */
public final class ButtonClickListener3 implements Runnable {
    public final int position;
    public final int kind;
    public final Object target;
    public final String name;

    public ButtonClickListener3(int position, int kind, Object target, String name) {
        this.position = position;
        this.kind = kind;
        this.target = target;
        this.name = name;
    }

    @Override
    public void run() {
        BaseWidgetListFragment fragment = (BaseWidgetListFragment) target;
        // The task is posted, so the list may not be built yet or may already be torn down when it
        // runs; then nothing scrolls.
        if (fragment.recyclerView != null) {
            fragment.recyclerView.smoothScrollToPosition(position);
        }
    }
}
