/*
 * Event that carries a PropertyStore, set once in the constructor and read back with getInner.
 */
package unnamed;

public class PropertyStoreEvent {
   private PropertyStore inner;

   public PropertyStoreEvent(PropertyStore inner) {
      this.inner = null;
      this.inner = inner;
   }

   public PropertyStore getInner() {
      return this.inner;
   }
}
