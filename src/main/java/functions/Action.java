package functions;

/** An action without arguments. */
public interface Action {
    Object call();
}
