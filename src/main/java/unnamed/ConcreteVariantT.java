/*
 * Declares a public class that adds no members to BaseVariantT and inherits all its behaviour.
 */
package unnamed;

public class ConcreteVariantT
   extends BaseVariantT
   {
   }
