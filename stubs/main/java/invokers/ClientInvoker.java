// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package invokers;

import api.ApiClient;

public final class ClientInvoker {
    public final ApiClient client;

    public ClientInvoker(ApiClient client) {
        this.client = client;
    }
}
