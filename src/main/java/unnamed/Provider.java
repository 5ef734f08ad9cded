/*
 * Wraps a Supplier of Context3 with two public mutable flags; get calls the supplier on every
 * call, so whether a new instance results depends on the supplier.
 */
package unnamed;

import java.util.function.Supplier;

public class Provider
    {
    private final Supplier<? extends Context3> supplier;
    public boolean visible;
    public boolean enabled;

    public Provider(Supplier<? extends Context3> supplier, boolean visible, boolean enabled)
        {
        this.supplier = supplier;
        this.visible = visible;
        this.enabled = enabled;
        }

    public Context3 get()
        {
        return this.supplier.get();
        }
    }
