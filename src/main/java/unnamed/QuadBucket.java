/*
 * Holder of four objects: the first two are set by the constructor, and the last two stay null
 * until setThird and setFourth are called.
 */
package unnamed;

public class QuadBucket {
   private Object first;
   private Object second;
   private Object third;
   private Object fourth;

   public QuadBucket(Object first, Object second) {
      // All four fields are cleared before the first two are assigned, so third and fourth start
      // as null.
      this.first = null;
      this.second = null;
      this.third = null;
      this.fourth = null;
      this.first = first;
      this.second = second;
   }

   public Object getFirst() {
      return this.first;
   }

   public Object getSecond() {
      return this.second;
   }

   public Object getThird() {
      return this.third;
   }

   public Object getFourth() {
      return this.fourth;
   }

   public void setThird(Object third) {
      this.third = third;
   }

   public void setFourth(Object fourth) {
      this.fourth = fourth;
   }
}
