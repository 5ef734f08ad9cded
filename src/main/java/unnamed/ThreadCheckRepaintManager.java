/*
 * Repaint manager that prints a stack trace when a Swing repaint is requested off the event
 * dispatch thread. Once it is the current manager, every addDirtyRegion call passes through
 * reportOffEdtRepaint before the normal bookkeeping. Painting itself is unchanged; only the report
 * is added.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class ThreadCheckRepaintManager extends RepaintManager
{
    // when set, components are checked even if they are not showing
    private boolean strictMode = true;

    public boolean getStrictMode()
    {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode)
    {
        this.strictMode = strictMode;
    }

    @Override
    public synchronized void addInvalidComponent(JComponent component)
    {
        super.addInvalidComponent(component);
    }

    @Override
    public void addDirtyRegion(JComponent component, int x, int y, int w, int h)
    {
        // Checked before delegating, so the trace is taken at the point of the off-thread call.
        reportOffEdtRepaint(component);
        super.addDirtyRegion(component, x, y, w, h);
    }

    // prints a stack trace for repaint requests made outside the event dispatch thread
    private void reportOffEdtRepaint(JComponent comp)
    {
        Settings4[] settings = FileUtil.loadSettings();
        // Only off-thread calls are examined; with strictMode off, components not currently
        // showing are skipped.
        if (!SwingUtilities.isEventDispatchThread() && (strictMode || comp.isShowing()))
        {
            // Never thrown; it only captures the current call stack.
            Exception ex = new Exception();
            boolean found = false;
            boolean hidden = false;
            StackTraceElement[] stackTrace = ex.getStackTrace();
            int index = 0;
            boolean skipCheck = settings != null;
            // Walks outward from the innermost frame: found marks a frame whose method name equals
            // one table entry, and hidden marks a later, outer frame whose class name starts with
            // the other entry.
            while (skipCheck || index < stackTrace.length)
            {
                skipCheck = false;
                StackTraceElement ste = stackTrace[index++];
                if (found && ste.getClassName().startsWith(stringTable[0]))
                {
                    hidden = true;
                }
                if (stringTable[1].equals(ste.getMethodName()))
                {
                    found = true;
                }
            }
            
            // Printed unless a matching method was found and no matching outer class followed it,
            // so an off-thread repaint with no matching method is always reported.
            if (!found || hidden)
            {
                ex.printStackTrace();
            }
        }
    }

    private static final String[] stringTable;

    static
    {
        // Fills both entries from the literal as length-prefixed segments, each XOR-ed with shift
        // and a seven-position cycling key.
        String[] strings = new String[2];
        int j = 0;
        String literals = "";
        int length = literals.length();
        char nextChar = (char) 12;
        int shift = 38;
        int i = -1;
        if (literals.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true)
        {
            i++;
            char[] decodedBuf = literals.substring(i, i + nextChar).toCharArray();
            int inc = 0;
            do
            {
                int n;
                switch (inc % 7)
                {
                case 0:
                    n = 84;
                    break;
                case 1:
                    n = 84;
                    break;
                case 2:
                    n = 126;
                    break;
                case 3:
                    n = 117;
                    break;
                case 4:
                    n = 88;
                    break;
                case 5:
                    n = 91;
                    break;
                default:
                    n = 79;
                    break;
                }
                decodedBuf[inc] = (char) (decodedBuf[inc] ^ (shift ^ n));
                inc++;
            }
            while (inc < decodedBuf.length);
            strings[j++] = new String(decodedBuf).intern();
            if ((i = i + nextChar) >= length)
            {
                break;
            }
            nextChar = literals.charAt(i);
        }
        stringTable = strings;
    }
}
