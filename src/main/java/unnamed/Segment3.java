package unnamed;

/**
 * Weighted integer position that belongs to its container.
 */
class Segment3 {
   int x;
   int y;
   float weight;
   final SegmentContainer owner;

   public Segment3(SegmentContainer owner, int x, int y, float weight) {
      this.owner = owner;
      this.x = x;
      this.y = y;
      this.weight = weight;
   }
}
