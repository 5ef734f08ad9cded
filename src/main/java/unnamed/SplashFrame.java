/*
 * Undecorated window that is shown as soon as it is constructed, centered on screen, and holds the
 * owner that created it.
 */
package unnamed;

import java.awt.Image;

import javax.swing.JFrame;

class SplashFrame
  extends JFrame
{
  final AppContext2 owner;
  
  SplashFrame(AppContext2 owner, String title, Image icon) {
    super(title);
    this.owner = owner;
    setUndecorated(true);
    setVisible(true);
    setLocationRelativeTo(null);
    setIconImage(icon);
  }
}
