package unnamed;

import java.awt.LayoutManager;

import net.miginfocom.layout.ConstraintParser;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * The layout of a group of controls: the MigLayout layout, column and row constraints of the panel that
 * holds the group, and the name, i.e. the component constraint the group (or a child without constraint
 * of its own) is added with.
 */
public class ActionGroup {
	private String layoutConstraints;
	private String columnConstraints;
	private String rowConstraints;
	/** The component constraint; also used for the children that have no layout of their own. */
	public String defaultName;
	/** Whether the layout fills the whole container (over its layout constraints). */
	private boolean fill;

	public ActionGroup() {
		this(null, null, null);
	}

	public ActionGroup(String layoutConstraints, String columnConstraints, String rowConstraints) {
		this.layoutConstraints = layoutConstraints;
		this.columnConstraints = columnConstraints;
		this.rowConstraints = rowConstraints;
	}

	public ActionGroup(ActionGroup other) {
		this(other.layoutConstraints, other.columnConstraints, other.rowConstraints);
		this.defaultName = other.defaultName;
		this.fill = other.fill;
	}

	/** Sets whether the layout fills the whole container. */
	public ActionGroup setOption(boolean fillContainer) {
		this.fill = fillContainer;
		return this;
	}

	public ActionGroup layoutConstraints(String constraints) {
		this.layoutConstraints = constraints;
		return this;
	}

	public ActionGroup columnConstraints(String constraints) {
		this.columnConstraints = constraints;
		return this;
	}

	public ActionGroup rowConstraints(String constraints) {
		this.rowConstraints = constraints;
		return this;
	}

	/** Sets the component constraint. */
	public ActionGroup withName(String name) {
		this.defaultName = name;
		return this;
	}

	/** Sets the layout constraints. */
	public ActionGroup withCaption(String constraints) {
		return layoutConstraints(constraints);
	}

	/** Sets the column constraints. */
	public ActionGroup withPrefix(String constraints) {
		return columnConstraints(constraints);
	}

	/** Sets the row constraints. */
	public ActionGroup withSuffix(String constraints) {
		return rowConstraints(constraints);
	}

	/** Sets the layout constraints. */
	public ActionGroup withHeader(String constraints) {
		return layoutConstraints(constraints);
	}

	/** Sets the column constraints. */
	public ActionGroup withFooter(String constraints) {
		return columnConstraints(constraints);
	}

	/** Sets the layout constraints. */
	public ActionGroup setTitle(String constraints) {
		return layoutConstraints(constraints);
	}

	/** Sets the column constraints. */
	public ActionGroup setIcon(String constraints) {
		return columnConstraints(constraints);
	}

	/** Sets the row constraints. */
	public ActionGroup setTooltip(String constraints) {
		return rowConstraints(constraints);
	}

	/** Sets the component constraint. */
	public ActionGroup setKey(String name) {
		return withName(name);
	}

	/** The component constraint. */
	public String getName() {
		return defaultName;
	}

	/** A new layout manager with these constraints. */
	public LayoutManager createLayout() {
		if (!fill) {
			return new MigLayout(layoutConstraints, columnConstraints, rowConstraints);
		}
		LC lc = ConstraintParser.parseLayoutConstraint(layoutConstraints == null ? "" : layoutConstraints).fill();
		return new MigLayout(lc, ConstraintParser.parseColumnConstraints(columnConstraints == null ? "" : columnConstraints),
				ConstraintParser.parseRowConstraints(rowConstraints == null ? "" : rowConstraints));
	}

	/** Same as {@link #createLayout()}. */
	public LayoutManager build() {
		return createLayout();
	}

	/** Same as {@link #createLayout()}. */
	public LayoutManager getLayoutManager() {
		return createLayout();
	}
}
