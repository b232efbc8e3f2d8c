package ai.solsavia.analyse;

import org.json.JSONObject;

/**
 * Implemented by an expandable list's adapter that adds properties to its item clicks.
 */
public interface ExpandableListViewItemTrackProperties {
    JSONObject getGroupItemTrackProperties(int groupPosition);

    JSONObject getChildItemTrackProperties(int groupPosition, int childPosition);
}
