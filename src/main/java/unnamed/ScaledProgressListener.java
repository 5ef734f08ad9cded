/*
 * Rescales ON_GOING progress from a sub-step into the owner's overall range. Each weight w becomes
 * offset + scale * w and is published through the owner's updater as a new ON_GOING
 * ExtendedStateHolder. Every other state is dropped. buildOrdinalMap builds the state-to-case
 * table on first use and caches it.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

class ScaledProgressListener implements ProgressListener2 {
   final Sampler owner;
   private final double offset;
   private final double scale;
   private static volatile int[] ordinalMap;

   ScaledProgressListener(Sampler owner, double offset, double scale) {
      this.owner = owner;
      this.offset = offset;
      this.scale = scale;
   }

   @Override
   public void update(@TypeUseAnnotation StateHolder holder) {
      switch(buildOrdinalMap()[holder.getState().ordinal()]) {
      case 2:
         // For example, offset 0.5, scale 0.25 and weight 0.4 give 0.6, so this sub-step covers
         // 0.5 to 0.75 of the whole.
         double weight = this.offset + this.scale * holder.getWeight();
         this.owner.updater.notifyListeners((new ExtendedStateHolder(ProgressState.ON_GOING)).setWeight(weight));
      default:
      }
   }

   static int[] buildOrdinalMap() {
      try {
         int[] cached = ordinalMap;
         if (cached != null) {
            return cached;
         }
      } catch (NoSuchFieldError error) {
         throw wrapError(error);
      }

      int[] map = new int[ProgressState.values().length];

      try {
         map[ProgressState.ON_GOING.ordinal()] = 2;
      } catch (NoSuchFieldError error) {
      }

      try {
         map[ProgressState.RESULT_UPDATED.ordinal()] = 1;
      } catch (NoSuchFieldError error) {
      }

      try {
         map[ProgressState.UNDEFINED.ordinal()] = 3;
      } catch (NoSuchFieldError error) {
      }

      ordinalMap = map;
      return map;
   }

   private static NoSuchFieldError wrapError(NoSuchFieldError error) {
      return error;
   }
}
