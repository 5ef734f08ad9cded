package unnamed;

/**
 * Adds nothing to ActionContext and only serves as a common base type.
 */
public abstract class AbstractBaseNode
   extends ActionContext
   {
   }
