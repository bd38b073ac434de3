// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package api;

public final class Options {
    public static final ApiOptions NONE = new ApiOptions() {
    };

    private Options() {
    }
}
