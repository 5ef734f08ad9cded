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
   public ExtendedStateHolder setExtra(ChangeResult extra) {
      this.extra = extra;
      return this;
   }
}
