/*
 * Declares a public class that adds no members to BaseVariantO and inherits all its behaviour.
 */
package unnamed;

public class ConcreteVariantOB
   extends BaseVariantO
   {
}
