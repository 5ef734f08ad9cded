/*
 * Swing action that flips the shared TransformControlPanel.selectedFlag each time it fires and
 * passes the new value to HandleBase.setLegacyMode.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleAction2 extends AbstractAction {
    ToggleAction2(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean enabled = !TransformControlPanel.selectedFlag;
        TransformControlPanel.selectedFlag = enabled;
        HandleBase.setLegacyMode(TransformControlPanel.selectedFlag);
    }
}
