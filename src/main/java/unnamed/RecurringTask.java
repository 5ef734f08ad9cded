/*
 * Delayed task that reports itself as recurring and is first due one period after creation, with
 * no slack.
 */
package unnamed;

 class RecurringTask extends DelayedTask {
    public RecurringTask(Runnable task, long period) {
        super(task,period,0l);

    }

    @Override
    public boolean isRecurring() {
        return true;
    }

}
