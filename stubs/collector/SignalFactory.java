// Stand-in for the ad adapter's signal store: the query info of each placement.
package collector;

import com.google.android.gms.ads.query.QueryInfo;

import java.util.HashMap;
import java.util.Map;

public class SignalFactory {
    public final Map<String, QueryInfo> queryInfos = new HashMap<>();
}
