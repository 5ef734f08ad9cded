package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class WindowTopAction extends AbstractAction {
  private final MainFrame6 target;
  final MainFrame6 owner;

  WindowTopAction(MainFrame6 owner, String name, MainFrame6 target) {
    super(name);
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    this.target.setAlwaysOnTop(this.owner.alwaysOnTopButton.isSelected());
  }
}
