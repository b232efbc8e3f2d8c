// Stand-in for Huawei's instance id: no Huawei server; a token is made per app id and scope.
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) {
        return UUID.nameUUIDFromBytes((appId + "/" + scope).getBytes()).toString();
    }
}
