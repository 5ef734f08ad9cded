package unnamed;

/**
 * A hook run by a canvas at the phases of each frame (see {@link ObjectFilter#accepts(RenderPhase)}).
 */
public interface RenderHook extends ObjectFilter {
}
