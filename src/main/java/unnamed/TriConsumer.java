/*
 * Functional interface that takes three arguments of independent types and returns nothing.
 */
package unnamed;

@FunctionalInterface
public interface TriConsumer<A, B, C> {
   void accept(A first, B second, C third);

}
