// Stand-in for the mobile-ads SDK's query info: no ad server; the query signal is made here,
// one per request, naming the format.
package c4;

import android.content.Context;

import java.util.UUID;

import p3.AdFormat;
import p3.AdRequest;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String b() {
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
