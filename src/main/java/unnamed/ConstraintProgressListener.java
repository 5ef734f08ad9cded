/*
 * Adds transfer handling to the progress-consumer listener: when a transfer's source state is
 * SUPER_CONSTRAINT_ON_AXIS_MODIFIED, it starts editing on the target sphere. buildActionMap fills
 * an ordinal-indexed table on first use and caches it in a volatile field. Any constant missing at
 * run time is skipped through the caught NoSuchFieldError.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.function.Consumer;

class ConstraintProgressListener extends ProgressConsumerListener implements TransferListener {
   private final Sphere2 target;
   private static volatile int[] actionMap;

   public ConstraintProgressListener(@TypeUseAnnotation Sphere2 target, @TypeUseAnnotation Consumer<Double> valueConsumer, @TypeUseAnnotation Consumer<ChangeResult> resultConsumer) {
      super(valueConsumer, resultConsumer);
      this.target = target;
   }

   @Override
   public void onTransfer(TransferEvent event) {
      // Only case 1 acts. NONE maps to 2 and unlisted states to 0, and both fall to the empty
      // default.
      switch(buildActionMap()[event.getSource().ordinal()]) {
      case 1:
         this.target.startEditing(true);
      default:
      }
   }

   static int[] buildActionMap() {
      try {
         int[] cached = actionMap;
         if (cached != null) {
            return cached;
         }
      } catch (NoSuchFieldError error) {
         throw wrapLoadError(error);
      }

      // The table is sized from values(), so every constant has a slot. Concurrent first calls may
      // each build one, but they all hold the same contents and the last write stays.
      int[] map = new int[ConstraintState.values().length];

      try {
         map[ConstraintState.NONE.ordinal()] = 2;
      } catch (NoSuchFieldError error) {
      }

      try {
         map[ConstraintState.SUPER_CONSTRAINT_ON_AXIS_MODIFIED.ordinal()] = 1;
      } catch (NoSuchFieldError error) {
      }

      actionMap = map;
      return map;
   }

   private static NoSuchFieldError wrapLoadError(NoSuchFieldError error) {
      return error;
   }
}
