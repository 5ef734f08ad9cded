package unnamed;

/**
 * The common base of the ConcreteVariantT* classes, which differ from each other only by type.
 */
public abstract class BaseVariantT {
}
