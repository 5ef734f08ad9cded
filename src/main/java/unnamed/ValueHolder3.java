/*
 * Wraps one PropertyStore fixed at construction and returns it from getValue.
 */
package unnamed;

public class ValueHolder3 {
   private PropertyStore value = null;

   public ValueHolder3(PropertyStore value) {
      this.value = value;
   }

   public PropertyStore getValue() {
      return this.value;
   }
}
