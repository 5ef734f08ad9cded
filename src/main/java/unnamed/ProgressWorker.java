/*
 * Background task that stitches every attachment of each item in the campaign data source and
 * reports to a workspace log. doInBackground runs off the event thread. It opens a log and
 * iterates items through forEachItem, counting failures in an atomic counter. Progress is a
 * percentage of dataSource.getCount(); a summary is written and the log closed at the end.
 */
package unnamed;

import java.util.Arrays;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

import filter.Workspace;
import app.stitch.ImageStitcher;

class ProgressWorker extends SwingWorker<Boolean, Boolean>
{
    private final CampaignItem dataSource;
    final Flags session;

    ProgressWorker(Flags session, CampaignItem dataSource)
    {
        this.session = session;
        this.dataSource = dataSource;
    }

    @Override
    protected Boolean doInBackground()
    {
        Workspace anchor = Workspace.session();
        Log2 log = anchor.createLog(Messages.format(stringTable[1], new Object[0]));
        int[] codes = Flags.getCodes();
        log.append(Messages.format(stringTable[0], new Object[0]));

        final int limit = dataSource.getCount();
        // Atomics because the lambda cannot assign captured locals; at counts processed
        // attachments across all items.
        final AtomicInteger at = new AtomicInteger(0);
        final AtomicInteger failed = new AtomicInteger(0);
        dataSource.forEachItem(c -> {
            int[] itemCodes = Flags.getCodes();
            Iterator<Attribute> attachmentIt = c.getItems().iterator();

            // with codes present the first element is taken without asking hasNext()
            boolean skipCheck = itemCodes != null;
            while (skipCheck || attachmentIt.hasNext())
            {
                skipCheck = false;
                if (!ImageStitcher.stitchWithProgress(attachmentIt.next(), log))
                {
                    failed.incrementAndGet();
                }
                // The pre-increment count is used: the third attachment with limit 4 reports 100 *
                // 2 / 4 = 50.0.
                log.setProgress(100.0f * at.getAndIncrement() / limit);
            }
            return true;
        });

        // With failures, the count plus a fixed message is logged, then the closing message only
        // if codes were present at the start; with no failures, only the closing message is
        // logged.
        if (failed.get() > 0)
        {
            log.addMessage(failed.get() + stringTable[3]);
            if (codes != null)
            {
                log.addMessage(stringTable[2]);
            }
        }
        else
        {
            log.addMessage(stringTable[2]);
        }
        log.close();
        boolean OK = true;
        // When Settings4.current() is null the codes are replaced by a two-element array of zeros;
        // the result is true in every case.
        if (Settings4.current() == null)
        {
            Flags.setCodes(new int[2]);
        }
        return OK;
    }

    private static final String[] stringTable;

    static
    {
        // Fills the four entries from two literals decoded in turn; each segment is
        // length-prefixed and XOR-ed with its part's shift and a seven-position cycling key.
        String[] strings = new String[4];
        int j = 0;
        String literals = "";
        int length = literals.length();
        char nextChar = (char) 33;
        int shift = 56;
        boolean secondPart = false;
        int i = -1;
        if (literals.isEmpty()) Arrays.fill(strings, ""); else while (true)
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
                    n = 51;
                    break;
                case 1:
                    n = 18;
                    break;
                case 2:
                    n = 37;
                    break;
                case 3:
                    n = 10;
                    break;
                case 4:
                    n = 91;
                    break;
                case 5:
                    n = 35;
                    break;
                default:
                    n = 124;
                    break;
                }
                decodedBuf[inc] = (char) (decodedBuf[inc] ^ (shift ^ n));
                inc++;
            }
            while (inc < decodedBuf.length);
            strings[j++] = new String(decodedBuf).intern();
            if ((i = i + nextChar) < length)
            {
                nextChar = literals.charAt(i);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            // the remaining entries come from a second literal with its own shift
            literals = "";
            length = literals.length();
            nextChar = (char) 23;
            i = -1;
            shift = 67;
            secondPart = true;
        }
        stringTable = strings;
    }
}
