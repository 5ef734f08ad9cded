package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

/**
 * Focus of a window: the main frame takes its navigation keys only while focused; the recording
 * dialog lists the views again when it gets the focus, as views may have opened or closed.
 */
class WindowFocusHandler implements WindowFocusListener {
    private final RecordingDialog dialog;
    private final MainFrame3 frame;

    WindowFocusHandler(RecordingDialog dialog) {
        this.dialog = dialog;
        this.frame = null;
    }

    WindowFocusHandler(MainFrame3 frame) {
        this.dialog = null;
        this.frame = frame;
    }

    @Override
    public void windowGainedFocus(WindowEvent event) {
        if (frame != null) {
            frame.keyFilterEnabled = true;
        }
        if (dialog != null) {
            Object selected = dialog.profileCombo.getSelectedItem();
            Map<String, Viewport2> profiles = dialog.profilesByName;
            profiles.clear();
            for (Viewport2 viewport : AppContext2.getInstance().getViewports()) {
                profiles.put(viewport.getName(), viewport);
            }
            dialog.profileCombo.setModel(new DefaultComboBoxModel<>(profiles.keySet().toArray(new String[0])));
            if (selected != null && profiles.containsKey(selected)) {
                dialog.profileCombo.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void windowLostFocus(WindowEvent event) {
        if (frame != null) {
            frame.keyFilterEnabled = false;
        }
    }
}
