// Minimal stand-in for androidx.work.impl.model.WorkSpec (not served by any reachable registry):
// only the members AppPrefs uses.
package androidx.work.impl.model;

/**
 * Unlike WorkManager's data class, this has no equals or hashCode, so specs with equal fields are
 * not equal here.
 */
public final class WorkSpec {
    public final String id;
    public final int generation;

    public WorkSpec(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}
