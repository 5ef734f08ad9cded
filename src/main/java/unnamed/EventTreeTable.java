package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class EventTreeTable extends DraggableTreeTable
		implements LayoutPropertyListener, NodeListener, ActionListener {
	private ModelController provider = null;

	@Override
	public void setBusy(boolean busy) {
		this.active = busy;

	}

	@Override
	public boolean isBusy() {
		return this.active;
	}

	private boolean active;
	private int matchIndex = -1;

	public int getProgressColumn() {
		return this.matchIndex;
	}

	public EventTreeTable(ModelController provider, ItemTreeModel model, String[] columnNames, PropertyStore rootVal,
			boolean showRootHandles, int rootFlags, PropertyStore detailValue, PropertyStore sortValue,
			ArrayList<PropertyStore> itemValues, PropertyStore itemSnapshot) {

		super(model, rootVal, showRootHandles, rootFlags, detailValue, sortValue, itemValues, itemSnapshot);
		name: {
			String[] candidates = model.getColumnKeys();
			if (candidates == null) {
				break name;
			}
			for (int i = 0; i < candidates.length; ++i) {
				if (candidates[i].equals(lookupKeys[0])) {
					this.matchIndex = i;
				}
			}
		}
		this.provider = provider;
	}

	public void showSelectionDialog(final Document5 project, final CheckableNode node) {
		final NodeTreeTableModel model = new NodeTreeTableModel(new TreeNode(new GroupNode((Item2) null), false, false));

		TreeNode item = model.getDataRoot();
		for (int u = 0; u < project.getGroups().size(); ++u) {
			GroupNode tgn = project.getGroups().get(u);
			TreeNode tcn = new TreeNode(tgn, false, false);
			boolean selected = tgn.getEvents().contains(node);
			TreeNode sel = new TreeNode(tgn, selected, true);
			item.getChildren().add(sel);
		}
		String title = lookupKeys[6];
		JFrame parent = AppContext.getInstance() == null ? null : AppContext.getInstance().getFrame();
		BaseWindow window = new BaseWindow(parent, model, title);

		window.setCallback(() -> {
			project.updateNode(node);
		});

		JXTreeTable dtt = window.getTreeTable();
		dtt.addMouseListener(new TreeTableMouseListener(this, dtt, (ScheduleTask) node, project, window));
		window.setAlwaysOnTop(true);
		window.setVisible(true);

	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
	}

	@Override
	public void onD(LayoutPropertyHolder evt) {
		this.reloadController();
	}

	@Override
	public void onE(LayoutPropertyHolder g) {
		if (this.isBusy()) {
			return;
		}
		this.repaint();
	}

	@Override
	public void onA(LayoutPropertyHolder g) {
		this.reloadController();
	}

	@Override
	public void onB(LayoutPropertyHolder g) {
		this.reloadController();
	}

	@Override
	public void onC(LayoutPropertyHolder g) {
		this.reloadController();
	}

	@Override
	protected SceneNode createRootNode() {
		return this.provider.createSnapshot();
	}

	public void selectNodeRow(TimelineView frame, BaseTask node) {
		if (node == null || frame == null) {
			return;
		}

		for (int r = 0; r < this.getRowCount(); ++r) {
			TreePath rt = this.getPathForRow(r);
			TreeTableRowNode trtn = (TreeTableRowNode) rt.getLastPathComponent();
			TransferableNode rowNode = trtn.getNodeData();
			// Compare to our target node.
			if (rowNode.getNode() instanceof CheckableNode) {
				CheckableNode candidate = (CheckableNode) rowNode.getNode();
				if (candidate == node) {
					this.setRowSelectionInterval(r, r);
					this.expandPath(rt);
					break;
				}
			} else if (rowNode.getNode() instanceof ChartLabelNode) {
				ChartLabelNode candidate = (ChartLabelNode) rowNode.getNode();
				if (candidate == node) {
					this.setRowSelectionInterval(r, r);
					this.expandPath(rt);
					break;
				}
			}

		}

		HashMap map = frame.getTabIndexByKey();

		int index = (Integer) map.get(lookupKeys[10]);
		JTabbedPane tabs = frame.getTabbedPane();
		tabs.setSelectedIndex(index);
	}

	private final static String defaultKey;

	private final static String[] lookupKeys;

	// Decodes the lookup keys chunk by chunk; the keys are split over two
	// encoded blocks, each with its own seed.
	static {
		String[] keys = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded
				.length();
		int chunkLength = (char) '\u000f';
		int offset = -1;
		int seed = 66;
		boolean secondBlock = false;

		if (encoded.isEmpty()) java.util.Arrays.fill(keys, ""); else for (;;) {
			char[] chunk = encoded.substring(++offset, offset + chunkLength).toCharArray();
			int pos = 0;

			do {
				chunk[pos] = (char) (chunk[pos] ^ (int) (seed ^ (int) (pos % 7 != 0 ? pos % 7 != 1 ? pos % 7 != 2
						? pos % 7 != 3 ? pos % 7 != 4 ? pos % 7 != 5 ? (int) 'r' : (int) 'k' : 53 : 95 : 61 : 11
						: 117)));
				pos++;
			} while (pos < chunk.length);

			keys[count++] = new String(chunk).intern();

			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}

			if (secondBlock) {
				break;
			}

			encoded = "";
			encodedLength = encoded.length();
			chunkLength = (char) '\u0013';
			offset = -1;
			seed = 85;
			secondBlock = true;
		}

		lookupKeys = keys;

		defaultKey = lookupKeys[4];
	}

	public void moveEventForward(TimelineView frame) {

		Document5 p = frame.getProject();
		TimelinePanel dpn = frame.getDataPanel();
		TaskSelection si = (TaskSelection) dpn.getSelection();
		Calendar start = si.node.getStart();
		Calendar end = si.node.getEnd();
		Calendar minTime = si.node.getMinTime();
		si.node.getSnapshot();
		Calendar maxStart = si.node.getMaxStart();
		Calendar maxEnd = si.node.getMaxEnd();
		long snapTime = 0;
		long minOffset = 0;
		long offset1 = 0;
		long offset2 = 0;

		DateTimeDialog ddd = new DateTimeDialog(2, start.getTime());
		offset1 = ddd.getDate().getTime() - start.getTimeInMillis();
		long duration = si.node.getLength();

		offset2 = maxStart.getTimeInMillis() - start.getTimeInMillis();
		long offset3 = maxEnd.getTimeInMillis() - (start.getTimeInMillis() + duration);

		minOffset = Math.min(Math.max(offset1, minTime.getTimeInMillis() - start.getTimeInMillis()),
				Math.min(offset2, offset3));

		long actualStart = start.getTimeInMillis() + minOffset;
		long actualEnd = start.getTimeInMillis() + minOffset + duration;

		if (maxStart.getTimeInMillis() > actualStart && maxEnd.getTimeInMillis() > actualEnd
				&& minTime.getTimeInMillis() < actualStart) {

			start.setTimeInMillis(start.getTimeInMillis() + minOffset);
			end.setTimeInMillis(start.getTimeInMillis() + duration);
			si.node.setLocked(true);

			p.updateNode((CheckableNode) si.node);
			this.repaint();
			return;
		}

		JOptionPane op = new JOptionPane();
		Date d = ddd.getDate();
		String dateTime = DateTimeUtils.formatWithPattern(d, lookupKeys[5]);
		JOptionPane.showMessageDialog(this, lookupKeys[7] + dateTime + "", lookupKeys[2], JOptionPane.ERROR_MESSAGE);
		p.updateNode((CheckableNode) si.node);
		this.repaint();
	}

	public void moveEventEarlier(TimelineView frame) {
		Document5 p = frame.getProject();
		TimelinePanel dpn = frame.getDataPanel();
		TaskSelection si = (TaskSelection) dpn.getSelection();
		Calendar end = si.node.getEnd();
		Calendar start = si.node.getStart();
		Calendar minTime = si.node.getMinTime();
		si.node.getSnapshot();
		Calendar maxStart = si.node.getMaxStart();
		Calendar maxEnd = si.node.getMaxEnd();
		long snapTime = 0;
		long minOffset = 0;
		long offset1 = 0;
		long offset2 = 0;

		DateTimeDialog ddd = new DateTimeDialog(2, end.getTime());
		long duration = si.node.getLength();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ddd.getDate().getTime() - duration);

		offset1 = cal.getTimeInMillis() - start.getTimeInMillis();

		offset2 = maxStart.getTimeInMillis() - start.getTimeInMillis();
		long offset3 = maxEnd.getTimeInMillis() - (start.getTimeInMillis() + duration);

		minTime.getTimeInMillis();
		start.getTimeInMillis();
		minOffset = Math.min(Math.max(offset1, minTime.getTimeInMillis() - start.getTimeInMillis()),
				Math.min(offset2, offset3));
		long actualStart = start.getTimeInMillis() + minOffset;
		long actualEnd = start.getTimeInMillis() + minOffset + duration;

		if (maxStart.getTimeInMillis() > actualStart && maxEnd.getTimeInMillis() > actualEnd
				&& minTime.getTimeInMillis() < actualStart) {

			start.setTimeInMillis(start.getTimeInMillis() + minOffset);
			end.setTimeInMillis(start.getTimeInMillis() + duration);
			si.node.setLocked(true);

			p.updateNode((CheckableNode) si.node);
			this.repaint();
			return;
		}

		JOptionPane op = new JOptionPane();
		Date d = ddd.getDate();
		String dateTime = DateTimeUtils.formatWithPattern(d, lookupKeys[9]);
		JOptionPane.showMessageDialog(this, lookupKeys[1] + dateTime + "", lookupKeys[3], JOptionPane.ERROR_MESSAGE);
		p.updateNode((CheckableNode) si.node);
		this.repaint();

	}

	public void resetEventTimes(TimelineView frame) {
		Document5 p = frame.getProject();
		TimelinePanel dpn = frame.getDataPanel();
		TaskSelection si = (TaskSelection) dpn.getSelection();
		Calendar start = si.node.getStart();
		Calendar orig = si.node.getOriginalStart();
		start.set(orig.get(1), orig.get(2), orig.get(5), orig.get(11), orig.get(12), orig.get(13));

		Calendar end = si.node.getEnd();
		Calendar origEnd = si.node.getOriginalEnd();
		end.set(origEnd.get(1), origEnd.get(2), origEnd.get(5), origEnd.get(11), origEnd.get(12), origEnd.get(13));

		si.node.setLocked(false);

		p.updateNode((CheckableNode) si.node);
	}

	public void scrollToEvent(TimelineView frame, BaseTask node) {

		Document5 p = frame.getProject();

		TimelinePanel dpn = frame.getDataPanel();
		Calendar viewStart = dpn.getCalendar();
		Theme theme = dpn.getTheme();
		TaskSelection si = (TaskSelection) dpn.getSelection();

		if (node == null) {
			return;
		}

		int y = node.getY() - TimelinePanel.pixelsPerUnit;
		int center = frame.getHeight() / 2;
		int pos = y - center;
		frame.getMainScrollPane().getVerticalScrollBar().setValue(pos);
		viewStart.setTime(node.getStart().getTime());
		theme.unit = TimeRounder.round(FormUtils.largestUnit((long) node.getTimeSpan()));
		viewStart.setTime(dpn.shift(viewStart, theme.unit, -(theme.visibleUnits / 2)).getTime());
		int index = frame.getTabIndexByKey().get(lookupKeys[8]);
		JTabbedPane tabs = frame.getTabbedPane();
		tabs.setSelectedIndex(index);
		si.node = node;

	}

}
