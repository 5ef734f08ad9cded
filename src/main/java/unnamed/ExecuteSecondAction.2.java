package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecuteSecondAction extends AbstractAction {
  final ModeToolBar owner;

  ExecuteSecondAction(ModeToolBar owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent aE) {
    this.owner.model.executeSecond();
  }
}
