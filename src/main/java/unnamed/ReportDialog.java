/*
 * Builds a modal utility dialog that offers two ways to report a problem. The first copies report
 * text to the system clipboard and opens a web page in the default browser. The second opens a
 * mail link whose body holds build, system, runtime, version and description details. The
 * constructor stores the description, then initContent builds the heading, the options section,
 * the actions section and the OK button before the dialog is packed and placed. Every label,
 * layout constraint, format pattern and log prefix comes from the static strings table, and the
 * beta flag chooses between alternate texts.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Holds per-dialog state that the init methods and button listeners share; the radio buttons from
 * both sections go into one group.
 */
public class ReportDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	protected final JPanel contentPanel = new JPanel();
	/**
	 * Read only when the report body is built, so a value assigned after construction but before
	 * sending still reaches the mail.
	 */
	public String description = ("");
	protected final ButtonGroup radioGroup = new ButtonGroup();
	/**
	 * Refers to this dialog, so the OK listener and copyAndOpen can dispose or hide it.
	 */
	private JDialog dialog;
	/**
	 * Shared text table with 61 entries, filled once by the static initializer before any instance
	 * or static method can read it.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[61];

		int count = 0; // Current index
		String string = ( ""); // Encoded string data
		int len = string.length();
		int key = 99;
		int pos = -1;
		int n = 4;
		boolean lastPart = false;

		// Each pass takes the next n characters after pos and changes each one with the key and a
		// seven-step cycle chosen by its position in the chunk. The character after the chunk
		// gives the next chunk length. When the first source runs out, the loop moves to a second
		// source with its own key and starting length, and it stops when that one also runs out.
		if (string.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			// Decode the next chunk using the current key
			pos++;
			char[] ca = string.substring(pos, pos + n).toCharArray();
			for (int j = 0; j < ca.length; j++)
				ca[j] ^= key ^ (j % 7 == 0 ? 42 : j % 7 == 1 ? 32 : j % 7 == 2 ? 17 : j % 7 == 3 ? 49 : j % 7 == 4 ? 106 : j % 7 == 5 ? 111 : 91);
			decoded[count++] = new String(ca).intern(); // Add the string to the array

			// Get next chunk of data; the first character gives its length
			if ((pos += n) < len) {
				n = string.charAt(pos);
			}
			else if (lastPart) {
				break;
			}
			else {
				string = ( "");
				len = string.length();
				key = 125;
				n = 19;
				pos = -1;
				lastPart = true;
			}
		}
		strings = decoded;
	}

	/**
	 * The recipient goes into the pattern as given, and only the subject and body are URL-encoded.
	 * IOException and URISyntaxException from browse or the URI constructor are passed on to the
	 * caller.
	 */
	public static void openMailto(final String recipient, final String subject, final String body) 
			throws IOException, URISyntaxException {

				final String link = String.format(strings[33], recipient, urlEncode(subject), urlEncode(body));
				Desktop.getDesktop().browse(new URI(link));
		}

	/**
	 * Uses URLEncoder's form encoding with the charset named by strings[10], then runs a replace
	 * on the result. An unsupported charset is rethrown unchecked.
	 */
	private static final String urlEncode(final String s) {
		try {
			return URLEncoder.encode(s, strings[10]).replace(
					 (""), strings[42]);
		} catch (UnsupportedEncodingException e) {

			throw new RuntimeException(e);
		}
	}

	/**
	 * pack runs after all content is added, so the size fits the components. setLocationRelativeTo
	 * runs after pack, so it centres using that final size.
	 */
	public ReportDialog(JDialog owner, boolean isBetaVersion, String version, String desc, Environment envir) {
		super(owner);
		this.setResizable(false);
		this.setType(Window.Type.UTILITY);
		this.setTitle(Messages2.getString(strings[1]));
		dialog = this;
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		description = desc;
		initContent(isBetaVersion, version, envir);
		this.pack();
		setLocationRelativeTo(owner);
	}

	protected void initContent(final boolean isBetaVersion, String version, Environment envir) {
		// These bounds set only a starting size, because the constructor's later pack and
		// setLocationRelativeTo replace the size and position.
		this.setBounds(100, 100, 672, 425);
		getContentPane().setLayout(new BorderLayout());

		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// An empty table entry is passed as null, which BorderLayout treats as CENTER.
		getContentPane().add(this.contentPanel, strings[16].isEmpty() ? null : strings[16]);
		this.contentPanel.setLayout(new MigLayout(
				 (""), strings[41], strings[30]));

		String header = Messages2.getString(strings[19]);
		// Non-beta builds replace the beta heading text.
		if (!isBetaVersion)
			header = Messages2.getString(strings[12]);
		final JLabel heading = new JLabel(header);
		this.contentPanel.add(heading, strings[23]);

		{
			this.initSections(isBetaVersion, version, envir);
		}

		this.initButtons();
	}

	protected void initButtons() {
		final JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, strings[32].isEmpty() ? null : strings[32]);
		final JButton okButton = new JButton(Messages2.getString(strings[6]));
		okButton.setActionCommand(strings[24]);
		// Dispose has the same effect as the close operation set in the constructor.
		okButton.addActionListener(event -> dialog.dispose());
		buttonPane.setLayout(new MigLayout(
				 (""), strings[27], 
				strings[46]));
		okButton.setIcon(IconLoader
				.loadIcon(strings[22],
						strings[50], 0x10));
		buttonPane.add(okButton, strings[18]);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * The options are added before the actions, and MigLayout places components in the order they
	 * are added.
	 */
	private void initSections(boolean isBetaVersion, String version, Environment envir) {

		final JLabel labelSection1 = new JLabel(Messages2.getString(strings[20]));
		this.contentPanel.add(labelSection1, strings[31]);

		{
			this.initOptions(isBetaVersion, envir);
		}

		{
			this.initActions(isBetaVersion, version, envir);
		}
	}

	protected void initOptions(final boolean isBetaVersion, Environment envir) {
		final JRadioButton tmClick = new JRadioButton(Messages2.getString(strings[13]));
		// The clipboard option starts selected, and adding it to radioGroup makes it exclusive
		// with the send-report option.
		tmClick.setSelected(true);
		this.radioGroup.add(tmClick);
		this.contentPanel.add(tmClick, strings[21]);
		

		// A null URL leaves the host out of the button text. A click still calls copyAndOpen,
		// where url.toURI throws; that exception is caught and logged after the clipboard is
		// already set.
		final URL url = envir.getUrl(isBetaVersion);
		String str = Messages2.getString(strings[48]);
		str = strings[3] + str + strings[0] + (url == null ? "" : url.getHost())
				+ strings[17];
		final JButton btnOpenUrl = new JButton(str);
		btnOpenUrl.setVerticalAlignment(SwingConstants.TOP);
		// The report text is fetched on each click, not when the dialog is built.
		btnOpenUrl.addActionListener(event -> copyAndOpen(url, envir.getReportText(isBetaVersion)));
		this.contentPanel.add(btnOpenUrl, strings[7]);
		final JLabel labelHint = new JLabel(Messages2.getString(strings[39]));
		this.contentPanel.add(labelHint, strings[54]);
		final JLabel labelMouse = new JLabel(Messages2.getString(strings[9]));
		this.contentPanel.add(labelMouse, strings[55]);
		String str2 = Messages2.getString(strings[35]);
		if (!isBetaVersion)
			str2 = Messages2.getString(strings[29]);
		final JLabel labelDoubleClick = new JLabel(str2);
		this.contentPanel.add(labelDoubleClick, strings[14]);
		final JLabel labelRightMouse = new JLabel(Messages2.getString(strings[45]));
		this.contentPanel.add(labelRightMouse, strings[43]);
		String str3 = Messages2.getString(strings[40]);
		if (!isBetaVersion)
			str3 = Messages2.getString(strings[53]);
		final JLabel labelOtherOptions = new JLabel(str3);
		this.contentPanel.add(labelOtherOptions, strings[60]);
	}

	/**
	 * The clipboard is filled before the browse attempt, so the text stays available even when the
	 * browser cannot open. The dialog is hidden, not disposed, and only after browse returns
	 * without an exception.
	 */
	protected void copyAndOpen(URL url, String str) {
		final StringSelection stringSelection = new StringSelection(str);
		Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		clpbrd.setContents(stringSelection, null);
		try {

			// Launch the website in the users default browser
			final URI uri = url.toURI();
			// Skips browsing silently when the desktop or its BROWSE action is not supported.
			final Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop(): null;
			if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
				desktop.browse(uri);
				dialog.setVisible(false);
			}
		} catch (Exception e) {
			Log.LOG.error(strings[52] + e.getMessage());
		}
	}

	protected void initActions(final boolean isBetaVersion, String version, Environment envir) {
		final JRadioButton rdbtnSendReport = new JRadioButton(
				Messages2.getString(strings[58]));
		this.radioGroup.add(rdbtnSendReport);
		this.contentPanel.add(rdbtnSendReport, strings[11]);
		final JLabel lblTapTheButton = new JLabel(Messages2.getString(strings[26]));
		this.contentPanel.add(lblTapTheButton, strings[36]);
		
		String str = Messages2.getString(strings[2]);
		if (!isBetaVersion)
			str = Messages2.getString(strings[28]);
		final JButton btnSendReport = new JButton(str);
		btnSendReport.addActionListener(event -> sendReport(isBetaVersion, version, envir));
		this.contentPanel.add(btnSendReport, strings[4]);
		final JLabel labelAddDescription = new JLabel(Messages2.getString(strings[37]));
		this.contentPanel.add(labelAddDescription, strings[25]);
		
	}

	/**
	 * The mail subject matches the body's choice: in a beta build with a null
	 * Environment.getKey(), the non-beta pattern replaces the beta one. I/O and URI errors are
	 * logged and not rethrown.
	 */
	protected void sendReport(final boolean isBetaVersion, String version, Environment envir) {

		final String previousVersion = Environment.getKey();
		try {
			final String recipient = strings[57];
			String subject;

			if (isBetaVersion) {
				subject = String.format(Messages2.getString(strings[47]), BuildInfo.getDescription());
				if (previousVersion == null)
					subject = String.format(Messages2.getString(strings[51]), BuildInfo.getDescription());
			} else {
				subject = String.format(Messages2.getString(strings[51]), BuildInfo.getDescription());
			}

			final String body = buildReportBody(isBetaVersion, version, envir);

			openMailto(recipient, subject, body);

		} catch (final IOException e) {
			Log.LOG.error(strings[34] + e.getMessage());
		} catch (final URISyntaxException e) {
			Log.LOG.error(strings[38] + e.getMessage());
		}
	}

	/**
	 * In a beta build with a null key, both the beta and non-beta intro patterns are appended, one
	 * after the other. After the intro, the sections follow in a fixed order: message, build
	 * description and timestamp, system info, runtime info, version and description, each ended by
	 * strings[8].
	 */
	protected String buildReportBody(final boolean isBetaVersion, String version, Environment envir) {

		final String previousVersion = Environment.getKey();
		String message = strings[44];
		StringBuilder builder = new StringBuilder();
		if (isBetaVersion) {
			
			builder.append(String.format(Messages2.getString(strings[56]), BuildInfo.getDescription()));
			if (previousVersion == null)
				builder.append(String.format(Messages2.getString(strings[49]), BuildInfo.getDescription()));
		} else {
			builder.append(String.format(Messages2.getString(strings[49]), BuildInfo.getDescription()));
		}
		builder.append(message);
		builder.append(strings[59]);
		builder.append(BuildInfo.getDescription());
		builder.append( ( "")); // $NON-NLS-1$
		builder.append(BuildInfo.getTimestamp());
		builder.append(strings[8]);
		builder.append(envir.getSystemInfo());
		builder.append(strings[8]);
		builder.append(envir.getRuntimeInfo());
		builder.append(strings[8]);
		builder.append(strings[15]);
		builder.append(version);
		builder.append(strings[8]);
		builder.append(strings[5]);
		builder.append(description);
		builder.append(strings[8]);
		return builder.toString();
	}


}
