package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecuteFirstAction extends AbstractAction {
  final ModeToolBar owner;

  ExecuteFirstAction(ModeToolBar owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent aE) {
    this.owner.model.executeFirst();
  }
}
