// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package sms;

import android.content.Context;

import api.ApiClient;
import api.ApiOptions;
import api.Settings;
import util.ApiKey;

public final class SmsClient extends ApiClient {
    public SmsClient(Context context, ApiKey key, ApiOptions options, Settings settings) {
        super(context, key, options, settings);
    }
}
