// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package sms;

import features.Feature;

public final class SmsFeatures {
    public static final Feature RETRIEVER = new Feature("sms_retrieve");

    private SmsFeatures() {
    }
}
