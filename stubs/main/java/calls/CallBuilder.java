// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package calls;

import invokers.ClientInvoker;

public final class CallBuilder {
    public ClientInvoker target;

    public CallBuilder(int methodKey, boolean autoResolve) {
    }
}
