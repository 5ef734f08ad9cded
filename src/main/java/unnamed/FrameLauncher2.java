/*
 * Runs as a task that applies the current theme, then builds a frame holding a new ConfigPanel,
 * sizes it to fit and shows it. Any exception is logged at debug level.
 */
package unnamed;

import javax.swing.JFrame;

/**
 * Launches a frame containing a ConfigPanel component.
 */
class FrameLauncher2 implements Runnable {

   @Override
   public void run() {
      try {
         LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
         JFrame mainFrame = new JFrame();

         ConfigPanel configPanel = new ConfigPanel();
         mainFrame.getContentPane().add(configPanel);
         mainFrame.pack();
         mainFrame.setVisible(true);
         // Closing this frame ends the whole application.
         mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      } catch (Exception exception) {
         Log.LOG.debug(Log.wrapException(exception));
      }
   }

}
