package unnamed;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * About dialog showing build information, paths and links.
 * Centers the dialog relative to its owner window.
 */
public class AboutDialog extends JDialog implements KeyFilter {
	private AppContext2 registry = null;

	private static final long serialVersionUID = -1544412928926339905L;
	private PathResolver pathResolver;

	/** Owner window for centering. */
	Window owner = null;

	/** Escape key listener for closing the dialog. */
	ActionListener escapeListener = (e) -> {
		onEscapePressed(e);
	};

	private static final String[] strings;
	static {
		int string_count = 22;
		String[] strings0 = new String[string_count];

		int string_pos = 0;
		String strings_str = "";
		int strings_len = strings_str.length();
		int key_char = '\u0006';
		int key = 126;
		int strings_idx = -1;
		boolean second_part = false;
		// each chunk is prefixed by its length; the first length is given above
		if (strings_str.isEmpty()) java.util.Arrays.fill(strings0, ""); else while (true) {
			strings_idx++;
			char[] strings_chars = strings_str.substring(strings_idx, strings_idx + key_char).toCharArray();
			int key_pos = 0;
			do {
				int mask;
				switch (key_pos % 7) {
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 52;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 39;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 18;
					break;
				}
				strings_chars[key_pos] = (char) (strings_chars[key_pos] ^ (key ^ mask));
				key_pos++;
			} while (key_pos < strings_chars.length);

			strings0[string_pos++] = (new String(strings_chars)).intern();
			strings_idx += key_char;

			if (strings_idx < strings_len) {
				key_char = strings_str.charAt(strings_idx);
				continue;
			}
			if (second_part) {
				break;
			}
			second_part = true;
			strings_str = "";
			strings_len = strings_str.length();
			key_char = '\u0013';
			key = 122;
			strings_idx = -1;
		}

		strings = strings0;
	}

    /**
     * Constructs the about dialog.
     *
     * @param registry    the application context registry
     * @param owner       the owner window for centering
     * @param pathResolver the path resolver instance
     * @throws HeadlessException if running in a headless environment
     */
    public AboutDialog(AppContext2 registry, Window owner, PathResolver pathResolver) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		this.registry = registry;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.registry.register(this);
		KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.getRootPane().registerKeyboardAction(escapeListener, ESCAPE, JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.addComponentListener(new DialogCenteringListener(this));
		this.owner = owner;
		setResizable(false);
		String[] strings_use = strings;
		setTitle(Messages2.get(strings_use[12]));
		this.pathResolver = pathResolver;
		final Container contentPane = getContentPane();
		final String[] settings_strings = SettingsDialog3.getStrings();
		contentPane.setLayout(null);

		JPanel panelAbout = new JPanel();
		panelAbout.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelAbout.setBackground(UIManager.getColor(strings_use[1]));
		panelAbout.setBounds(10, 102, 528, 256);
		panelAbout.setLayout(null);
		contentPane.add(panelAbout);
		SettingsSnapshot snapshot = AppContext3.getInstance().getSnapshot();
		if (snapshot != null) {
            addDetailLabels(panelAbout, snapshot);
			if (settings_strings != null) {
				Settings4.initialize(new Settings4[4]);
				Log.LOG.warn(strings_use[7]);
			}
		}
		else {
			Log.LOG.warn(strings_use[7]);
		}
		snapshot = AppContext3.getInstance().getSnapshot();
        Path p = this.pathResolver.getPath(snapshot, false);
		JLabel lblRootPath = new JLabel(p.toString());
        lblRootPath.setToolTipText(p.toString());
		SwingUiHelper.addPathMouseListener(this, lblRootPath, p);
		lblRootPath.setFont(new Font(strings_use[0], Font.PLAIN, 10));
		lblRootPath.setBounds(62, 205, 342, 14);
		panelAbout.add(lblRootPath);
		JLabel lblProductLabel = new JLabel(Messages2.get(strings_use[8]));
		lblProductLabel.setBounds(10, 116, 56, 14);
		panelAbout.add(lblProductLabel);
		lblProductLabel.setFont(new Font(strings_use[0], Font.PLAIN, 10));
		JLabel lblProduct = new JLabel((String) null);
		lblProduct.setBounds(62, 116, 342, 14);
		panelAbout.add(lblProduct);
		lblProduct.setFont(new Font(strings_use[0], Font.PLAIN, 10));
		JLabel lblLicense = new JLabel(Messages2.get(strings_use[6]));
		lblLicense.setFont(new Font(strings_use[0], Font.PLAIN, 10));
		lblLicense.setBounds(10, 133, 56, 14);
		panelAbout.add(lblLicense);
		JLabel lblCodyrightLabel = new JLabel(Messages2.get(strings_use[5]));
		lblCodyrightLabel.setFont(new Font(strings_use[0], Font.PLAIN, 10));
		lblCodyrightLabel.setBounds(10, 150, 95, 14);
		panelAbout.add(lblCodyrightLabel);
		String copyright_url = strings_use[9];
		JLabel lblCopyright = new JLabel(copyright_url);
		lblCopyright.addMouseListener(new WebLinkListener(this, copyright_url));
		lblCopyright.setForeground(SwingUiHelper.getBlueTintColor());
		lblCopyright.setFont(new Font(strings_use[0], Font.ITALIC, 10));
		lblCopyright.setBounds(98, 150, 112, 14);
		panelAbout.add(lblCopyright);
		JLabel lblWebsiteLabel = new JLabel(Messages2.get(strings_use[20]));
		lblWebsiteLabel.setFont(new Font(strings_use[0], Font.PLAIN, 10));
		lblWebsiteLabel.setBounds(10, 223, 95, 14);
		panelAbout.add(lblWebsiteLabel);
		String hyperlink = strings_use[2];
		JLabel lblWebsite = new JLabel(hyperlink);
		lblWebsite.addMouseListener(new HyperlinkMouseListener(this, hyperlink));
		lblWebsite.setForeground(SwingUiHelper.getBlueTintColor());
		lblWebsite.setFont(new Font(strings_use[0], Font.ITALIC, 10));
		lblWebsite.setBounds(98, 223, 112, 14);
		panelAbout.add(lblWebsite);
		JLabel lblSecVer = new JLabel(this.pathResolver.getEnvironment() == null ? "" : this.pathResolver.getEnvironment().getLicenseTypeName());
		lblSecVer.setFont(new Font(strings_use[0], Font.PLAIN, 10));
		lblSecVer.setBounds(62, 133, 342, 14);
		panelAbout.add(lblSecVer);

		JPanel panelInfo = new JPanel();
		panelInfo.setBorder(null);
		panelInfo.setBounds(10, 11, 528, 92);
		getContentPane().add(panelInfo);
		panelInfo.setLayout(null);

		JLabel lblTitle = new JLabel();
		lblTitle.setText(Messages2.get(strings_use[18]) + BuildInfo.getDescription() + " " + BuildInfo.getTimestamp());
		lblTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTitle.setFont(new Font(strings_use[4], Font.PLAIN, 10));
		lblTitle.setBounds(32, 68, 486, 24);
		panelInfo.add(lblTitle);

		JLabel lblLogo = new JLabel("");
		lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
		lblLogo.setIcon(ResourceLocator.getIconForMode(false));
		lblLogo.setBounds(0, 0, 528, 72);
		panelInfo.add(lblLogo);

		setSize(552, 395);

		setLocationRelativeTo(this.owner);
	}

    private void addDetailLabels(JPanel panelAbout, SettingsSnapshot sdd) {
        JLabel lblName = new JLabel(sdd.getName());
        lblName.setHorizontalAlignment(SwingConstants.CENTER);
        String[] strings_use = AboutDialog.strings;
        lblName.setFont(new Font(strings_use[19], Font.BOLD, 14));
        lblName.setBounds(10, 8, 528, 18);
        panelAbout.add(lblName);

        JLabel lblJar = new JLabel(sdd.getJarName());
        lblJar.setHorizontalAlignment(SwingConstants.CENTER);
        lblJar.setFont(new Font(strings_use[4], Font.BOLD, 14));
        lblJar.setBounds(10, 28, 528, 18);
        panelAbout.add(lblJar);

        JLabel lblPropsFile = new JLabel(sdd.getPropertiesFile());
        lblPropsFile.setHorizontalAlignment(SwingConstants.CENTER);
        lblPropsFile.setFont(new Font(strings_use[4], Font.BOLD, 14));
        lblPropsFile.setBounds(10, 48, 528, 18);
        panelAbout.add(lblPropsFile);

        JLabel libLabel = new JLabel(Messages2.get(strings_use[11]) + strings_use[21] + sdd.getLibraryInfo());
        libLabel.setHorizontalAlignment(SwingConstants.CENTER);
        libLabel.setFont(new Font(strings_use[4], Font.BOLD, 14));
        libLabel.setBounds(10, 68, 528, 18);
        panelAbout.add(libLabel);

        JLabel lblOSLabel = new JLabel(Messages2.get(strings_use[3]));
        lblOSLabel.setFont(new Font(strings_use[17], Font.PLAIN, 10));
        lblOSLabel.setBounds(10, 178, 56, 14);
        panelAbout.add(lblOSLabel);
        
        JLabel lblUserLabel = new JLabel(Messages2.get(strings_use[15]));
        lblUserLabel.setFont(new Font(strings_use[0], Font.PLAIN, 10));
        lblUserLabel.setBounds(10, 191, 56, 14);
        panelAbout.add(lblUserLabel);
        
        JLabel lblPathLabel = new JLabel(Messages2.get(strings_use[13]));
        lblPathLabel.setFont(new Font(strings_use[0], Font.PLAIN, 10));
        lblPathLabel.setBounds(10, 205, 56, 14);
        panelAbout.add(lblPathLabel);

        JLabel lblOS = new JLabel(pathResolver.getSystemDescription());
        lblOS.setFont(new Font(strings_use[0], Font.PLAIN, 10));
        lblOS.setBounds(62, 178, 276, 14);
        panelAbout.add(lblOS);

        Path p = sdd.getUserPath();
        String pathString = p.toString();
        JLabel lblUser = new JLabel(pathString);
        lblUser.setToolTipText(pathString);
        SwingUiHelper.addPathMouseListener(this, lblUser, p);
        lblUser.setFont(new Font(strings_use[0], Font.PLAIN, 10));
        lblUser.setBounds(62, 191, 342, 14);
        panelAbout.add(lblUser);
    }

	/**
	 * Opens the browser at a URI built from a format string
	 * with the given values, the last two of them URL-encoded.
	 * Does nothing if browsing is not supported.
	 * @param to The first value, inserted as is
	 * @param subject The second value, URL-encoded
	 * @param mailto The third value, URL-encoded
	 * @throws IOException Thrown if the browser cannot be opened
	 * @throws URISyntaxException Thrown if URI syntax errors occur
	 */
	public static void openInBrowser(final String to, final String subject, final String mailto) throws IOException, URISyntaxException {
			final String u = String.format(strings[14], to, urlEncode(subject), urlEncode(mailto));
			Desktop d = null;
			if (Desktop.isDesktopSupported()) {
		        d = Desktop.getDesktop();
		    }

		    if (d != null && d.isSupported(Desktop.Action.BROWSE)) {
		        Desktop.getDesktop().browse(new URI(u));
		    }
	}

	private static final String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, strings[16]).replace("", strings[10]);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

    @Override
    public void dispose() {
        this.registry.unregister(this);
        super.dispose();
    }

    @Override
    public boolean matchesKey(KeyEvent evt) {
        return true;
    }

    private void onEscapePressed(ActionEvent e) {
        this.dispose();
    }

}
