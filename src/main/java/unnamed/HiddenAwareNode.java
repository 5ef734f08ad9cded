/*
 * Lists the same items as its parent, returned in a new list, and forces every item it creates to
 * be hidden whatever mode the caller asks for.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class HiddenAwareNode extends BaseListingNode
{
   @Override
   public List<ComponentHost2> getItems(final Accessor accessor)
   {
      // Callers can change this copy without altering the list the parent returned.
      final List<ComponentHost2> r = new ArrayList<ComponentHost2>();
      r.addAll(super.getItems(accessor));
      return r;
   }

   @Override
   public ComponentHost2 createItem(final AccessMode am, final AccessMode mode,
         final Accessor accessor)
   {
      // items are always created hidden
      return super.createItem(am, AccessMode.HIDDEN, accessor);
   }
}
