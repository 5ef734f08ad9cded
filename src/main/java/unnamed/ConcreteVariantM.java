/*
 * Declares a public class that adds no members to BaseVariantM and inherits all its behaviour.
 */
package unnamed;

public class ConcreteVariantM
   extends BaseVariantM
   {
}
