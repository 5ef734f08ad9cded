/*
 * A labelled, categorised value provider. getValue applies the stored mapper function to the given
 * source on every call, with nothing cached.
 */
package unnamed;

import java.util.function.Function;

public class NamedProperty<P extends Source, V> implements ValueProvider<P, V> {
    private final PropertyType category;
    private final Function<P, V> mapper;
    private final String label;

    protected NamedProperty(PropertyType category, String label, Function<P, V> mapper) {
        this.category = category;
        this.label = label;
        this.mapper = mapper;
    }

    @Override
    public String name() {
        return this.label;
    }

    @Override
    public PropertyType getCategory() {
        return this.category;
    }

    @Override
    public V getValue(P source) {
        return this.mapper.apply(source);
    }
}
