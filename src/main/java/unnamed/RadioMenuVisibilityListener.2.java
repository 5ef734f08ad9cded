package unnamed;

import java.awt.event.ComponentAdapter;

import javax.swing.JRadioButtonMenuItem;

// Component-level listener that refreshes a radio-menu’s state on show/hide
class RadioMenuVisibilityListener extends ComponentAdapter {
    final SettingsDialog3 owner;

    private final Runnable showAction;
    private final Runnable refreshAction;
    private final JRadioButtonMenuItem firstItem;
    private final JRadioButtonMenuItem secondItem;
    private final CachedBooleanHolder state;

    RadioMenuVisibilityListener(
            SettingsDialog3 owner,
            Runnable showAction,
            Runnable refreshAction,
            JRadioButtonMenuItem firstItem,
            JRadioButtonMenuItem secondItem,
            CachedBooleanHolder state
    ) {
        this.owner = owner;
        this.showAction = showAction;
        this.refreshAction = refreshAction;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.state = state;
    }

    @Override
    public void componentShown(final java.awt.event.ComponentEvent e) {
        super.componentShown(e);
        showAction.run();
        refreshAction.run();
    }

    @Override
    public void componentHidden(final java.awt.event.ComponentEvent e) {
        this.firstItem.setSelected(false);
        this.secondItem.setSelected(false);
        state.cached = null;
        super.componentHidden(e);
    }
}
