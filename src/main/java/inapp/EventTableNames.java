package inapp;

/**
 * The table that holds events of each type; every type shares the one events table.
 */
public abstract class EventTableNames {
    public static String getTableName(int type) {
        return "events";
    }
}
