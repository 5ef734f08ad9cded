package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleOneAction extends AbstractAction {
  final ModeToolBar owner;

  ToggleOneAction(ModeToolBar owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent aE) {
    this.owner.model.setToggleOne(!this.owner.model.isToggleOne());
    this.owner.model.refresh();
  }
}
