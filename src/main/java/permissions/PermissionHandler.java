package permissions;

/** Receives the result of a permission request, a map of permission to granted. */
public interface PermissionHandler {
    void onResult(Object granted);
}
