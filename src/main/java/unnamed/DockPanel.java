/*
 * A dockable panel that shows one AbstractPanel inside a scroll pane with a light blue viewport
 * and takes its title from Messages2 under a fixed key. The constructor attaches an action source
 * with no actions, sets a border layout and sets the title. setView then wraps the view and adds
 * it.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;

public class DockPanel extends ClBuffer {
	private AbstractPanel view;
	public AbstractPanel getView() {
		return view;
	}
	
	/**
	 * Contains no actions; the hint places them on the left side of the dockable.
	 */
	private DefaultDockActionSource actionSource = new DefaultDockActionSource(
            new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT), 
            new DockAction[] 
                    {
                    }
    );

	private static final String titleKey = unmask("", 123);
	
	public DockPanel(@TypeUseAnnotation ComponentHost host, String id) {
		super(host, new Path(id));
        setActionOffers(actionSource);
		setLayout(new BorderLayout());
		initContent();
	}
	
	/** The panel starts with its title and no view. */
	private void initContent() {
		setTitleText(Messages2.text(titleKey));
	}

	public void setView(AbstractPanel view) {
		// The field is set before wrapping, so getContentComponent returns the latest view.
		this.view = view;
		JScrollPane sp = new JScrollPane(this.view);
		sp.getViewport().setOpaque(true);
		sp.getViewport().setBackground(new Color(150, 150, 250));
		add(sp);
		setTitleText(Messages2.text(titleKey));
	}

	@Override
	protected java.nio.file.@TypeUseMarker Path getStoragePath() {
		// No storage path is provided for this panel.
		return null;
	}

	@Override
	public Component getContentComponent() {
		return getView();
	}

	/**
	 * Same position-mod-7 XOR scheme as in the other classes, with its own salts.
	 */
	private static String unmask(String masked, int key) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int salt;
			switch (i % 7) {
				case 0:
					salt = 121;
					break;
				case 1:
					salt = 115;
					break;
				case 2:
					salt = 77;
					break;
				case 3:
					salt = 1;
					break;
				case 4:
					salt = 39;
					break;
				case 5:
					salt = 66;
					break;
				default:
					salt = 90;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ salt));
		}
		return new String(chars).intern();
	}
}
