/*
 * Event2 that keeps the PanoramaView it came from in a public field.
 */
package unnamed;

public class SourcedEvent extends Event2 {
   public PanoramaView source;

   public SourcedEvent(PanoramaView source) {
      this.source = source;
   }
}
