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

    private static String listPosition(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                return String.valueOf(((AdapterView<?>) parent).getPositionForView(view));
            }
            view = (View) parent;
        }
        return null;
    }
}
