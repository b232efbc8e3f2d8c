package inapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * Builds the ViewNode of one step of a view path: "/Class" as text, "/Class[index]" as index,
 * where a list item's index is "-" and its position becomes the node's name.
 */
public abstract class ViewNodeBuilder {

    public static ViewNode buildNode(View view, boolean visibleOnly) {
        ViewParent parent = view.getParent();
        int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(view) : 0;
        return buildChildNode(view, index, visibleOnly);
    }

    /**
     * Null for a view that is not shown when only shown views count.
     */
    public static ViewNode buildChildNode(View view, int index, boolean visibleOnly) {
        if (visibleOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        ViewParent parent = view.getParent();
        String name = parent instanceof AdapterView
                ? String.valueOf(((AdapterView<?>) parent).getPositionForView(view)) : "";
        String cls = view.getClass().getSimpleName();
        int depth = 0;
        for (ViewParent p = parent; p != null; p = p.getParent()) {
            depth++;
        }
        return new ViewNode(view, name, "/" + cls, "/" + cls + "[" + (name.isEmpty() ? index : "-") + "]", depth);
    }
}
