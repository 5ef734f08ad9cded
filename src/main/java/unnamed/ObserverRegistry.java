/*
 * Lazily created singleton that holds a list of ImplicitFunction entries. register adds a
 * ViewVolume at most once and ignores null. getEntries returns the list itself, not a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ObserverRegistry {
   public List<ImplicitFunction> getEntries() {
      return this.entries;
   }

   public void register(ViewVolume entry) {
      if (entry != null) {
         // The list is created again if it was ever set to null.
         if (this.entries == null) {
            this.entries = new ArrayList<>();
         }

         // Duplicates are found by equals through contains.
         if (!this.entries.contains(entry)) {
            this.entries.add(entry);
         }
      }
   }

   private List<ImplicitFunction> entries = new ArrayList<>();
   private static ObserverRegistry instance;

   public static ObserverRegistry getInstance() {
      if (instance == null) {
         instance = new ObserverRegistry();
      }

      return instance;
   }
}
