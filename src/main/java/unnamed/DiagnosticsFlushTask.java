/*
 * Runnable that calls Diagnostics.flush when run, so the flush can be scheduled on a thread or
 * executor.
 */
package unnamed;

class DiagnosticsFlushTask implements Runnable {
    @Override
    public void run() {
        Diagnostics.flush();
    }
}
