/*
 * ProgressListener2 that passes only ON_GOING updates on to the enclosing RegionGraph's
 * handleProgress and ignores every other state.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

class StateDispatcher implements ProgressListener2 {
   final RegionGraph outer;

   StateDispatcher(RegionGraph outer) {
      this.outer = outer;
   }

   @Override
   public void update(@TypeUseAnnotation StateHolder holder) {
      switch (holder.getState()) {
         case ON_GOING:
            this.outer.handleProgress(holder);
         default:
      }
   }
}
