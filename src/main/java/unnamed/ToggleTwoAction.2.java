package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleTwoAction extends AbstractAction {
  final ModeToolBar owner;

  ToggleTwoAction(ModeToolBar owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent aE) {
    this.owner.model.setToggleTwo(!this.owner.model.isToggleTwo());
  }
}
