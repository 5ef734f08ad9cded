/*
 * Builds a timer and shows its control dialog, logging any failure at debug level.
 */
package unnamed;

import java.util.HashMap;

class TimelineLauncher implements Runnable {

    @Override
    public void run() {
        try {
            // Constructing the timer starts its tick every 1000 ms; both maps start empty.
            TimerDialog td = new Timeline(1000, new HashMap<>(), new HashMap<>()).getWindow();
            td.setVisible(true);
        } catch (Exception e) {
            AppLogger.LOG.debug(AppLogger.describe(e));
        }
    }
}
