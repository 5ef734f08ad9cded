/*
 * Adds a validity predicate and an access-mode function to NamedProperty. accepts tests the spec
 * and value against the predicate and ignores the flag argument. getAccess applies the access
 * function, or gives READ_ONLY when none was supplied.
 */
package unnamed;

import java.util.function.BiPredicate;
import java.util.function.Function;

public class PredicatedProperty<P extends Accessor, V> extends NamedProperty<P, V> implements ValueRule<P, V> {
    private BiPredicate<P, V> predicate;
    private final Function<P, AccessMode> accessFunction;

    protected PredicatedProperty(PropertyType category, String label, Function<P, V> mapper, BiPredicate<P, V> predicate, Function<P, AccessMode> accessFunction) {
        super(category, label, mapper);
        this.predicate = predicate;
        this.accessFunction = accessFunction;
    }

    @Override
    public boolean accepts(P spec, V value, boolean flag) {
        return this.predicate.test(spec, value);
    }

    @Override
    public AccessMode getAccess(P spec) {
        return this.accessFunction == null ? AccessMode.READ_ONLY : this.accessFunction.apply(spec);
    }
}
