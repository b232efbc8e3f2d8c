package inapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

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
        String position = ViewNode.itemPosition(view);
        String name = position == null ? "" : position;
        String cls = view.getClass().getSimpleName();
        int depth = 0;
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            depth++;
        }
        return new ViewNode(view, name, "/" + cls, "/" + cls + "[" + (name.isEmpty() ? index : "-") + "]", depth);
    }
}
