/*
 * Declares twenty event callbacks, onEventA through onEventT, each taking an EventArgs that
 * carries the owning tree node, the source and up to three extra values. An implementer must
 * define all of them, as none has a default body.
 */
package unnamed;

import java.util.EventListener;

/**
 * Extends the EventListener marker interface, which adds no methods.
 */
public interface ContextListener extends EventListener
    {
    public void onEventA(EventArgs event);
    public void onEventB(EventArgs event);
    public void onEventC(EventArgs event);
    public void onEventD(EventArgs event);
    public void onEventE(EventArgs event);
    public void onEventF(EventArgs event);
    public void onEventG(EventArgs event);
    public void onEventH(EventArgs event);
    public void onEventI(EventArgs event);
    public void onEventJ(EventArgs event);
    public void onEventK(EventArgs event);
    public void onEventL(EventArgs event);
    public void onEventM(EventArgs event);
    public void onEventN(EventArgs event);
    public void onEventO(EventArgs event);
    public void onEventP(EventArgs event);
    public void onEventQ(EventArgs event);
    public void onEventR(EventArgs event);
    public void onEventS(EventArgs event);
    public void onEventT(EventArgs event);
    }
