package unnamed;

public class ExtendedStateHolder extends StateHolder {
   private ChangeResult extra;

   public ChangeResult getExtra() {
      return this.extra;
   }

   public ExtendedStateHolder(ProgressState state) {
      super(state);
   }

   /**
    * Returns this with the narrower type so chaining keeps the extra accessor.
    */
   /** The progress (weight) of the state, returning this for chaining. */
   public ExtendedStateHolder withProgress(double progress) {
      setWeight(progress);
      return this;
   }

   public ExtendedStateHolder setExtra(ChangeResult extra) {
      this.extra = extra;
      return this;
   }
}
