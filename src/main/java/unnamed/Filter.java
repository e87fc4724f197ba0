package unnamed;

import java.util.function.Predicate;

@FunctionalInterface
public interface Filter<T> extends Predicate<T> {
    /**
     * The one abstract method; Predicate.test forwards to it.
     */
    boolean apply(T e);

    @Override
    default boolean test(T e) {
        return apply(e);
    }
}
