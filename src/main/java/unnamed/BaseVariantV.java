package unnamed;

/**
 * The common base of the ConcreteVariantV* classes, which differ from each other only by type.
 */
public abstract class BaseVariantV {
}
