package results;

/** Receives an activity result. */
public interface ResultHandler {
    void onResult(Object result);
}
