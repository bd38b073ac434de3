package functions;

/** A function of one value. */
public interface Transform {
    Object process(Object value);
}
