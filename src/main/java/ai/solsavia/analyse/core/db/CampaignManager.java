/*
 * Keeps a table of campaign ids with expiry times in epoch seconds inside the shared event
 * database. insert records or refreshes one campaign, and getValidCampaigns lists the ids whose
 * expiry has not passed. Both methods take the database from the EventPipeline singleton and do
 * nothing when it has none. They lock on that same database object, so a read never overlaps a
 * write made through these methods. Errors are caught and logged rather than thrown.
 */
package ai.solsavia.analyse.core.db;

import ai.solsavia.common.log.DevLogKt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.Keep;

import inapp.EventDatabase;
import inapp.EventPipeline;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动（campaign）数据管理
 */
@Keep
public class CampaignManager {


    /**
     * Returns null when the database is missing, the query yields no cursor, or any step throws;
     * an empty list means no unexpired rows. With now = 1000, a row expiring at 1000 is returned
     * and one at 999 is not, because the filter is inclusive.
     */
    public List<Long> getValidCampaigns() {
        List<Long> campaigns = null;
        EventDatabase store = EventPipeline.InstanceHolder.instance.eventStore;
        if (store != null) {
            long now = System.currentTimeMillis() / 1000L;
            synchronized (store) {
                Cursor cursor = null;

                try {
                    String[] columns = null;
                    String selection = "campaign_expire >= ?";
                    String[] selectionArgs = new String[]{String.valueOf(now)};
                    cursor = store.helper.getReadableDatabase().query("campaigns", columns, selection, selectionArgs, null, null, null);
                    if (cursor == null) {
                        return null;
                    }

                    campaigns = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int numberIndex = cursor.getColumnIndexOrThrow("campaign_id");
                        long campaignId = cursor.getLong(numberIndex);
                        campaigns.add(campaignId);
                    }
                } catch (Throwable e) {
                    // 出错时不返回部分结果
                    campaigns = null;
                    DevLogKt.logW("DatabaseAdapter Error checking campaign existence", e);
                } finally {
                    if (cursor != null) {
                        // Closed in finally so the cursor is released on the error path too.
                        cursor.close();
                    }

                }


            }
        }
        return campaigns;
    }

    /**
     * Rejects a null or non-positive id, and an expire earlier than the current second; an expire
     * equal to the current second is accepted. Expired rows are purged before writing.
     */
    public void insert(Long campaignId, long expire) {
        if (campaignId == null || campaignId <= 0) {
            DevLogKt.logW("CampaignManager Error inserting campaign: invalid campaignId: " + campaignId);
            return;
        }
        long currTime = System.currentTimeMillis() / 1000L;
        if (expire < currTime) {
            DevLogKt.logW("CampaignManager Error inserting campaign: campaign expired: " + campaignId + ", " + "expire time: " + expire + ", " + "curr time: " + currTime);
            return;
        }
        EventDatabase store = EventPipeline.InstanceHolder.instance.eventStore;
        if (store != null) {
            long insertResult = -1L;
            int affectedNum = 0;
            synchronized (store) {

                try {
                    long now = System.currentTimeMillis();
                    // 删除过期的数据
                    store.deleteExpiredCampaigns(now / 1000L);

                    SQLiteDatabase db = store.helper.getReadableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("campaign_id", campaignId);
                    values.put("campaign_expire", expire);
                    // create_time is stored in milliseconds, unlike the second-based expiry
                    // column.
                    values.put("create_time", now);
                    // 主键冲突时忽略插入，改为更新
                    insertResult = db.insertWithOnConflict("campaigns", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    // A -1 from the conflict-ignoring insert, whether caused by an existing
                    // campaign_id or another failure, falls back to an update of that id, which
                    // rewrites expire and create_time; a refresh therefore logs row id -1 and
                    // affected 1.
                    if (insertResult == -1L) {
                        String whereClause = "campaign_id = ?";
                        String[] whereArgs = new String[]{String.valueOf(campaignId)};
                        affectedNum = db.update("campaigns", values, whereClause, whereArgs);
                    }

                    DevLogKt.logW("DatabaseAdapter insert campaign success: " + campaignId + ", row id: " + insertResult + ", affectedNum: " + affectedNum);
                    Bundle result = new Bundle(2);
                    result.putLong("id", insertResult);
                    result.putInt("affected", affectedNum);
                } catch (Throwable e) {
                    DevLogKt.logW("DatabaseAdapter Error inserting campaign", e);
                }
            }
        }

    }

    /**
     * The instance is built when this holder class is first initialized, which the JVM does once,
     * so getInstance needs no locking.
     */
    public static final class InstanceHolder {
        public static final CampaignManager INSTANCE = new CampaignManager();
    }

    private CampaignManager() {
    }

    public static CampaignManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
