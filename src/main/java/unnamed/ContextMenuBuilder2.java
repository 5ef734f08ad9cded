/*
 * Builds context-menu entries that control how a 3D document's elements are filtered.
 * buildContextMenu collects a submenu with a union/intersection check item, an optional entry that
 * locates the element picked under the cursor, a cloud-region entry for fly/walk views and a reset
 * entry, then adds it to the parent list followed by a separator. populateMenu adds
 * isolate/exclude toggles for a single item, plus an operator switch when that item already has an
 * isolation filter, and reports whether it added anything. The actions run later, when chosen, and
 * change the shared FilterGroup from AppState; their labels come from the messages table filled in
 * at class load.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import app.image.FilterType;

import filter.FilterGroup;
import filter.IsolationFilter;
import filter.IsolationMode;

import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Vector3Double;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ContextMenuBuilder2 {

	/**
	 * Returns without touching parent when the document has no model, no bounds or an invalid
	 * bounding box.
	 */
	public static void buildContextMenu(@TypeUseAnnotation Document3 doc, Viewport2 view, Point xy, List<MenuEntry> parent, JFrame parentFrame) {
		if (doc.getModel() == null) {
			return;
		}
		Bounds2 bnd = doc.getBounds();
		if (bnd == null) {
			return;
		}
		BoundingBox2 docBox = bnd.getBox(true);
		if (!BoundingBox2.isValid(docBox)) {
			return;
		}

		final List<MenuEntry> submenu = new ArrayList<>();
		addUnionItem(submenu);

		// When no point is given, the viewport's current mouse position is used; if that is also
		// null, nothing is picked.
		Point p = xy;
		if (p == null) {
			p = view.getMousePosition();
		}
		PickState pk = p == null ? null : view.pick(p.x, p.y, FilterType.STANDARD, true, false, 0, true);
		MutablePoint3d item = null;
		if (pk != null) {
			item = pk.getElement();
		}
		if (item != null) {
			// item is reassigned here, so the lambda captures the copy f instead.
			item = PathKey.resolve(item, doc);
			MutablePoint3d f = item;
			double minDist = 0.2;
			// Runs when the entry is chosen: the info dialog appears only when a frame exists and
			// locate finds nothing or finds an item with no child.
			Runnable task = () -> {
				WrappedItem it = AppState.locate(doc, docBox, f, minDist);
				if ((parentFrame != null) && (it == null || !it.hasChild())) {
					JOptionPane.showMessageDialog(parentFrame, messages[11], messages[21], JOptionPane.INFORMATION_MESSAGE);
				}
			};
			MenuEntry docItem = new LabeledItem(new Messages(messages[0]), messages[4], task);
			submenu.add(docItem);
		}

		submenu.add(new SeparatorItem());

		if (view instanceof FlyWalkView3D) {
			FlyWalkView3D g3d = (FlyWalkView3D) view;
			// The cloud entry is offered only for fly/walk views and uses the current path key.
			addCloudItem(g3d, submenu, AppContext3.current().getPathKey());
		}

		submenu.add(new SeparatorItem());

		addResetItem(submenu);

		if (CollectionUtil.isEmpty(submenu)) {
			return;
		}

		SubMenuItem menu = MenuUtils.createWithText(new Messages(messages[7]), messages[4]);
		menu.addChildren(submenu);
		parent.add(menu);
		parent.add(new SeparatorItem());
	}

	/**
	 * Returns false without adding anything when the leaf is not user-selectable, the feature is
	 * off, or the leaf already has a filter that is not an IsolationFilter.
	 */
	public static boolean populateMenu(@TypeUseAnnotation Item2 leaf, List<MenuEntry> parent) {
		Item2 item = leaf;
		if (!leaf.isSelectableByUser() || !AppContext3.current().isFeatureOn(true)) {
			return false;
		}

		final FilterGroup fg = AppState.getFilters();
		FilterNode filter = fg.find(item);
		boolean modeFilter = filter instanceof IsolationFilter;
		if (!modeFilter && filter != null) {
			return false;
		}
		IsolationFilter iso = null;
		if (modeFilter) {
			iso = (IsolationFilter) filter;
		}

		List<MenuEntry> managed = new ArrayList<>();
		addIsolateItem(item, managed, fg, iso);
		addExcludeItem(item, managed, fg, iso);
		// The operator switch is offered only when the item already has an isolation filter.
		if (modeFilter) {
			addToggleItem(managed, fg);
		}

		if (managed.isEmpty()) {
			return false;
		}

		// Every entry is enabled before being added to parent.
		for (MenuEntry entry : managed) {
			entry.setEnabled(true);
		}
		MenuUtils.addIterable(parent, managed);
		return true;
	}

	/**
	 * A wrapped item already in EXCLUDE mode gets no isolate entry.
	 */
	private static void addIsolateItem(Item2 item, List<MenuEntry> leafs, FilterGroup filters, IsolationFilter isolation) {
		if (item instanceof WrappedItem && ((WrappedItem) item).getMode() == IsolationMode.EXCLUDE) {
			return;
		}

		IsolationMode currentMode = isolation != null ? isolation.getIsolation() : IsolationMode.NONE;
		// Choosing the entry again undoes it: ISOLATE becomes NONE, while NONE or EXCLUDE becomes
		// ISOLATE.
		IsolationMode newMode = currentMode == IsolationMode.ISOLATE ? IsolationMode.NONE : IsolationMode.ISOLATE;
		Messages2.lookup(messages[9]);
		Messages title = new Messages(currentMode == IsolationMode.ISOLATE ? messages[8] : messages[16]);
		String desc = currentMode == IsolationMode.ISOLATE ? messages[10] : messages[19];
		Runnable action = () -> {
			AppState.applyMode(item, newMode);
		};
		MenuEntry actions = new LabeledItem(title, desc, action);
		leafs.add(actions);
	}

	private static void addExcludeItem(Item2 item, List<MenuEntry> leafs, FilterGroup filters, IsolationFilter isolation) {
		// A wrapped item already in ISOLATE mode gets no exclude entry.
		if (item instanceof WrappedItem && ((WrappedItem) item).getMode() == IsolationMode.ISOLATE) {
			return;
		}

		IsolationMode currentMode = isolation != null ? isolation.getIsolation() : IsolationMode.NONE;
		// EXCLUDE becomes NONE; NONE or ISOLATE becomes EXCLUDE.
		IsolationMode newMode = currentMode == IsolationMode.EXCLUDE ? IsolationMode.NONE : IsolationMode.EXCLUDE;
		Messages title = new Messages(currentMode == IsolationMode.EXCLUDE ? messages[17] : messages[18]);
		String desc = currentMode == IsolationMode.EXCLUDE ? messages[1] : messages[20];
		Runnable action = () -> {
			AppState.applyMode(item, newMode);
		};
		MenuEntry line = new LabeledItem(title, desc, action);
		leafs.add(line);
	}

	private static void addUnionItem(List<MenuEntry> leafs) {
		final FilterGroup fg = AppState.getFilters();
		// Checked sets UNION and unchecked sets INTERSECTION; the getter reads the operator back,
		// so the check mark follows the group's current state.
		Consumer<Boolean> voidOperation = (active) -> fg.setOperator(Boolean.TRUE.equals(active) ? SetMode.UNION : SetMode.INTERSECTION);
		Supplier<Boolean> getter = () -> fg.getOperator() == SetMode.UNION;
		String ttip1 = Messages.lookup(messages[14]) + SetMode.UNION + Messages2.lookup(messages[2]) +
				SetMode.INTERSECTION;
		String ttip2 = Messages.lookup(messages[3]) + SetMode.INTERSECTION + Messages2.lookup(messages[5]) +
				SetMode.UNION;
		CheckItem item = CheckItem.create(new TextItem(ttip1), new TextItem(ttip2), voidOperation, getter);
		leafs.add(item.setRenderer(Choice.NONE));
	}

	private static void addCloudItem(FlyWalkView3D v, List<MenuEntry> leafs, final PathKey key) {
		LabeledItem item = createCloudItem(v, key);
		leafs.add(item);
	}

	private static void addResetItem(List<MenuEntry> leafs) {
		Messages title = new Messages(messages[22]);
		Runnable action = () -> AppState.getFilters().reset();
		String memo = messages[15];
		MenuEntry actions = new LabeledItem(title, false, memo, action);
		leafs.add(actions);
	}

	private static LabeledItem createCloudItem(FlyWalkView3D view, PathKey key) {
		if (!Feature.CloudSegmentation.isAvailable())
			return null;

		final FilterGroup fg = AppState.getFilters();
		// Casts a ray from the view, moves 10.0 along it from the hit point to get the region's
		// center, then reverses the direction before adding the region filter under the key. On
		// any exception the error is logged and no filter is added.
		Runnable action = () -> {
			try {
				Ray3d dir = new Ray3d();
				MutablePoint3d point = new MutablePoint3d();
				view.getRayCaster().castRay(dir, point, null, key);
				Point3 sphereCenter = Geometry2.offsetPoint(point, dir, 10.0);
				dir.negate();
				SolidRegionFilter sf = new SolidRegionFilter(sphereCenter, dir);
				fg.addItem(sf, key);
			} catch (Exception ex) {
				Log.LOG.error(Log.describe(ex));
				Log.LOG.error(messages[12]);
			}
		};
		return new LabeledItem(new Messages(messages[13]), messages[4], action);
	}

	private static void addToggleItem(List<MenuEntry> leafs, FilterGroup fg) {
		SetMode op = fg.getOperator();
		// INTERSECTION becomes UNION and any other operator becomes INTERSECTION; the title is
		// built now, so it shows the operator current when the menu was built.
		final SetMode newOp = (op == SetMode.INTERSECTION) ? SetMode.UNION : SetMode.INTERSECTION;
		String title = op + Messages2.lookup(messages[6]) + newOp;
		Runnable action = () -> fg.setOperator(newOp);
		MenuEntry toggleItem = new LabeledItem(new Messages(title), "", action);
		leafs.add(toggleItem);
	}

	private static final String[] messages;

	// Decodes the string table in two passes, each with its own key
	static {
		String[] strings = new String[23];
		int size = 0;
		String mod = "";
		int guard = mod.length();
		char pivot = '\r';
		int i = -1;
		int key = 93;
		boolean secondPass = false;
		if (mod.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
			// ++i is evaluated before i + pivot, so the segment starts at the incremented index
			// and is pivot characters long.
			String raw = mod.substring(++i, i + pivot);
			char[] chars = raw.toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 60;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 95;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 110;
						break;
				}
				// The mask repeats every 7 characters and is XORed with the pass key before being
				// applied to each character.
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);
			strings[size++] = new String(chars).intern();
			// After skipping the segment, the character at the new index gives the length of the
			// next segment.
			if ((i += pivot) < guard) {
				pivot = mod.charAt(i);
				continue;
			}
			if (secondPass) {
				break;
			}
			// The second pass restarts with its own source, start length and key; the loop ends
			// after that pass runs out.
			secondPass = true;
			mod = "";
			guard = mod.length();
			pivot = '!';
			i = -1;
			key = 84;
		}
		messages = strings;
	}
}
