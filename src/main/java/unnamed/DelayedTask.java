/*
 * Runnable wrapper with a nanosecond deadline and a slack that lets it count as due early.
 */
package unnamed;

class DelayedTask implements Runnable {
    final Runnable task;
    long deadline;
    long slack = 0l;

    @Override
    public void run() {
        task.run();
    }

    public boolean isRecurring() {
        return false;
    }


    public void reschedule(long delay, long offset) {
        this.deadline =System.nanoTime()+delay;
        this.slack =offset;
    }

    public boolean isDue(long now) {
        // Due once now passes deadline minus slack: deadline 1000 and slack 200 make it due from
        // 801 on. Subtracting first keeps the test correct when System.nanoTime wraps around.
        return now - deadline> -slack;
    }

    DelayedTask(Runnable task, long first, long offset) {
        this.task=task            ;this.slack =offset;
        this.deadline =System.nanoTime()+first;
    }


}
