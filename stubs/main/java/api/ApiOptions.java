// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package api;

public interface ApiOptions {
}
