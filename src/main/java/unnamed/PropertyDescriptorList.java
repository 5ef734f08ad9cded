/*
 * Describes something with three attributes and no items. The attributes are colour, display name
 * and active flag, in that order. There is no default item, and the item and sub-item lists are
 * new and empty on each call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PropertyDescriptorList
   extends BaseDescriptor
   {

   private static AtomicBoolean initialized = new AtomicBoolean(false);

   @Override
   protected List<AttributeHolder> getAttributes()
   {
      // A new list is built on each call, so each caller gets its own list.
      final List<AttributeHolder> r = new ArrayList<AttributeHolder>();
      r.add(PropertyName.COLOR);
      r.add(PropertyName.DISPLAY_NAME);
      r.add(PropertyName.IS_ACTIVE);
      return r;
   }

   @Override
   public ComponentHost2 getDefaultItem(Accessor accessor){
      return null;
   }

   @Override
   public List<ComponentHost2> getItems(Accessor accessor){

      return new ArrayList<ComponentHost2>();
   }

   @Override
   public List<ComponentHost2> getSubItems(Accessor accessor){

      return new ArrayList<ComponentHost2>();
   }

}
