// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
package api;

public final class Settings {
    public static final Settings DEFAULT = new Settings();

    private Settings() {
    }
}
