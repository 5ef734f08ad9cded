/*
 * Observable that wraps each published value with this notifier in a TypedValue2 before passing it
 * to observers.
 */
package unnamed;

import java.util.Observable;

public class ValueNotifier extends Observable
{
   final PropertyKey3 owner;
   public ValueNotifier(final PropertyKey3 owner)
   {
      this.owner=owner;
   }
   public void publish(final Object value)
   {
      setChanged();
      this.notifyObservers(new TypedValue2(this,value));
   }
}
