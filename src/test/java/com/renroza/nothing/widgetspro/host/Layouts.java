package com.renroza.nothing.widgetspro.host;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a user sees of a widget laid out at a launcher's size: the views that show a value, and those that cover one another. */
public final class Layouts {
    private Layouts() {
    }

    /**
     * Lays the widget's view out at widthDp x heightDp and lists each pair of shown views that share pixels
     * (texts with text, images with a drawable, progress bars), and each such view cut to nothing or lying
     * outside the widget. Pairs of views named in stackedOnPurpose (a dial and its hands, a ring and its
     * value) may overlap.
     */
    public static List<String> faults(View root, int widthDp, int heightDp, String... stackedOnPurpose) {
        // Lays the view out again here, so the sizes of any earlier layout don't carry over into
        // the checks.
        layOut(root, widthDp, heightDp);
        int width = root.getWidth();
        int height = root.getHeight();
        List<View> shown = new ArrayList<>();
        collect(root, shown);
        List<String> allowed = Arrays.asList(stackedOnPurpose);
        List<String> faults = new ArrayList<>();
        Rect widget = new Rect(0, 0, width, height);
        for (int i = 0; i < shown.size(); i++) {
            Rect a = bounds(root, shown.get(i));
            // An empty rect is reported here and never paired below. A view lying wholly outside
            // the widget is still paired.
            if (a.isEmpty() || !Rect.intersects(a, widget)) {
                faults.add(name(shown.get(i)) + " does not show");
            }
            // Starting at i + 1 reports each pair once, in the order collect found the views.
            for (int j = i + 1; j < shown.size(); j++) {
                Rect b = bounds(root, shown.get(j));
                // Both views must be named in stackedOnPurpose. A view without an id goes by its
                // class's simple name, so one such entry lets every unnamed view of that class
                // overlap.
                boolean purpose = allowed.contains(name(shown.get(i))) && allowed.contains(name(shown.get(j)));
                if (!purpose && !a.isEmpty() && !b.isEmpty() && Rect.intersects(a, b)) {
                    faults.add(name(shown.get(i)) + " covers " + name(shown.get(j)));
                }
            }
        }
        return faults;
    }

    /** Measures and lays the view out at widthDp x heightDp, as a launcher shows a widget of that size. */
    static void layOut(View root, int widthDp, int heightDp) {
        float density = root.getResources().getDisplayMetrics().density;
        // EXACTLY forces the root to this size whatever its layout params. Dp are truncated to
        // pixels: 300 dp at xxhdpi (density 3) is 900 px.
        root.measure(View.MeasureSpec.makeMeasureSpec((int) (widthDp * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (heightDp * density), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private static void collect(View view, List<View> shown) {
        // A view that isn't VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Containers are walked but never listed. Leaves count only when they show a value: any
        // non-empty text, a drawable, or any progress bar.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        } else if ((view instanceof TextView && ((TextView) view).getText().length() > 0)
                || (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
                || view instanceof ProgressBar) {
            shown.add(view);
        }
    }

    private static Rect bounds(View root, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // Offsets up to the root without cutting by containers, so a view its parent cuts off
        // keeps its full size here.
        for (View v = view; v != root && v.getParent() instanceof View; v = (View) v.getParent()) {
            rect.offset(v.getLeft() - v.getScrollX(), v.getTop() - v.getScrollY());
        }
        return rect;
    }

    private static String name(View view) {
        try {
            // A view without an id throws here, so names never hold a space and a fault's first
            // word is the view's name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
