package unnamed;

import javax.swing.JFrame;

class FrameLauncher2  implements Runnable {

    @Override
    public void run() {
        try {

            final AbstractLookAndFeel currentTheme = LookAndFeelManager.getCurrentThemeName();
            LookAndFeelManager.applyThemeByName(currentTheme);

            final JFrame frame = new JFrame();

            final ConfigPanel configPanel = new ConfigPanel();
            frame.getContentPane().add(configPanel);
            frame.pack();
            frame.setVisible(true);

            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        } catch (final Exception e) {
            Log.LOG.debug(Log.wrapException(e));
        }
    }
}
