package unnamed;

import java.util.HashMap;

class TimelineLauncher implements Runnable {

    @Override
    public void run() {
        try {
            TimerDialog td = new TimerDialog(null, "", new HashMap<>(), new HashMap<>());
            td.setVisible(true);
        } catch (Exception e) {
            AppLogger.LOG.debug(AppLogger.describe(e));
        }
    }
}
