package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleThreeAction extends AbstractAction {
  final ModeToolBar owner;

  ToggleThreeAction(ModeToolBar owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent aE) {
    this.owner.model.setToggleThree(!this.owner.model.isToggleThree());
    this.owner.model.setPending(false);
  }
}
