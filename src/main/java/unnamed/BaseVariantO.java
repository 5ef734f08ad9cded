package unnamed;

/**
 * The common base of the ConcreteVariantO* classes, which differ from each other only by type.
 */
public abstract class BaseVariantO {
}
