// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package apis;

import util.ApiKey;

public final class Apis {
    public static final ApiKey SMS = new ApiKey("SmsRetriever.API");

    private Apis() {
    }
}
