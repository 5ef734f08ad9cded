/*
 * Holds six public int counters, each starting at zero, plus the Document5 it belongs to; callers
 * read and write the counters directly.
 */
package unnamed;

public class CounterBlock {
   public int valueA;
   public int valueB;
   public int valueC;
   public int valueD;
   public int valueE;
   public int valueF;
   final Document5 owner;

   public CounterBlock(Document5 owner) {
      this.owner = owner;
      this.valueA = 0;
      this.valueB = 0;
      this.valueC = 0;
      this.valueD = 0;
      this.valueE = 0;
      this.valueF = 0;
   }
}
