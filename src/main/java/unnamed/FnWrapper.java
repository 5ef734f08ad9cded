package unnamed;

import java.util.function.Function;

@Deprecated
public class FnWrapper extends Node3 {
   @Override
   public BoundingBox2 resolveBox(boolean flag) {
      return super.getBox();
   }

   public static Function<BoundingBox2, Node3> factory() {
      return FnWrapper::new;
   }

   public FnWrapper(BoundingBox2 box) {
      super(box);
   }
}
