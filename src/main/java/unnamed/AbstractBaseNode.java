package unnamed;

/**
 * Adds nothing to AbstractItemSource and only serves as a common base type.
 */
public abstract class AbstractBaseNode
   extends AbstractItemSource
   {
   }
