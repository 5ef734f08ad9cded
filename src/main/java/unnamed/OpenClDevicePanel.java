/*
 * Builds a Swing panel for choosing the OpenCL device held by the shared ClContext, and for
 * opening settings dialogs for several demo modes. The constructor takes the Workspace, ClContext
 * and AppContext singletons, then buildDeviceList fills the devices field, which buildButtons
 * reads afterwards, so that order matters. Picking a combo entry passes the matching CLDevice to
 * ClContext.setDevice and refreshes the renderer if that succeeds. A warning dialog follows unless
 * the change succeeded while WithdrawDialog.getStrings() returned null. All layout constraints and
 * texts come from the strings table that is filled when the class loads.
 */
package unnamed;

import app.benchmark.ClContext;

import com.jogamp.opencl.CLDevice;

import filter.DemoFeature;
import filter.Workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class OpenClDevicePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	ClContext clContext;
	Workspace workspace;
	AppContext appContext;
	/**
	 * The combo listener uses this list to map a selected index back to its CLDevice; being
	 * transient, it is left out when the panel is serialized.
	 */
	private transient List<CLDevice> devices;

	public OpenClDevicePanel() {
		setLayout(new MigLayout(strings[30], strings[9],
				strings[16]));
		workspace = Workspace.getInstance();
		clContext = ClContext.getInstance();
		appContext = AppContext.getInstance();
		// Must precede buildButtons, which tests devices.isEmpty() and would otherwise see null.
		buildDeviceList();
		buildButtons();
	}

	private static final String[] strings;

	private void buildDeviceList() {
		final var localeOK = WithdrawDialog.getStrings() == null;
		// Stays -1 when no device matches the current one, so the box starts with nothing
		// selected.
		int selection = -1;
		// An empty list rather than null when OpenCL is unavailable, so the later size and isEmpty
		// checks need no null test.
		devices = clContext.isAvailable() ? clContext.getDevices() : new ArrayList<CLDevice>();
		final var model = new Vector<String>();
		// while the flag is set, the first entry is read before the bounds check
		for (int i = 0; (!localeOK && i == 0) || i < devices.size(); i++) {
			model.add(devices.get(i).getName());
			// This is an identity comparison, so the preselected entry is the exact instance
			// ClContext reports, e.g. devices A and B with current B gives selection 1.
			if (devices.get(i) == clContext.getDevice()) {
				selection = i;
			}
		}
		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, strings[23],
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setLayout(new MigLayout("", strings[13],
				strings[0]));
		add(panel, strings[19]);
		panel.add(new JLabel(Messages.get(strings[27]) + ""), strings[29]);
		final JComboBox<String> box = new JComboBox<>(model);
		panel.add(box, strings[25]);
		// This is set before the listener is attached, so the initial selection does not call
		// setDevice.
		box.setSelectedIndex(selection);
		box.addActionListener(e -> {
			final var tOK = WithdrawDialog.getStrings() == null;
			if (!clContext.isAvailable()) {
				return;
			}
			final int selectedIndex = box.getSelectedIndex();
			// Guards against -1 after a deselection and against any index beyond the device list.
			if (selectedIndex < 0 || selectedIndex >= devices.size()) {
				return;
			}
			final AppContext2 di = AppContext2.getInstance();
			final boolean success = clContext.setDevice(devices.get(selectedIndex));
			if (success) {
				// The renderer is refreshed so the view redraws with the newly set device.
				di.getView().getRenderer().refresh();
				if (tOK) {
					return;
				}
			}
			final JFrame frame = di.getFrame();
			JOptionPane.showMessageDialog(frame, strings[4],
					strings[24],
					JOptionPane.WARNING_MESSAGE);
		});
		if (devices.isEmpty()) {
			// With no devices, the whole device panel is disabled, including its label and combo
			// box.
			SwingUiHelper.setEnabledRecursive(panel, false);
		}
	}

	private void buildButtons() {
		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null,
				Messages.get(strings[20]),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(panel, strings[12]);
		panel.setLayout(new MigLayout("", strings[6],
				strings[0]));
		panel.add(
				new JLabel(Messages.get(strings[15])
						+ ""),
				strings[1]);
		final JButton patchbtn = new JButton(Messages.get(strings[21])
				+ strings[11]);
		panel.add(patchbtn, strings[14]);
		patchbtn.addActionListener(e -> {
			// Each button opens SettingsDialog2 for its own DemoFeature, owned by the window that
			// contains this panel.
			SettingsDialog2.showForMode(SwingUtilities.getWindowAncestor(OpenClDevicePanel.this),
					DemoFeature.DEMO_PATCH, true);
		});
		final JButton hqbtn = new JButton(
				Messages.get(strings[10]) + strings[18]);
		panel.add(hqbtn, strings[22]);
		hqbtn.addActionListener(e -> {
			SettingsDialog2.showForMode(SwingUtilities.getWindowAncestor(OpenClDevicePanel.this),
					DemoFeature.DEMO_HQ_FLATTEN, true);
		});
		// The patch, HQ and virtual buttons are enabled only while Feature.DEMOL_EDIT is enabled,
		// and the wizard button stays disabled.
		final var editEnabled = Feature.DEMOL_EDIT.isEnabled();
		patchbtn.setEnabled(editEnabled);
		hqbtn.setEnabled(editEnabled);

		panel.add(
				new JLabel(Messages.get(strings[28])
						+ ""),
				strings[26]);
		final JButton virtualbtn = new JButton(Messages.get(strings[17])
				+ strings[18]);
		virtualbtn.setEnabled(editEnabled);
		panel.add(virtualbtn, strings[7]);
		virtualbtn.addActionListener(e -> {
			SettingsDialog2.showForMode(SwingUtilities.getWindowAncestor(OpenClDevicePanel.this),
					DemoFeature.VIRTUAL, false);
		});
		final JLabel wizardDesc = new JLabel(
				Messages.get(strings[8]) + "");
		panel.add(wizardDesc, strings[3]);
		final JButton wizardbtn = new JButton(Messages.get(strings[2])
				+ strings[18]);
		panel.add(wizardbtn, strings[5]);
		wizardbtn.addActionListener(e -> {
			SettingsDialog2.showForMode(SwingUtilities.getWindowAncestor(OpenClDevicePanel.this),
					DemoFeature.AUGMENT, false);
		});
		// disable wizard button
		wizardDesc.setEnabled(false);
		wizardbtn.setEnabled(false);
		// This runs last, so an empty device list overrides the enabled states set above.
		if (devices.isEmpty()) {
			// disable all settings
			SwingUiHelper.setEnabledRecursive(panel, false);
		}
	}

	static{
		/* Decodes the string table. */
		final String[] decoded = new String[31];
		// When data is non-empty, each segment has partLength chars and is XORed char by char with
		// key ^ mask. The mask cycles through seven values by position; pos 8 uses the case 1
		// value because 8 % 7 = 1. The result is interned into decoded in order, and the char
		// after a segment gives the next length. Once data runs out, the loop switches once to a
		// second data, length and key, then stops.
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = (char)6;
		int index = -1;
		int key = 42;
		boolean second = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			index++;
			final char[] chars = data.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do {
				final int mask;
				switch (pos % 7) {
					case 0:
						mask = 11;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 18;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 27;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 123;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			index += partLength;
			if (index < dataLength) {
				partLength = data.charAt(index);
				continue;
			}
			if (second) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = (char)14;
			index = -1;
			key = 110;
			second = true;
		}
		strings = decoded;
	}
}
