// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package remote;

import calls.CallBuilder;
import features.Feature;

public final class RemoteCall {
    public final CallBuilder builder;

    public RemoteCall(CallBuilder builder, Feature[] features, boolean autoResolve, int methodKey) {
        this.builder = builder;
    }
}
