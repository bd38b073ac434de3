// Minimal stand-in for androidx.concurrent.futures.AbstractResolvableFuture (not served by any
// reachable registry): only the types AppPrefs names; nothing calls them.
package androidx.concurrent.futures;

/**
 * Unlike androidx, this class has no methods and implements no future.
 */
public abstract class AbstractResolvableFuture<V> {
    public static final class Waiter {}

    public static final class Listener {}
}
