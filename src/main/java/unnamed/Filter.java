package unnamed;

import java.util.function.Predicate;

@FunctionalInterface
public interface Filter<T> extends Predicate<T> {
    /**
     * Abstract method that Predicate.test does not forward to, so implementers supply both.
     */
    boolean apply(T e);
}
