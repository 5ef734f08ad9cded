package unnamed;

/**
 * Weighted integer position that belongs to its container.
 * Represents a detected corner/feature point.
 */
class Segment3 {
   int x;
   int y;
   float weight;
   final CornerDetector owner;

   public Segment3(CornerDetector owner, int x, int y, float weight) {
      this.owner = owner;
      this.x = x;
      this.y = y;
      this.weight = weight;
   }
}
