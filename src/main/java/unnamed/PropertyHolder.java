/*
 * Event2 that wraps a PropertyStore and passes set and get calls by key on to it.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.Objects;

@Deprecated
public class PropertyHolder extends Event2 {
   @TypeUseAnnotation
   private PropertyStore properties = new PropertyStore();

   public PropertyHolder() {
   }

   public PropertyHolder(@TypeUseAnnotation PropertyStore properties) {
      // A null store throws NullPointerException, so properties is never null.
      this.properties = Objects.requireNonNull(properties);
   }

   public PropertyHolder(String key, Object value) {
      // The field initializer creates the default store before this line runs, so set has a store
      // to write into.
      this.set(key, value);
   }

   @TypeUseAnnotation
   public PropertyStore getProperties() {
      return this.properties;
   }

   public void set(String key, Object value) {
      this.properties.put(key, value);
   }

   public Object get(String key) {
      return this.properties.getValue(key);
   }
}
