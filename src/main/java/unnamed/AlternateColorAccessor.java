package unnamed;

/**
 * An {@link Accessor} whose colour property is an alternate colour (its form shows the colour entry with the
 * caption of that colour).
 */
public interface AlternateColorAccessor extends Accessor {
}
