/*
 * Strategy that tells whether it accepts a FileEntry2 and evaluates one into a Resolution.
 */
package unnamed;

public interface ResolutionStrategy {
   boolean accepts(FileEntry2 entry);

   Resolution evaluate(FileEntry2 entry);
}
