/*
 * Stores analytics events as JSON text in SQLite, next to a campaigns table that holds expiry
 * times, through the nested SQLiteOpenHelper. insertEvent adds a row with a hash suffix, after
 * first trimming the oldest rows once the events table reaches the helper's limit. queryEvents
 * reads rows back, checks each hash and returns the last row id together with a JSON array.
 * deleteEventsUpTo then removes rows up to that id. Table names come from EventTableNames by event
 * type, and each public method catches and logs SQLite errors instead of passing them on.
 */
package inapp;

import ai.solsavia.common.log.DevLogKt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabase {

    public static final String LOG_TAG = EventDatabase.class.getSimpleName() + ": ";

    /**
     * Owns the database file. The helper opens the database on the first getReadableDatabase or
     * getWritableDatabase call and creates or upgrades the schema at that point.
     */
    public final EventDbHelper helper;

    public EventDatabase(Context context) {
        this(context, "emaevent.db");
    }

    public EventDatabase(Context context, String dbName) {
        helper = new EventDbHelper(context, dbName);
    }

    /**
     * Remove campaigns that expired before the given time
     */
    public final int deleteExpiredCampaigns(long nowInMillis) {
        // Stays 0 if the delete throws, so a return of 0 can mean either that nothing had expired
        // or that the delete failed.
        int deletionCount = 0;
        try {
            EventDatabase.EventDbHelper dbHelper =
                    this.helper;
            // In the normal case getReadableDatabase returns the same writable database, and the
            // delete below depends on that.
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Only campaigns whose expiry is strictly earlier are removed. For example, with now =
            // 5000 a row expiring at 4999 goes and one expiring at 5000 stays.
            deletionCount = db.delete("campaigns", "campaign_expire < ?", new String[]{String.valueOf(nowInMillis)});
            DevLogKt.logW("DatabaseAdapter deleting expired campaigns count: " + deletionCount);
        } catch (Throwable th) {
            DevLogKt.logW("DatabaseAdapter Error deleting expired campaigns", th);
        }

        return deletionCount;
    }

    public int deleteEventsUpTo(String last_id, int type) {
        Cursor cursor = null;
        int queueSize = -1;  // should only remain this if an exception occurs.
        String table = EventTableNames.getTableName(type);
        try {
            EventDatabase.EventDbHelper dbHelper =
                    this.helper;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_id <= ?";
            String whereArgs[] = new String[]{last_id};
            // Removes every row with an id at or below last_id. Passing the id that queryEvents
            // returns therefore clears that fetched batch along with any older rows.
            db.delete(table, whereClause, whereArgs);

            String query = "SELECT COUNT(*) FROM " + table;
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            // The remaining row count is the return value. For example, with ids 1 to 250 and
            // last_id "100", the method returns 150.
            queueSize = cursor.getInt(0);
        } catch (SQLiteException e) {
            DevLogKt.logE(LOG_TAG + "could not clean data from " + table, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return queueSize;
    }

    /**
     * Returns the row count of the table after inserting, -1 on a database error
     * and -2 if the oldest events could not be dropped once the limit was reached.
     */
    public int insertEvent(JSONObject data, int type) {
        // Stays -1 when the insert or the count that follows it throws SQLiteException.
        int count = -1;
        boolean hasMore = true;
        String table = EventTableNames.getTableName(type);
        EventDatabase.EventDbHelper dbHelper =
                this.helper;
        // Before the file exists nothing is counted and hasMore stays true; the write below then
        // creates the database through onCreate.
        if (dbHelper.databaseFile.exists()) {
            Cursor cursor = null;
            int c = 0;

            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sql = new StringBuilder().append("SELECT count(*) FROM ").append("events").toString();
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    // The column name "count(*)" matches the expression exactly as written in the
                    // query text.
                    c = cursor.getInt(cursor.getColumnIndexOrThrow("count(*)"));
                }

            } catch (Throwable th) {
                // A failed count leaves c at 0, which is treated as under the limit.
                th.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();

                }
            }
            // With maxEventCount at 100000, the trimming path starts once the table holds 100000
            // rows.
            hasMore = c < dbHelper.maxEventCount;
        }
        if (!hasMore) {
            DevLogKt.logD(LOG_TAG + "The data has reached the limit, oldest data will be deleted");
            // Reads up to 100 of the oldest events to get the id of the last one, then deletes up
            // to that id to make room.
            String[] oldest = queryEvents(type, 100);
            if (oldest == null) {
                return -2;
            }

            int deleted = deleteEventsUpTo(oldest[0], 1);

            // deleteEventsUpTo returns the number of rows left, not the number removed, so -2 is
            // returned when it reports an error (-1) or an empty table (0).
            if (deleted <= 0) {
                return -2;
            }
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            // The stored text is the JSON, then "#hash#", then the JSON's String.hashCode.
            // queryEvents recomputes the hash and skips any row whose hash does not match.
            cv.put("clickdata", data.toString() + "#hash#" + data.toString().hashCode());
            cv.put("creattime", System.currentTimeMillis());
            // The token column is NOT NULL, so an empty string is written explicitly.
            cv.put("token", "");
            db.insert(table, null, cv);

            String queryCountSql = "SELECT COUNT(*) FROM " + table;
            cursor = db.rawQuery(queryCountSql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLiteException e) {
            DevLogKt.logE(LOG_TAG + "could not add data to table " + table + ". Re-initializing database.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    public void clearEvents(int type) {
        String table = EventTableNames.getTableName(type);
        try {
            EventDatabase.EventDbHelper dbHelper = this.helper;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row but keeps the table and its index.
            db.delete(table, null, null);
        } catch (SQLiteException e) {
            DevLogKt.logE(LOG_TAG + "Could not clean records. Re-initializing database.", e);
        }
    }


    /**
     * Returns the id of the last fetched row and the fetched events as a JSON array string,
     * or null if nothing valid was found.
     */
    public String[] queryEvents(int type, int limit) {
        Cursor cursor = null;
        String ret = null;
        String lastId = null;
        String table = EventTableNames.getTableName(type);
        try {
            EventDatabase.EventDbHelper dbHelper = this.helper;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = new StringBuilder().append("SELECT * FROM ").append(table).append(" ORDER BY ").append("?").append(" ").append("ASC").append(" LIMIT ").append("?").toString();
            // The bind arguments fill the placeholders in order: "creattime" takes the first one
            // and the limit, as text, takes the second.
            String[] columns = new String[]{"creattime", String.valueOf(limit)};
            cursor = db.rawQuery(sql, columns);
            if (cursor != null) {
                JSONArray outputArray = new JSONArray();

                while (cursor.moveToNext()) {
                    // lastId comes from the final row even when that row's data is later skipped,
                    // so deleting up to it also clears rows that failed the hash or JSON check.
                    if (cursor.isLast()) {
                        int index = cursor.getColumnIndexOrThrow(EventTableSchema._ID);
                        lastId = cursor.getString(index);
                    }

                    try {
                        int index = cursor.getColumnIndexOrThrow("clickdata");
                        String jsonString = cursor.getString(index);
                        if (!TextUtils.isEmpty(jsonString)) {
                            // lastIndexOf is used because the appended separator is the last
                            // occurrence; the hash after it holds only digits and possibly a minus
                            // sign.
                            int indexHash = jsonString.lastIndexOf("#hash#");
                            if (indexHash > -1) {
                                // substring starts at the separator and replaceFirst strips it,
                                // leaving only the hash digits.
                                String hashValue = jsonString.substring(indexHash).replaceFirst("#hash#", "");
                                jsonString = jsonString.substring(0, indexHash);
                                // Rows with no separator skip this check and go straight to JSON
                                // parsing.
                                if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(hashValue) || !hashValue.equals(String.valueOf(jsonString.hashCode()))) {
                                    // hash does not match the stored data, skip it
                                    continue;
                                }
                            }
                            JSONObject json = new JSONObject(jsonString);
                            outputArray.put(json);
                        }

                    } catch (JSONException e) {
                        // ignore bad object
                    }
                }
                // If no row parsed, ret stays null and the method returns null, even when rows
                // were read and lastId was set.
                if (outputArray.length() > 0) {
                    ret = outputArray.toString();
                }
            }
        } catch (SQLiteException e) {
            DevLogKt.logE(LOG_TAG + "Could not pull records out of database " + table, e);
            ret = null;
            lastId = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Both parts are required, so a successful query with no usable rows also gives null.
        if (lastId != null && ret != null) {
            return new String[]{lastId, ret};
        }
        return null;
    }


    public static class EventDbHelper extends SQLiteOpenHelper {

        public final File databaseFile;

        /**
         * The row limit that insertEvent compares against before each insert.
         */
        public final int maxEventCount;

        public EventDbHelper(Context context, String databaseName) {
            // Schema version 2 decides whether onUpgrade or onDowngrade runs for an existing file.
            super(context, databaseName, null, 2);
            this.databaseFile = context.getDatabasePath(databaseName);
            this.maxEventCount = 100000;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DevLogKt.logD(LOG_TAG + "Creating a new SDK events database");
            // Every statement uses IF NOT EXISTS, so onDowngrade can call onCreate again after
            // dropping the tables.
            db.execSQL(EventDatabase.EventTableSchema.CREATE_EVENTS_TABLE_SQL);
            db.execSQL(EventDatabase.EventTableSchema.CREATE_TIME_INDEX_SQL);
            db.execSQL(EventDatabase.CampaignTableSchema.CREATE_CAMPAIGNS_TABLE_SQL);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Going down a version drops both tables and rebuilds them, so all stored events and
            // campaigns are lost.
            StringBuilder sql = new StringBuilder()
                    .append("DROP TABLE IF EXISTS ")
                    .append("events");
            db.execSQL(sql.toString());
            StringBuilder sql2 = new StringBuilder()
                    .append("DROP TABLE IF EXISTS ")
                    .append("campaigns");
            db.execSQL(sql2.toString());
            this.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DevLogKt.logD(LOG_TAG + "Database upgrading oldVersion: " + oldVersion + ", newVersion: " + newVersion);
            if (newVersion >= 2) {
                // The upgrade only adds the campaigns table and leaves existing event rows in
                // place; IF NOT EXISTS makes it harmless when the table is already there.
                db.execSQL(EventDatabase.CampaignTableSchema.CREATE_CAMPAIGNS_TABLE_SQL);
            }
        }
    }

    public abstract static class CampaignTableSchema {
        /**
         * campaign_id is the primary key; campaign_expire is the value that deleteExpiredCampaigns
         * compares against.
         */
        public static final String CREATE_CAMPAIGNS_TABLE_SQL = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("campaigns")
                .append(" (")
                .append("campaign_id").append(" BIGINT PRIMARY KEY, ")
                // campaign expire
                .append("campaign_expire").append(" BIGINT, ")
                // create time
                .append("create_time").append(" BIGINT, ")
                .append("temp_1").append(" TEXT, ")
                .append("temp_2").append(" TEXT")
                .append(")")
                .toString();
    }

    public abstract static class EventTableSchema {
        public static final String _ID = "_id";
        public static final String DATA = "clickdata";
        public static final String CREATED_AT = "creattime";
        public static final String TOKEN = "token";
        /**
         * With AUTOINCREMENT, ids only grow and are never reused, so a "_id <= ?" delete cannot
         * reach rows inserted after the id was read.
         */
        public static final String CREATE_EVENTS_TABLE_SQL = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("events").append(" (")
                .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(DATA).append(" TEXT NOT NULL, ")
                .append(CREATED_AT).append(" INTEGER NOT NULL, ")
                .append(TOKEN).append(" TEXT NOT NULL DEFAULT ''")
                .append(")")
                .toString();
        /**
         * Index on creattime, the column named when events are queried.
         */
        public static final String CREATE_TIME_INDEX_SQL = new StringBuilder()
                .append("CREATE INDEX IF NOT EXISTS time_idx ON ")
                .append("events")
                .append(" (")
                .append(CREATED_AT)
                .append(");")
                .toString();
    }
}
