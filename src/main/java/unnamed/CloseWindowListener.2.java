package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseWindowListener implements ActionListener {
    final MainFrame8 owner;

    CloseWindowListener(MainFrame8 ref) {
        owner = ref;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.setVisible(false);
    }
}
