/*
 * Runs as a background progress task that builds each BuildResult in a list into one target
 * Document3 and then announces the outcome. doInBackground walks the items in order, updates the
 * shared progress panel, skips items with no source item, and otherwise calls prepare, then build,
 * then attach on success. The modified flag set there is read later by afterDone, which hides
 * progress, posts a ready event and fires a structure change only when something was attached in
 * non-strict mode. Any exception ends the loop early and is only logged.
 */
package unnamed;

import java.util.Arrays;

import java.util.Iterator;
import java.util.List;

class BatchUpdateWorker extends ProgressTask
{

  final Document3 target;
  private final List items;
  private final double threshold;
  private final boolean strict;
  /**
   * Written by doInBackground and read by afterDone, so afterDone must run after the background
   * pass completes.
   */
  private boolean modified;

  BatchUpdateWorker(final Document3 target, final List items,
      final double positionThreshold, final boolean strict)
  {
    this.target = target;
    this.items = items;
    this.threshold = positionThreshold;
    this.strict = strict;
  }

  @Override
  public Integer doInBackground()
  {
    super.doInBackground();

    try
    {
      // Starts at -1 and is incremented before use, so the first item gets index 0.
      int ix = -1;
      final int total = items.size();
      this.modified = false;

      for (final Iterator it = items.iterator(); it.hasNext(); )
      {
        final BuildResult ci = (BuildResult)it.next();
        ix++;
        final Item3 source = ci.getItem();

        Log.LOG.info(messages[0], ci.getName());

        final AppContext context = AppContext.getInstance();
        if (context != null)
        {
          final ProgressPanel pp = context.getProgressPanel();
          if (pp != null)
          {
            pp.setIndeterminate(false);
            ProgressPanel.startTask(pp, new Messages(messages[2]).toString(), 0.0);
            // Integer percentage of items already started, capped at 100; for example ix 3 of
            // total 8 gives 300 / 8 = 37, and the loop body only runs when total is at least 1.
            pp.setProgressValue(Math.min(100 * ix / total, 100));
          }
        }

        // An item without a source is logged and skipped without stopping the loop.
        if (source == null)
        {
          Log.LOG.error(messages[3], ci.getName());
        }
        else
        {
          // prepare always runs before build for the same item and source.
          target.prepare(ci, source);

          if (target.build(ci, source, this, this.threshold, this.strict))
          {
            // A mismatch between the source's build result and this item is only logged; the item
            // is still attached and counted as a modification.
            if (source.getBuildResult() != ci)
            {
              Log.LOG.error(messages[4], ci.getName());
            }
            target.attach(ci, source);
            modified = true;
          }
        }
      }
    }
    catch (final Exception ex)
    {
      // One failure abandons the remaining items; items attached before it stay attached and
      // modified keeps its value.
      Log.LOG.error(messages[1], Log.describe(ex));
    }

    return null;
  }

  @Override
  public void afterDone()
  {
    final AppContext context = AppContext.getInstance();
    if (context != null)
    {
      final ProgressPanel pp = context.getProgressPanel();
      ProgressPanel.hideProgress(pp);

      // Posted whether or not anything was modified, as long as an application context exists.
      context.postEvent(ChangeType2.LOAD_TRANSIENT_DATA_READY, target);
    }

    // In strict mode no structure-change event is fired even when items were attached.
    if (modified && !strict)
    {
      this.target.getChangeSupport().fireChange(ChangeType.STRUCTURE_MODIFIED, null, false, null);
    }

    Log.LOG.info(messages[5]);
  }

  /**
   * Built once at class load; entries 0 to 5 are the log texts used by doInBackground and
   * afterDone.
   */
  private static final String[] messages = decodeMessages();

  // Decodes two packed segments, each with its own XOR key.
  private static String[] decodeMessages()
  {
    final String[] messages = new String[6];
    int i = 0;

    String data = "";
    int length = data.length();
    char segmentLength = '\u001f';
    int key = 59;
    boolean second = false;
    int base = -1;
    if (data.isEmpty()) { Arrays.fill(messages, ""); return messages; }
    while (true)
    {
      base++;
      final char[] chars = data.substring(base, base + segmentLength).toCharArray();
      int j = 0;
      do
      {
        final int mask;
        switch (j % 7)
        {
          case 0:
            mask = 79;
            break;
          case 1:
            mask = 72;
            break;
          case 2:
            mask = 107;
            break;
          case 3:
            mask = 96;
            break;
          case 4:
            mask = 18;
            break;
          case 5:
            mask = 94;
            break;
          default:
            mask = 120;
            break;
        }
        chars[j] ^= (char)(key ^ mask);
        j++;
      }
      while (j < chars.length);

      messages[i++] = new String(chars).intern();
      if ((base += segmentLength) < length)
      {
        segmentLength = data.charAt(base);
        continue;
      }
      if (second)
      {
        break;
      }
      data = "";
      length = data.length();
      segmentLength = '8';
      key = 96;
      second = true;
      base = -1;
    }

    return messages;
  }
}
