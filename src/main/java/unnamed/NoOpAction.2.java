package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction extends AbstractAction {
  final MainFrame6 owner;

  NoOpAction(MainFrame6 owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent aE) {
    // Do nothing
  }
}
