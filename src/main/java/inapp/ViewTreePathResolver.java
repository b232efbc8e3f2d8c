/*
 * Builds a ViewNode for a view whose text and index paths are prefixed with those of its direct
 * parent, using ViewNodeBuilder for both levels. A view without a ViewGroup parent gets the
 * builder's node unchanged.
 */
package inapp;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewTreePathResolver {
    public static final String TAG = ViewTreePathResolver.class.getSimpleName() + ": ";

    public ViewNode resolveViewInfo(View view) {
        ViewParent parent = view.getParent();
        ViewGroup viewGroup = (parent instanceof ViewGroup) ? (ViewGroup) parent : null;
        if (viewGroup == null) {
            return ViewNodeBuilder.buildNode(view, false);
        }
        StringBuilder textBuilder = new StringBuilder();
        StringBuilder indexBuilder = new StringBuilder();
        String jointString = null;
        String lastPathName = "";

        final ViewNode parentNode = ViewNodeBuilder.buildNode(viewGroup, false);
        if (null != parentNode) {
            // If the parent node is null, both prefixes stay empty and only the child's own paths
            // are used.
            jointString = parentNode.textPath;
            lastPathName = parentNode.name;
            textBuilder.append(jointString);
            indexBuilder.append(parentNode.indexPath);
        }
        ViewNode info = ViewNodeBuilder.buildChildNode(view, viewGroup.indexOfChild(view), false);
        if (info != null) {
            // Applies only when the child's index path contains "-" and the parent has a name. The
            // last "-" in the parent's index path is then replaced by that name, so a parent path
            // "x-y" named "P" becomes "xPy".
            if (!TextUtils.isEmpty(info.indexPath) && info.indexPath.contains("-") && !TextUtils.isEmpty(lastPathName)) {
                //修正_-1的错误
                int jointIndex = indexBuilder.lastIndexOf("-");
                if (jointIndex != -1) {
                    indexBuilder.replace(jointIndex, jointIndex + 1, String.valueOf(lastPathName));
                }
            }
            // Parent and child paths are joined directly, with no separator between them.
            final String jointIndexPath = indexBuilder.append(info.indexPath).toString();
            final String textPath = textBuilder.append(info.textPath).toString();
            // The new node keeps the child's name and depth and takes the combined paths.
            info = new ViewNode(view, info.name, textPath, jointIndexPath, info.depth);
        }
        return info;
    }

    public static abstract class InstanceHolder {
        public static final ViewTreePathResolver INSTANCE = new ViewTreePathResolver();
    }
}
