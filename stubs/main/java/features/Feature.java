// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package features;

public final class Feature {
    public final String name;

    public Feature(String name) {
        this.name = name;
    }
}
