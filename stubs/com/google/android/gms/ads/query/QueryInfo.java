// Stand-in for the mobile-ads SDK's query info: no ad server; the query signal is made here,
// one per request, naming the format.
package com.google.android.gms.ads.query;

import android.content.Context;

import java.util.UUID;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        if (context == null) {
            callback.onFailure("context is null");
            return;
        }
        callback.onSuccess(new QueryInfo(format.name() + ":" + UUID.randomUUID()));
    }
}
