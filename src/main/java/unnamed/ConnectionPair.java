/*
 * SourcedEvent that carries two Attributes together with the PanoramaView it came from.
 */
package unnamed;

public class ConnectionPair extends SourcedEvent {
   public Attribute first;
   public Attribute second;

   public ConnectionPair(Attribute first, Attribute second, PanoramaView view) {
      super(view);
      this.first = first;
      this.second = second;
   }
}
