/*
 * A mutable value holder for one in-app campaign's display counters: total shows, the last show
 * time and shows within a day, keyed by campaign id. equals, hashCode and toString all cover the
 * same four fields. Changing a field after the object has been put into a hash-based collection
 * therefore makes it impossible to find there.
 */
package inapp;

/**
 * InApp 广告己弹出次数
 */
public final class InAppCampaignData {
    public long campaignId;

    public int showCount;
    public long lastShowTime;
    public int dayShowCount;

    public InAppCampaignData() {
        // All four fields start at 0.
        this(0, 0, 0, 0);
    }

    public InAppCampaignData(long campaignId, int showCount, long lastShowTime, int dayShowCount) {
        this.campaignId = campaignId;
        this.showCount = showCount;
        this.lastShowTime = lastShowTime;
        this.dayShowCount = dayShowCount;
    }

    public InAppCampaignData(long campaignId, int showCount, long lastShowTime, int dayShowCount, int defaultsMask) {
        // Bits 1, 2, 4 and 8 of defaultsMask force campaignId, showCount, lastShowTime and
        // dayShowCount to 0. For example, a mask of 6 zeroes showCount and lastShowTime and keeps
        // the other two fields.
        this((defaultsMask & 1) != 0 ? 0 : campaignId, (defaultsMask & 2) != 0 ? 0 : showCount, (defaultsMask & 4) != 0 ? 0 : lastShowTime, (defaultsMask & 8) != 0 ? 0 : dayShowCount);
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once; otherwise all four fields must match.
        if (this != o) {
            if (o instanceof InAppCampaignData) {
                InAppCampaignData other = (InAppCampaignData) o;
                if (this.campaignId == other.campaignId) {
                    if (this.showCount == other.showCount) {
                        if (this.lastShowTime == other.lastShowTime) {
                            if (this.dayShowCount == other.dayShowCount) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Fields are combined in a fixed order with multiplier 31, so objects that are equal
        // always produce the same hash.
        int result = Long.hashCode(this.campaignId);
        result = result * 31 + Integer.hashCode(this.showCount);
        result = result * 31 + Long.hashCode(this.lastShowTime);
        result = result * 31 + Integer.hashCode(this.dayShowCount);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("InAppCampaignData(campaignId=");
        builder.append(this.campaignId);
        builder.append(", showCount=");
        builder.append(this.showCount);
        builder.append(", lastShowTime=");
        builder.append(this.lastShowTime);
        builder.append(", dayShowCount=");
        builder.append(this.dayShowCount);
        builder.append(')');
        return builder.toString();
    }
}
