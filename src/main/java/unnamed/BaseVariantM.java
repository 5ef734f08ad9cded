package unnamed;

/**
 * The common base of the ConcreteVariantM* classes, which differ from each other only by type.
 */
public abstract class BaseVariantM {
}
