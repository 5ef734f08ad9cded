/*
 * Turns horizontal mouse drags over a component into value changes on a DecimalSpinner, and moves
 * the pointer from one edge of the enclosing panel, or of the screen, to the other so a drag can
 * keep going. A press focuses the spinner's editor, shows the frame's glass pane, records the
 * starting X relative to the wrap area and registers a key filter. Each drag turns the X change,
 * scaled by Shift or Ctrl, into a setNumericValue call. A release hides the glass pane, clears the
 * cursor and forwards the event to the spinner's parent. lastX, the three cursor holders and the
 * Robot are shared by these callbacks, so mousePressed must run before mouseDragged for lastX to
 * mean anything.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Mouse-driven drag functionality for a numeric slider field.
 */
final class FilterContext extends MouseAdapter
        implements MouseMotionListener {

    /*──────────────────────────────────────────────────────────────*
     *  Constants / defaults
     *──────────────────────────────────────────────────────────────*/
    private static final CursorHolder DEFAULT;
    /**
     * Width of the band at each side of the wrap area where the pointer is moved across or an edge
     * cursor is shown; with a 1000 px wide area, rightLimit is at least 970 and leftLimit at most
     * 30.
     */
    private static final int          EDGE_MARGIN   = 30;           // px from screen/panel edge

    /*──────────────────────────────────────────────────────────────*
     *  State
     *──────────────────────────────────────────────────────────────*/
    private final DecimalSpinner slider;
    /**
     * Its screen bounds, grown by 5 px, form the zone where motion is ignored while dragging is
     * false; it also gets the initial cursor in the constructor.
     */
    private final JComponent     component;                     // “control” area we drag over
    /**
     * Normal drag cursor; nextTarget is shown when nearing the right limit and prevTarget when
     * nearing the left one; all three start as DEFAULT.
     */
    private       CursorHolder   currentTarget;
    private       CursorHolder   nextTarget;
    private       CursorHolder   prevTarget;
    /**
     * X of the pointer in wrap-area coordinates, set on press and updated on every drag; after the
     * pointer is moved across, it is overwritten with the limit it landed on, so the next delta is
     * measured from there and not from the far edge.
     */
    private       int            lastX;                       // last X position relative to the drag area

    /**
     * Key filter handed to the application context on every press; it is built with this instance.
     */
    KeyFilter cursorAction = new JdKeyFilter(this);
    /** The press that started the drag: clicks are matched against its buttons. */
    MouseEvent filter;
    @Deprecated
    boolean                dragging;

    /**
     * Moves the pointer across the wrap area during a drag; left null, after logging, when the
     * platform refuses a Robot.
     */
    private Robot                robot;

    /*──────────────────────────────────────────────────────────────*
     *  ctor
     *──────────────────────────────────────────────────────────────*/
    FilterContext(DecimalSpinner slider,
                  JComponent component) {
        this.slider    = slider;
        this.component = component;

        // new Robot() throws AWTException when the platform configuration does not allow low-level
        // input control.
        try {
            robot = new Robot();
        } catch (AWTException e) {
            Log.LOG.error(LBL[1]); //$NON-NLS-1$
            Log.LOG.error(Log.stackTraceOf(e));
            robot = null;
        }

        // All three holders start as DEFAULT so they are set even when no AppContext instance
        // exists; when one does, the lambda replaces them with entries from its cursor table,
        // looked up by label.
        CursorHolder fallback = DEFAULT;
        /* pick the application's cursors when available */
        prevTarget = nextTarget = currentTarget = fallback;
        AppContext.findInstance()
          .ifPresent(appContext -> {
              CursorTable cache = appContext.getCursorTable();
              currentTarget = cache.find(LBL[3]);
              nextTarget    = appContext.getCursorTable()
                                .find(LBL[2]);
              prevTarget    = appContext.getCursorTable()
                                .find(LBL[0]);
          });

        // The component may be null here, so the initial cursor is set only when it is present.
        if (this.component != null)
            this.component.setCursor(currentTarget.getCursor());
    }

    /*──────────────────────────────────────────────────────────────*
     *  Mouse-listener affordances
     *──────────────────────────────────────────────────────────────*/
    @Override
    public void mouseReleased(MouseEvent e) {
        // Undoes mousePressed: the glass pane is hidden, applyCursor(null) clears the cursor on
        // the panel and the glass pane so they show their parents' cursor again, and the release
        // is passed on to the spinner's parent.
        AppContext.getInstance().getFrame()
            .getGlassPane()
            .setVisible(false);

        dragging = false;
        applyCursor(null);              // restore
        slider.getParent().dispatchEvent(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Focus is requested only when the editor does not already own it; mouseDragged ignores
        // all motion unless the editor has focus, so this step is what enables dragging.
        if (AppContext.getInstance().getFrame().getFocusOwner()
                != slider.getEditor()) {
            slider.getEditor().requestFocus();    // start editing
        }

        // The glass pane stays visible for the whole drag and gets the same cursors as the panel
        // through applyCursor.
        AppContext.getInstance().getFrame().getGlassPane().setVisible(true);
        Rectangle base = getEdgeBounds();
        // lastX uses the same origin as mouseDragged's relX, so the first drag delta is the
        // distance moved since the press.
        lastX = e.getXOnScreen() - base.x;
        filter = e;

        applyCursor(currentTarget);

        AppContext.findInstance().ifPresent(context -> context.addKeyFilter(this.cursorAction));
    }

    /**
     * Returns the on-screen area the drag wraps within: the area of the
     * enclosing panel, or the bounds of the current screen.
     */
    Rectangle getEdgeBounds() {
        // When an AbstractPanel ancestor with a parent exists, the panel's screen position is
        // combined with its grandparent's size; otherwise the result is the bounds of the screen
        // device showing the component's window, for example (0, 0, 1920, 1080), or null when
        // there is no window.
        Container panel = findPanelAncestor();
        if (panel == null || panel.getParent() == null) {
            // bounds of the current screen
            Window w = SwingUtilities.getWindowAncestor(this.component);
            return (w == null)
                    ? null
                    : w.getGraphicsConfiguration()
                            .getDevice()
                            .getDefaultConfiguration()
                            .getBounds();
        }

        // Width and height come from the panel's grandparent, while the origin is the panel's own
        // on-screen location.
        Rectangle r = panel.getParent().getParent().getBounds();
        r.setLocation(panel.getLocationOnScreen());
        return r;
    }

    /*──────────────────────────────────────────────────────────────*
     *  Helpers
     *──────────────────────────────────────────────────────────────*/
    Container findPanelAncestor() {
        // Walks up from the slider's parent, or from its grandparent when getTokens() returns
        // non-null, to the first AbstractPanel; returns null when none is found.
        String[] tokens = TokenSource.getTokens();
        Container p = this.slider.getParent();
        if (tokens != null)
            p = p.getParent();
        while (p != null && !(p instanceof AbstractPanel))
            p = p.getParent();
        return p;
    }

    /*──────────────────────────────────────────────────────────────*
     *  MouseMotion callbacks
     *──────────────────────────────────────────────────────────────*/
    @Override
    public void mouseDragged(MouseEvent e) {
        String[] tokens = TokenSource.getTokens();
        // do nothing unless the editor has focus
        Component focus = AppContext.getInstance().getFrame()
                                                    .getFocusOwner();
        if (focus != slider.getEditor())
            return;

        final Rectangle bounds      = getEdgeBounds();             // wrap area
        final Rectangle controlRect = this.component.getBounds();  // “home” widget box
        controlRect.setLocation(this.component.getLocationOnScreen());
        // The 5 px padding widens the dead zone: a 100x20 component at screen (200, 300) covers
        // (195, 295) to (305, 325).
        controlRect.grow(5, 5);                                    // comfort padding

        final Point statePoint = e.getLocationOnScreen();           // absolute mouse coords
        final int   relX       = statePoint.x - bounds.x;           // cursor relative to the wrap area
        // Example: lastX 400 and relX 412 give deltaX 12, and lastX becomes 412.
        final int   deltaX     = relX - this.lastX;
        this.lastX = relX;

        // Ignore movement inside the control area unless a drag is in progress
        if (!dragging && controlRect.contains(statePoint))
            return;

        // step-size ramps with Shift / Ctrl
        stepping: {
            // The scaled delta itself is passed to setNumericValue. With deltaX 12, Shift passes
            // 120.0 and leaves the block when getTokens() returns null, no modifier passes 12, and
            // Ctrl passes 1.2.
            if (e.isShiftDown()) {
                this.slider.setNumericValue(deltaX * 10.0);
                if (tokens == null)
                    break stepping;
            }
            if (!e.isControlDown()) {
                this.slider.setNumericValue(deltaX);
                if (tokens != null)
                    this.slider.setNumericValue(deltaX / 10.0);
            } else {
                this.slider.setNumericValue(deltaX / 10.0);
            }
        }

        // --- auto-wrap & auto-edge cursor management ---
        final int rightLimit = Math.max(bounds.width - EDGE_MARGIN,
                                  (int) controlRect.getMaxX());
        // Example: a wrap area 1000 wide and a control box spanning screen X 200 to 600 give
        // rightLimit max(970, 600) = 970 and leftLimit min(30, 200) = 30.
        final int leftLimit  = Math.min(EDGE_MARGIN,
                                  (int) controlRect.getMinX());

        // Moving right past rightLimit puts the pointer at the left limit on the same Y and sets
        // lastX to match; with the numbers above, lastX 975 sends it to X 30 in the wrap area.
        if (this.lastX > rightLimit && deltaX > 0) {
            this.robot.mouseMove(bounds.x + leftLimit, e.getYOnScreen());
            this.lastX = leftLimit;
            applyCursor(currentTarget);
            if (tokens == null) {
                super.mouseDragged(e);
                return;
            }
        }
        // Mirror case: moving left past leftLimit puts the pointer at the right limit.
        if (this.lastX < leftLimit && deltaX < 0) {
            this.robot.mouseMove(bounds.x + rightLimit, e.getYOnScreen());
            this.lastX = rightLimit;
            if (tokens == null) {
                super.mouseDragged(e);
                return;
            }
        }
        // Nearing the right edge (lastX above 940 in the example) while moving right shows
        // nextTarget.
        if (this.lastX > (rightLimit - leftLimit) && deltaX > 0) {
            applyCursor(nextTarget);
            if (tokens == null) {
                super.mouseDragged(e);
                return;
            }
        }
        // Nearing the left edge (lastX below twice leftLimit, 60 in the example) while moving left
        // shows prevTarget.
        if (this.lastX < leftLimit * 2D && deltaX < 0) {
            applyCursor(prevTarget);
            if (tokens == null) {
                super.mouseDragged(e);
                return;
            }
        }
        // Any other horizontal movement restores the normal cursor; a purely vertical move, with
        // deltaX 0, keeps whichever cursor is showing.
        if (deltaX != 0)          // back to normal
            applyCursor(currentTarget);

        // MouseAdapter's own mouseDragged does nothing.
        super.mouseDragged(e);
    }

    // Sets the cursor on the enclosing panel and on the glass pane
    private void applyCursor(CursorHolder next) {
        // The panel can be null when no AbstractPanel ancestor exists, and a null holder yields a
        // null cursor, which makes each component use its parent's cursor.
        Container panel = findPanelAncestor();
        Component pane = AppContext.getInstance().getFrame()
                                                        .getGlassPane();

        Cursor cursor = (next != null) ? next.getCursor() : null;

        if (panel != null)
            panel.setCursor(cursor);
        
        if (pane != null)
            pane.setCursor(cursor);
    }

    /**
     * Four labels are read by index: 0, 2 and 3 name cursors in the cursor table, and 1 is logged
     * when Robot creation fails.
     */
    private static final String[] LBL;

    // Decodes the label table, then creates the default cursor holder
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int offset = -1;
        if (encoded.isEmpty()) {
            java.util.Arrays.fill(decoded, "");
            LBL = decoded;
            DEFAULT = new CursorHolder(null, new Point(), "");
        } else outer: while (true) {
            int seed = 50;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int mode = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int keySeed = seed;
                boolean checkDone = charCount > 1;
                while (true) {
                    if (checkDone) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    // LBL and DEFAULT are assigned here as well as in the short
                                    // branch, because static final fields must be definitely
                                    // assigned on every path that completes the initializer.
                                    LBL = decoded;
                                    DEFAULT = new CursorHolder(null, new Point(), "");
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\t';
                                    offset = -1;
                                    break;
                            }
                            seed = 15;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int position = index;
                    while (true) {
                        char original = chars[position];
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 6;
                                break;
                            case 1:
                                key = 73;
                                break;
                            case 2:
                                key = 34;
                                break;
                            case 3:
                                key = 54;
                                break;
                            case 4:
                                key = 5;
                                break;
                            case 5:
                                key = 30;
                                break;
                            default:
                                key = 33;
                                break;
                        }
                        chars[position] = (char) (original ^ (keySeed ^ key));
                        index++;
                        if (keySeed != 0) {
                            checkDone = true;
                            break;
                        }
                        position = keySeed;
                    }
                }
            }
        }
    }
}
