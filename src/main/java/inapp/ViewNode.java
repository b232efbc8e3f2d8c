package inapp;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * A view's place in the view tree: its class path, its index path and, inside a list, the
 * position of the list item that holds it.
 */
public class ViewNode {
    public final View view;
    public final String name;
    public final String textPath;
    public final String indexPath;
    public final int depth;
    public final String viewPosition;

    public ViewNode(View view, String name, String textPath, String indexPath, int depth) {
        this.view = view;
        this.name = name;
        this.textPath = textPath;
        this.indexPath = indexPath;
        this.depth = depth;
        this.viewPosition = listPosition(view);
    }

    /** The view's position in the list that is its parent, or null when its parent is no list. */
    static String itemPosition(View view) {
        ViewParent parent = view.getParent();
        return parent instanceof AdapterView ? String.valueOf(((AdapterView<?>) parent).getPositionForView(view)) : null;
    }

    private static String listPosition(View view) {
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            String position = itemPosition(view);
            if (position != null) {
                return position;
            }
        }
        return null;
    }
}
