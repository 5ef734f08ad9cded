package unnamed;

/**
 * A window of a record search that edits the constraints of a pose: a row for each of the
 * origin, rotation, scale, offset, tilt and pan that is included.
 */
class EditDialog2 extends EntryFrame {

	private static final long serialVersionUID = 1L;

	final RecordSearchFrame owner;
	private final boolean[] included;

	EditDialog2(RecordSearchFrame owner, String title, MainFrame6 context, CameraKey group, boolean origin,
			boolean rotation, boolean scale, boolean offset, boolean tilt, boolean pan) {
		super(title, context, group);
		this.owner = owner;
		this.included = new boolean[] { origin, rotation, scale, offset, tilt, pan };
	}

	@Override
	protected void buildDateRow() {
		int line = 0;
		for (boolean include : included) {
			if (include) {
				FormUtils.addCheckRow(filterPanel, "", line++);
			}
		}
	}
}
