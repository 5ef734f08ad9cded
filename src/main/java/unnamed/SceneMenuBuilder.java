package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The menu builder of a session ({@link AppContext#getMenuBuilder()}): the context menu of a click in
 * a 3D view holds the entries of the selected item (isolate, exclude) and those of the scene's
 * document at the point clicked ({@link ContextMenuBuilder2}).
 */
public class SceneMenuBuilder extends MenuBuilder {

	public SceneMenuBuilder(AppContext context) {
		super(context);
	}

	/** The views have no menu of their own beside the context menu. */
	@Override
	public List<MenuEntry> buildMenu(ClickContext context) {
		return new ArrayList<>();
	}

	/** The views have no toolbar entries beside the context menu. */
	@Override
	public List<MenuEntry> buildToolbar(ClickContext context) {
		return new ArrayList<>();
	}

	@Override
	public List<MenuEntry> buildPopup(ClickContext context) {
		return buildContextMenu(context);
	}

	@Override
	public List<MenuEntry> buildContextMenu(ClickContext context) {
		List<MenuEntry> entries = new ArrayList<>();
		Item2 item = SelectionManager.getInstance().getSelectedItem();
		if (item != null) {
			ContextMenuBuilder2.populateMenu(item, entries);
		}
		Document3 document = SelectionManager.getCurrentContext();
		Viewport2 view = viewOf(context);
		if (document != null && view != null) {
			ContextMenuBuilder2.buildContextMenu(document, view, context.point(), entries, getContext().getFrame());
		}
		return entries;
	}

	/** The view clicked: the menu's provider, or the view that holds the component clicked. */
	private static Viewport2 viewOf(ClickContext context) {
		if (context.provider() instanceof Viewport2 view) {
			return view;
		}
		Component component = context.component();
		if (component instanceof Viewport2 view) {
			return view;
		}
		return component == null ? null : (Viewport2) SwingUtilities.getAncestorOfClass(Viewport2.class, component);
	}
}
