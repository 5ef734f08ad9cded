/*
 * Render-phase test with an optional preparation step that does nothing by default.
 */
package unnamed;

public interface ObjectFilter {
    boolean accepts(RenderPhase phase);
    default void prepare(GameHost scene) {}

}
