/*
 * Mutable pair of a name and an enabled flag, both with setters.
 */
package unnamed;

public class NamedFlag {
   private String name;
   private boolean enabled;

   public String getName() {
      return this.name;
   }

   public boolean getEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setName(String name) {
      this.name = name;
   }

   public NamedFlag(String name, boolean enabled) {
      this.name = "";
      this.enabled = false;
      // The arguments replace the field defaults just set, so a null name is stored as null.
      this.name = name;
      this.enabled = enabled;
   }
}
