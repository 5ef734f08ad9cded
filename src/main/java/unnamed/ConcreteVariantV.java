/*
 * Declares a public class that adds no members to BaseVariantV and inherits all its behaviour.
 */
package unnamed;

public class ConcreteVariantV
   extends BaseVariantV
   {
   }
