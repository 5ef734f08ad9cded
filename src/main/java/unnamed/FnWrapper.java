package unnamed;

import java.util.function.Function;

@Deprecated
public class FnWrapper extends Candidate2 {
   @Override
   public BoundingBox2 resolveBox(boolean flag) {
      return super.getBox();
   }

   public static Function<BoundingBox2, Candidate2> factory() {
      return FnWrapper::new;
   }

   public FnWrapper(BoundingBox2 box) {
      super(box);
   }
}
