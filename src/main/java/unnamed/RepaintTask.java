/*
 * A Runnable that calls repaint on the held SiteStructureTree each time it runs.
 */
package unnamed;

class RepaintTask implements Runnable
    {
    final SiteStructureTree tree;

    RepaintTask(SiteStructureTree tree)
        {
        this.tree = tree;
        }

    @Override
    public void run()
        {
        this.tree.repaint();
        }
    }
