/*
 * One-shot render-phase hook that runs its action when the phase matches, then unregisters itself
 * from the host.
 */
package unnamed;

class ConditionalRunner implements ObjectFilter
{
    final GameHost owner;
    private final boolean   preRender;

    private final Runnable  action;

    ConditionalRunner(final GameHost canvas, final boolean preRender, final Runnable action)
    {
        owner           = canvas;
        this.preRender  = preRender;
        this.action     = action;
    }

    @Override
    public boolean accepts(final RenderPhase p)
    {
        final RenderPhase phase=p;
        // True when preRender equals whether this phase is PRE_RENDER; for example,
        // preRender=false runs on any phase other than PRE_RENDER.
        final boolean run=(phase==RenderPhase.PRE_RENDER)==preRender;
        if(run)
        {
            action.run();
            owner.removeFilter(this);
        }
        return false;
    }
}
