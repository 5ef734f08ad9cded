/*
 * Holds a ProgressState fixed by the constructor and a mutable weight. A static array of shared
 * instances starts with one UNDEFINED holder and can be replaced through setInstances.
 */
package unnamed;

public class StateHolder {
   /** Opaque state that point readers test against null (set at class load). */
   private static StateHolder[] instances = { new StateHolder(ProgressState.UNDEFINED) };

   public static StateHolder[] getInstances() {
      return instances;
   }

   public static void setInstances(StateHolder[] value) {
      // Replaces the whole array; getInstances then returns the new array to every caller.
      instances = value;
   }

   private ProgressState state;
   /**
    * Defaults to 0.0; setWeight returns this, so calls can be chained.
    */
   private double weight;

   public double getWeight() {
      return this.weight;
   }

   public StateHolder(ProgressState state) {
      this.state = state;
   }

   public ProgressState getState() {
      return this.state;
   }

   public StateHolder setWeight(double weight) {
      this.weight = weight;
      return this;
   }
}
