/*
 * Node3 built from a BoundingBox2; getBounds ignores its flag, and factory() exposes the
 * constructor as a Function.
 */
package unnamed;

import java.util.function.Function;

@Deprecated
public class FnWrapper extends Node3 {
   @Override
   public BoundingBox2 getBounds(boolean flag) {
      return super.getBounds();
   }

   public static Function<BoundingBox2, Node3> factory() {
      return FnWrapper::new;
   }

   public FnWrapper(BoundingBox2 box) {
      super(box);
   }
}
