/*
 * Abstract base that holds a node's owning DataItem, a title, a ratio, an arbitrary data object, a
 * DetectMode and a ScanStatus. Each has a plain accessor. The owner is fixed by the constructor,
 * and every other field changes only through its own setter. Subclasses supply completeAndNotify
 * and getPriority.
 */
package unnamed;

public abstract class AbstractNode {
   protected ScanStatus style2;
   protected DetectMode kind2;
   /**
    * Stays -1.0 until setRatio is called, and releaseFile returns it unchanged.
    */
   protected double ratio = -1.0;
   protected Object data;
   protected DataItem owner;
   protected String title;

   /**
    * Returns the owner, just like getItem, and changes no state.
    */
   public DataItem markDone() {
      return this.owner;
   }

   /**
    * The owning item.
    */
   public DataItem getItem() {
      return this.owner;
   }

   /**
    * Returns the title set by setTitle, or null before that.
    */
   public String isDone() {
      return this.title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public double releaseFile() {
      return this.ratio;
   }

   public void setRatio(double ratio) {
      this.ratio = ratio;
   }

   public Object getData() {
      return this.data;
   }

   public void setData(Object data) {
      this.data = data;
   }

   public DetectMode getKind() {
      return this.kind2;
   }

   public void setKind(DetectMode kind) {
      this.kind2 = kind;
   }

   /**
    * Returns the ScanStatus kept in style2, while getKind returns the DetectMode in kind2.
    */
   public ScanStatus getMode() {
      return this.style2;
   }

   public void setMode(ScanStatus mode) {
      this.style2 = mode;
   }

   public abstract String completeAndNotify(boolean flag);

   public abstract int getPriority();

   public AbstractNode(DataItem owner) {
      this.owner = owner;
   }
}
