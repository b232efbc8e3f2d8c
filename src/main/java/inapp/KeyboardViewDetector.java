/*
 * Decides whether a view belongs to a keyboard built from ordinary views by checking whether
 * nearby views show a single ASCII letter or digit. isKeyboardView first requires that of the view
 * itself, then scans its siblings, then passes the parent to tagKeyboardViews. tagKeyboardViews
 * scans that view's siblings and their direct children. A positive result is cached as the
 * em_analytics_tag_view_keyboard tag on the matching container and its parent, so a later check
 * under a tagged parent returns true at once.
 */
package inapp;

import ai.solsavia.sdk.code.R;

import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Pattern;

public abstract class KeyboardViewDetector {

    /**
     * 检测是否为键盘View，并打Tag标签
     * @param view view
     * @return 是否为系统键盘View
     */
    public static boolean tagKeyboardViews(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // A tag left by an earlier positive result answers at once, without scanning.
            if (parent.getTag(R.id.em_analytics_tag_view_keyboard) != null) {
                return true;
            }
            int index = parent.indexOfChild(view);
            int count = parent.getChildCount();
            // An only child has no siblings to compare, so it is not treated as a keyboard.
            if (count <= 1) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (index == i) {
                    continue;
                }
                View item = parent.getChildAt(i);
                if (item.getTag(R.id.em_analytics_tag_view_keyboard) != null) {
                    return true;
                }
                if (item instanceof ViewGroup) {
                    ViewGroup parentItem = (ViewGroup) item;
                    int childCount = parentItem.getChildCount();
                    boolean isChildKeyboard = false;
                    // Only the direct children of a sibling group are checked, not deeper
                    // descendants.
                    for (int j = 0; j < childCount; j++) {
                        String childText = ActivityResolver.getViewText(parentItem.getChildAt(j), false);
                        // Pattern.matches needs the whole text to match, so only one character
                        // qualifies: "7" or "q" matches, while "Q1" or "Enter" does not.
                        isChildKeyboard = Pattern.matches("^([A-Za-z]|[0-9])", childText);
                        if (isChildKeyboard) {
                            break;
                        }
                    }
                    if (isChildKeyboard) {
                        // Both the sibling group and the shared parent are tagged, so the next
                        // check on a child of either one stops at the tag test.
                        parentItem.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                        parent.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                        return true;
                    }
                } else {
                    String itemText = ActivityResolver.getViewText(item, false);
                    boolean isChildKeyboard = Pattern.matches("^([A-Za-z]|[0-9])", itemText);
                    if (isChildKeyboard) {
                        item.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                        parent.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测是否为系统键盘View
     * @param view view
     * @return 是否为键盘View
     */
    public static boolean isKeyboardView(View view) {
        String text = ActivityResolver.getViewText(view, false);
        // The view itself must show one letter or digit; otherwise the result is false and no
        // siblings are scanned.
        if (!Pattern.matches("^([A-Za-z]|[0-9])", text)) {
            return false;
        }
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            Object tag = parent.getTag(R.id.em_analytics_tag_view_keyboard);
            if (tag != null) {
                return true;
            }
            int index = parent.indexOfChild(view);
            int count = parent.getChildCount();
            if (count > 1) {
                boolean isKeyBoardView = false;
                for (int i = 0; i < count; i++) {
                    if (index == i) {
                        continue;
                    }
                    View item = parent.getChildAt(i);
                    String itemText = ActivityResolver.getViewText(item, false);
                    isKeyBoardView = Pattern.matches("^([A-Za-z]|[0-9])", itemText);
                    if (isKeyBoardView) {
                        break;
                    }
                }
                if (isKeyBoardView) {
                    // Only the parent is tagged here, not the matching sibling.
                    parent.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                    return true;
                }
            }
            // When no sibling matches, including when the view is an only child, the search moves
            // one level up and the parent's own siblings are scanned.
            return tagKeyboardViews(parent);
        } else {
            // A detached view or a window root has no View parent to search from.
            return view.getParent() instanceof View && tagKeyboardViews((View) view.getParent());
        }
    }

}
