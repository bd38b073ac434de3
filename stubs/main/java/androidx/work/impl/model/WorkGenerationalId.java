// Minimal stand-in for androidx.work.impl.model.WorkGenerationalId (not served by any reachable
// registry): only the members AppPrefs uses.
package androidx.work.impl.model;

/**
 * Unlike WorkManager's data class, this has no equals or hashCode, so ids with equal fields are
 * not equal here.
 */
public final class WorkGenerationalId {
    public final String workSpecId;
    public final int generation;

    public WorkGenerationalId(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }
}
