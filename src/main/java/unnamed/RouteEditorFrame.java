/*
 * Swing window for building or editing one route: a name field, inputs for a single waypoint, a
 * table of waypoints, and OK, Cancel and reset buttons. The constructor binds to the given route
 * or, when none is passed, to a fresh one from the project, fills the table from its stored
 * entries and wires every listener. The Add button parses the inputs, mirror-transforms position
 * and direction, stores the waypoint on the route and appends a matching row, while OK names and
 * saves the route and records it with the project. Titles, labels and layout constraints are
 * looked up by index in a static array filled once at class load.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Normal3;
import geometry.Vector3Double;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class RouteEditorFrame extends JFrame implements KeyFilter, MouseListener{

	private JPanel contentPanel;
	private JTextField nameField;
	JTable table;
	private Project5 project = null;
	DefaultTableModel tableModel;
	Account route = null;
	HashMap<String, Integer> headerIndexes;
	/**
	 * Ninety-five slots, filled by the static block before any constructor runs; every index used
	 * below must stay under that size.
	 */
	private static final String[] strings;

	// The texts of this frame are kept encoded and decoded once when the class loads.
	static {
		String[] decoded = new String[95];
		int count = 0;
		// The count returned here is the slot where the second chunk starts writing; the second
		// call's return value is not needed.
		count = decodeChunk("", '\u0016', 109, decoded, count);
		decodeChunk("", '9', 55, decoded, count);
		strings = decoded;
	}

	// Each entry is preceded by its length; the length of the first entry is passed in.
	private static int decodeChunk(String chunk, char firstLength, int mask, String[] target, int count) {
		// An empty chunk fills every slot from count to the end with empty text and reports the
		// array as full.
		if (chunk.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		// Starting at -1 lets the increment at the loop top place the first entry at offset 0 and,
		// later, step past each length character. With a first length of 3 and a six-character
		// chunk: entry one is chars 0 to 2, the length sits at 3, entry two is chars 4 to 5, and
		// pos reaches 6 and returns.
		int pos = -1;
		int length = firstLength;
		while (true) {
			pos++;
			char[] chars = chunk.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				// The key index restarts at 0 for each entry, so every entry is combined with the
				// same key sequence from its first character.
				chars[j] = (char) (chars[j] ^ (mask ^ keyAt(j)));
				j++;
			} while (j < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= chunk.length()) {
				return count;
			}
			length = chunk.charAt(pos);
		}
	}

	/**
	 * The key repeats every seven positions, so index 8 gets the same value as index 1.
	 */
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 77;
		case 1:
			return 61;
		case 2:
			return 123;
		case 3:
			return 60;
		case 4:
			return 67;
		case 5:
			return 54;
		default:
			return 2;
		}
	}


	public static void main(final String[] args) {
		EventQueue.invokeLater(new NoOpTaskN());
	}

	public Project5 getProject() {
		return project;
	}

	public void setProject(Project5 project) {
		this.project = project;
	}

	public List<Account> getRoutes() {
		return project.getRoutes();
	}


	/**
	 * The route parameter stays null when a new route is being created; the title, OK label and OK
	 * handler test that parameter rather than this.route to tell new from existing.
	 */
	public RouteEditorFrame(final Project5 project, Account route)
	{
		final String initialArg = MainFrame5
				.getInitialArg();
		headerIndexes = new HashMap<>();
		this.project = project;
		this.route = route;
		setAlwaysOnTop(true);
		// From here on this.route is never null, which the name field and table loading rely on.
		if ( this.route ==null) {
			this.route = project.newRoute();
		}
		
		setTitle(
				(route == null ? strings[19] : strings[6])
						+ strings[8]);
		setBounds(100, 100, 450, 300);
		this.setPreferredSize(new Dimension(500,700));
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel
				.setLayout(new MigLayout("", strings[85], strings[53]));

		this.addWindowFocusListener(new RouteEditorFocusListener(this, project));

		JPanel panelRouteHeader = new JPanel();
		panelRouteHeader.setLayout(new MigLayout("", strings[55], strings[9]));
		panelRouteHeader.setBorder(
				new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
						strings[86], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		JPanel panelRouteInput = new JPanel();
		panelRouteInput.setLayout(new MigLayout("", strings[55], strings[90]));
		panelRouteInput.setBorder(
				new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
						strings[27], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		// ******************
		// Add the panel for the route name

		contentPanel.add(panelRouteHeader, strings[43]);

		// *******************
		// Add the panel for the Input Fields.

		contentPanel.add(panelRouteInput, strings[23]);

		// ******************
		// add the header display fields to the panelHeader

		panelRouteHeader.add(new JLabel(strings[0]), strings[75]);

		nameField = new JTextField();
		nameField.setText(this.route.getName() );
		nameField.setColumns(10);

		panelRouteHeader.add(nameField, strings[41]);

		
		panelRouteInput.add(new JLabel(strings[16]), strings[75]);

		JTextField posX = new JTextField();
		posX.setText("");
		posX.setColumns(10);
		
		panelRouteInput.add(posX, strings[82]);
		
		JTextField posY = new JTextField();
		posY.setText("");
		posY.setColumns(10);
		panelRouteInput.add(posY, strings[29]);
		
		JTextField posZ = new JTextField();
		posZ.setText("");
		posZ.setColumns(10);
		panelRouteInput.add(posZ, strings[15]);
		
		panelRouteInput.add(new JLabel(strings[13]), strings[1]);

		JTextField angle = new JTextField();
		angle.setText("");
		angle.setColumns(10);
		panelRouteInput.add(angle, strings[63]);
		
		// The selected entry is passed to Account2.parseNormal when a waypoint is added.
		String[] destinationType = { "", "", "" };
		JComboBox comboBoxNormal = new JComboBox(destinationType);
		panelRouteInput.add(comboBoxNormal, strings[33]);
		
		panelRouteInput.add(new JLabel(strings[38]), strings[25]);
		
		
		JTextField dirX = new JTextField();
		dirX.setText("");
		dirX.setColumns(10);		
		panelRouteInput.add(dirX, strings[84]);
		
		JTextField dirY = new JTextField();
		dirY.setText("");
		dirY.setColumns(10);
		panelRouteInput.add(dirY, strings[76]);
		
		JTextField dirZ = new JTextField();
		dirZ.setText("");
		dirZ.setColumns(10);
		panelRouteInput.add(dirZ, strings[92]);

		panelRouteInput.add(new JLabel(strings[68]), strings[91]);

		JTextField duration = new JTextField();
		duration.setText("");
		duration.setColumns(10);
		panelRouteInput.add(duration, strings[65]);


		@SuppressWarnings({ "unchecked", "rawtypes" })
		JComboBox<TimeUnit2> timeUnitComboBox = new JComboBox(TimeUnit2.values());
		timeUnitComboBox.setSelectedItem( TimeUnit2.SECONDS);
		
		panelRouteInput.add(timeUnitComboBox, strings[94]);

		

		panelRouteInput.add(new JLabel(strings[37]), strings[54]);

		JTextField description = new JTextField();
		description.setText("");
		description.setColumns(10);
		
		panelRouteInput.add(description, strings[42]);

		
		// add the Add button.

		JButton add = new JButton(strings[81]);
		// The handler reads tableModel at click time; that field is assigned further down in this
		// constructor, so it is set before any click can arrive.
		add.addActionListener(e -> {
			// Waypoint ids follow the row count, which includes loaded entries: with three rows
			// the next waypoint gets id 4.
			int x = tableModel.getRowCount() + 1;
			// Any empty or non-numeric field makes parseDouble throw here or below, before
			// anything is added, so neither route nor table changes and the inputs are kept.
			double pX = Double.parseDouble( posX.getText());
			double pY = Double.parseDouble( posY.getText());
			double pZ = Double.parseDouble( posZ.getText());
			
			// The route stores mirror-transformed position and direction, while the table row
			// shows the values as typed.
			Vector3Double q = CoordinateSystemUtil.newMirrorTransformedDirection(pX, pY, pZ);
			MutablePoint3d dir = CoordinateSystemUtil.newMirrorTransformedVector(Double.parseDouble(dirX.getText()), Double.parseDouble(dirY.getText()), Double.parseDouble(dirZ.getText()));
			
			double angle2 = Double.parseDouble(angle.getText());
			
			
			// Degrees become radians for storage: 90 gives about 1.5708.
			float angle3 = (float) (angle2 * Math.PI / 180.0);
			
			
			String destType = (String) comboBoxNormal.getSelectedItem();
			double durationTime = (Double.parseDouble(duration.getText()));
			TimeUnit2 durationUnit = (TimeUnit2) timeUnitComboBox.getSelectedItem();
			// The cast to long drops any fractional milliseconds.
			long durationMillis = (long) TimeUnit2.scale(durationTime, durationUnit);
			String desc = description.getText();
			
			// add to domain object here
			Normal3 destNorm = Account2.parseNormal( destType);
			this.route.addWaypoint( x, q, angle3, destNorm, dir, durationMillis, desc);
			// Eight values in the same order as the eight column headers below.
			Object[] row = new Object[] { x, pX, pY, pZ, angle2, destType, FormUtils.formatDuration(durationMillis), desc };
			
			tableModel.addRow(row); // Add the row

			
		// clear out the input fields for the next line.

			
			posX.setText("");
			posY.setText("");
			posZ.setText("");
			angle.setText("");
			comboBoxNormal.setSelectedItem("");
			duration.setText("");
			timeUnitComboBox.setSelectedItem( TimeUnit2.SECONDS);
			description.setText("");
		});

		panelRouteInput.add(add, strings[80]);


		panelRouteInput.add(new JSeparator(), strings[49]);

		panelRouteInput.add(new JSeparator(), strings[28]);	
		
		
		
		// Add the current waypoint table. 

		JPanel panel = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		panel.setLayout(new MigLayout("", strings[55], strings[90]));
		panel.setBorder(
				new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
						strings[12], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		panel.add(scrollPane, strings[88]);
		contentPanel.add(panel, strings[21]);

		// setup headers for grid.

		Object[] columnNames = new Object[] { strings[71], strings[3], strings[2], strings[61], strings[52], strings[10], strings[5], strings[58] };
		// Settings4 receives a new three-slot array only when MainFrame5 reports no initial
		// argument.
		if (initialArg == null) {
			Settings4.setGate(new Settings4[3]);
		}
		// Maps each header text to its column position; if two headers had equal text, the later
		// index would overwrite the earlier.
		for (int i = 0; i < columnNames.length; i++) {
			headerIndexes.put(columnNames[i].toString(), i);
		}
		
		// populate the table with the route's waypoints
		
		tableModel = new EntryTableModel(this, null, columnNames);

		if (this.route.getEntries().size() > 0) {
			for( Account2 wp : this.route.getEntries()) {

					// Stored positions go through newTransformedDirection before display, and the
					// stored radian angle is turned back into degrees, so 1.5708 shows as about
					// 90.
					Vector3Double q = CoordinateSystemUtil.newTransformedDirection( wp.getPosition().x, wp.getPosition().y, wp.getPosition().z);
					
					String direction = wp.getDestinationType();
					double waypointAngle = wp.getAngle();
					
					Object[] row = new Object[] { wp.getId(),  q.x, q.y, q.z, waypointAngle * 180.0 / Math.PI,
							direction, FormUtils.formatDuration(  wp.getDuration() ), wp.getNote()};
					tableModel.addRow(row);
				
			}
		}

		// The table is created only after the model holds every loaded row.
		table = new EntryTable(this, tableModel);
		
		

		scrollPane.setViewportView(table);
		table.addMouseListener(new TransactionTableMouse(this));

		// Add the button row at the bottom.


		JPanel buttonPane = new JPanel();
		contentPanel.add(buttonPane, strings[57]);

		JButton okButton = new JButton(route == null ? strings[47] : strings[11]);

		okButton.addActionListener(e -> {
			final String snippetSaveDialogInitialArg = MainFrame5.getInitialArg();

			// An empty route only triggers a confirmation; it does not block saving.
			if (this.route.getEntries().size() == 0) {

					String type = route == null ? strings[20] : strings[74];

					// Only an explicit No stops the save; Yes or closing the dialog goes on.
					if (JOptionPane.showConfirmDialog(RouteEditorFrame.this, strings[62] + type
							+ strings[70], (route == null//
									? strings[46] : strings[87])//
									+ strings[51], JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
						return;
					}
			
			}
			
			// The typed name is copied onto the route before it saves itself.
			this.route.setName(nameField.getText() );

			this.route.save();


			// A new route joins the project only when the project's route list is non-null, and
			// the project saves it only when there is no initial argument; an existing route is
			// always saved through the project.
			if (route == null) {
				List<Account> routes = getRoutes();
				
				if ( routes != null) {
					project.addRoute( this.route);

					if (snippetSaveDialogInitialArg == null) {
						this.project.saveRoute( this.route);
					}
				}
			} else {
				this.project.saveRoute( this.route);
			}
			// The frame is hidden, not disposed.
			setVisible(false);

		});

		buttonPane.setLayout(new MigLayout("", strings[30], strings[59]));
		buttonPane.add(okButton, strings[66]);

		JButton cancelButton = new JButton(strings[31]);
		// Cancel only hides the frame; waypoints added with Add stay on the route object, since
		// Add changes it at once.
		cancelButton.addActionListener(e -> setVisible(false));
		buttonPane.add(cancelButton, strings[44]);
		
		// The text built by getDescription goes into the Messages object handed to the reset
		// button.
		Messages messages = new Messages( null, getDescription());
		JButton btnReset = ButtonFactory
				.createButton(null, strings[50], strings[50], strings[50],
						strings[50], strings[18], null, new ServerResetAction(this, ""),
						 messages, 0x20);
					
			btnReset.setSelected(false);
			
			buttonPane.add(btnReset, strings[22]);

	}

	 /**
	  * Builds one text by joining array entries in a fixed order; index 26 is appended three
	  * times.
	  */
	 public String getDescription() {
	       String split = strings[17];
	       String colosis = strings[56] + strings[77];
	       // When the entry at index 17 is present, it is wrapped between entries 35 and 73 near
	       // the start.
	       if (split != null) {
	            colosis += strings[35] + split + strings[73];
	       }
	       colosis += strings[36];
	       colosis += strings[83];
	       colosis += strings[60];
	       colosis += strings[72];
	       colosis += strings[7];
	       colosis += strings[32];
	       colosis += strings[34];
	       colosis += strings[26];
	       colosis += strings[67];
	       colosis += strings[4];
	       colosis += strings[45];
	       colosis += strings[78];
	       colosis += strings[26];
	       colosis += strings[79];
	       colosis += strings[14];
	       colosis += strings[93];
	       colosis += strings[89];
	       colosis += strings[69];
	       colosis += strings[40];
	       colosis += strings[39];
	       colosis += strings[64];
	       colosis += strings[26];
	       colosis += strings[24];
	       colosis += strings[48];
	       return colosis;
	   }


	/**
	 * The switch holds only a default branch, so every key event is reported as matching.
	 */
	@Override
	public boolean matchesKey( KeyEvent ke ) {
		switch( ke.getKeyCode()) {
		
		
		default:
		}
		return true;
	}

	/**
	 * These listener methods do nothing; clicks on the table are handled by the
	 * TransactionTableMouse registered in the constructor.
	 */
	@Override
	public void mouseClicked( MouseEvent e ) { // No OP - override to suppress

		
	}

	@Override
	public void mouseEntered( MouseEvent e ) { // No OP - override to
		// suppress
		
	}

	@Override
	public void mouseExited( MouseEvent e ) { // No OP - override to
		// suppress
		
	}

	@Override
	public void mousePressed( MouseEvent e ) { // No OP - override to
		// suppress
		
	}

	@Override
	public void mouseReleased( MouseEvent e ) { // No OP - override to
		// suppress
		
	}
}
