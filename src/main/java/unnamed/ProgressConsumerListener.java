/*
 * Turns progress updates into two callbacks. While the state is ON_GOING, it stores the holder's
 * weight and passes it to the value consumer each time the weight enters a new 5% step. On
 * RESULT_UPDATED, it passes the holder's extra result to the result consumer and resets both
 * weights to 0. Updates are handled only when the holder is an ExtendedStateHolder and
 * PeriodicUpdater.getStrings returns null; UNDEFINED and unlisted states are ignored.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.function.Consumer;

public class ProgressConsumerListener implements ProgressListener2 {
   private double current;
   private double previous;
   private Consumer<Double> valueConsumer;
   private Consumer<ChangeResult> resultConsumer;
   private static volatile int[] ordinalMap;

   public double getCurrent() {
      return this.current;
   }

   public ProgressConsumerListener(@TypeUseAnnotation Consumer<Double> valueConsumer, @TypeUseAnnotation Consumer<ChangeResult> resultConsumer) {
      this.valueConsumer = valueConsumer;
      this.resultConsumer = resultConsumer;
   }

   @Override
   public void update(@TypeUseAnnotation StateHolder holder) {
      String[] strings = PeriodicUpdater.getStrings();
      if (holder instanceof ExtendedStateHolder extended && strings == null) {
         switch(buildOrdinalMap()[extended.getState().ordinal()]) {
         case 1:
            break;
         case 2:
            this.current = holder.getWeight();
            // Report only when the value crosses a 5% step.
            int previousStep = (int)(20.0D * this.previous);
            // The cast truncates, so steps are [0, 0.05), [0.05, 0.1) and so on. With previous at
            // 0.12 (step 2), a weight of 0.16 reaches step 3 and is reported, while 0.14 stays in
            // step 2 and is not.
            if ((int)(20.0D * this.current) != previousStep) {
               this.valueConsumer.accept(this.current);
            }

            // previous tracks the last weight received, not the last one reported, so each step
            // boundary is detected once as it is crossed.
            this.previous = this.current;
            if (strings != null) {
               break;
            }

            return;
         default:
            return;
         }

         this.resultConsumer.accept(extended.getExtra());
         // Resetting both weights to 0 makes the next run's first weight compare against step 0.
         this.current = this.previous = 0.0D;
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

      // Unlisted ordinals stay 0 and fall to the ignoring default.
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
