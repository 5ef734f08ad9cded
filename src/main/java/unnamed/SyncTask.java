/*
 * Runnable that asks its owning manager to flush pending events when run.
 */
package unnamed;

class SyncTask implements Runnable {
    final ModelViewManager  owner;
     SyncTask(ModelViewManager owner) {
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.flushPendingEvents();
    }
}
