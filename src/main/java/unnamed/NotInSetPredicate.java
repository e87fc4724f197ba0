/*
 * Predicate that accepts an object only when the given set does not contain it.
 */
package unnamed;

import java.util.Set;
import java.util.function.Predicate;

public final class NotInSetPredicate implements Predicate {
    public final Set set;
    public NotInSetPredicate(Set set){
        this.set = set;
    }
    @Override
    public final boolean test(Object obj) {
        return !this.set.contains(obj);
    }
}
