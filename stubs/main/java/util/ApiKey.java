// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package util;

public final class ApiKey {
    public final String name;

    public ApiKey(String name) {
        this.name = name;
    }
}
