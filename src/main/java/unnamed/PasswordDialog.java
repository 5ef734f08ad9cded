/*
 * Asks for a short secret in a masked field and returns it as a string. askPassword centres the
 * modal dialog on its owner and blocks in setVisible until closeDialog hides it, then reads the
 * field. OK, Enter and the default button keep the typed text. Close and Escape clear the text
 * first, so a cancelled dialog returns an empty string. A document listener trims input to
 * maxLength characters, and main runs the dialog on its own and shows what was entered.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class PasswordDialog extends JDialog {	private static final long serialVersionUID = 1L;
private final JPanel contentPanel = new JPanel();
JPasswordField passwordField;
private Component owner;
	/**
	 * Limit applied by enforceMaxLength; pasting 12 characters keeps the first 8.
	 */
	private int maxLength = 8;
	/**
	 * Unicode bullet shown in place of each typed character.
	 */
	final char echoChar = (char) 0x2022;

	/**
	 * Clearing before closing makes askPassword return an empty string on Escape.
	 */
	ActionListener escapeListener = ee -> {passwordField.setText(""); closeDialog();}
		;	private static final String[] strings;
	static
	{
		// Indexes 0 to 33 are all read below, matching the 34 slots.
		final String[] strs=new String[34];
		final String data =										    ""
									   ;
		final String moda =									         ""
									   ;
		String source=data;
		int count=0,y=-1,mask=17,
				filea=source.length();
		char chara=12;
		boolean second=false;
		// each chunk is prefixed by its length and XOR-ed with the mask and a seven-value key
		if (data.isEmpty()) java.util.Arrays.fill(strs, ""); else while(true){
			y+=1;
			// The first chunk's length is chara's starting value; each later chunk's length is the
			// char at y, which the increment above then steps over.
			char symArr[]=source.substring(y,y+chara).toCharArray();
			int x=0;
			do{
				switch(x%7)
				{
					case 0: symArr[x]^=0x004c^mask;break;
					case 1: symArr[x]^=0x001f^mask;break;
					case 2: symArr[x]^=0x0068^mask;break;
					case 3: symArr[x]^=0x0077^mask;break;
					case 4: symArr[x]^=0x0064^mask;break;
					case 5: symArr[x]^=0x0055^mask;break;
					default: symArr[x]^=0x0035^mask;break;
				}
				x++;
			}while(x<symArr.length);
			// The two sources together must yield no more than 34 entries, or this store throws
			// ArrayIndexOutOfBoundsException.
			strs[count++]=new String(symArr).intern();
			y+=chara;
			if(y<filea){
				chara=source.charAt(y);
				continue;
			}
			// After the second source is used up the loop ends; after the first it resets y to -1
			// and switches to the second source's text, first length and mask.
			if(second)break;
			source=moda;
			filea=source.length();
			chara=4;
			y=-1;
			mask=53;
			second=true;
		}
		strings=strs;
	}
	public static void main(String[] args) {
		try {
			PasswordDialog dialog = new PasswordDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			String pass = dialog.askPassword();
			// Runs only after askPassword returns, because the modal dialog blocks until it is
			// hidden.
			JOptionPane.showMessageDialog(null, strings[23] + pass, strings[32], JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.LOG.debug(Log.getStackTrace(e));
		}
	}

	public PasswordDialog(Window owner) {
		super(owner, ModalityType.APPLICATION_MODAL);
		final String k= Environment.getKey();
		setTitle(strings[10]);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.owner = owner;
		setType(Type.UTILITY);
		setResizable(false);

		//Close dialog on escape key
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW fires Escape whichever component inside the dialog holds focus.
		getRootPane().registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new DialogCloseListener(this));

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// An empty constraint becomes null, which BorderLayout places in CENTER.
		getContentPane().add(contentPanel,strings[31].isEmpty() ? null : strings[31]);
		contentPanel.setLayout(new MigLayout("", strings[11], strings[0]));

		JLabel lblIcon = new JLabel("");
		lblIcon.setIcon(IconLoader.getIcon(strings[1],strings[19], 24));
		contentPanel.add(lblIcon,strings[15]);

		JLabel lblPleaseEnterYour = new JLabel(strings[30]);
		lblPleaseEnterYour.setFont(new Font(strings[20], Font.BOLD, 16));
		contentPanel.add(lblPleaseEnterYour,strings[14]);

		JButton btnKey = new JButton("");
		btnKey.addMouseListener(new ClickListener(this));

		contentPanel.add(btnKey,strings[12]);
		btnKey.setContentAreaFilled(false);
		btnKey.setBorder(null);
		btnKey.setIcon(IconLoader.getIcon(strings[18], strings[28], 24));
		btnKey.setPressedIcon(IconLoader.getIcon(strings[18], strings[24], 24));

		JPanel panel = new JPanel();
		contentPanel.add(panel,strings[26]);
		panel.setLayout(new MigLayout( strings[3], strings[29], strings[9]));

		passwordField = new JPasswordField();
final String token=k;
		passwordField.setEchoChar(echoChar);
		passwordField.setText("");
		passwordField.addActionListener(e -> closeDialog());
		passwordField.setHorizontalAlignment(SwingConstants.CENTER);
		passwordField.setFont(new Font(strings[7], Font.BOLD, 40));
		passwordField.setText("");
		// Each edit re-runs enforceMaxLength, which trims the field again whenever it runs over
		// the limit.
		SwingUiHelper.addDocumentListener(passwordField, e->enforceMaxLength(e));

		panel.add(passwordField, strings[13]);
		passwordField.setColumns(10);

		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, strings[25].isEmpty() ? null : strings[25]);
		buttonPane.setLayout(new MigLayout("", strings[33], strings[4]));
		

		JButton closeButton = new JButton(strings[8]);
	    closeButton.addActionListener(e -> {
			passwordField.setText("");
			closeDialog();
		});
		closeButton.setActionCommand(strings[2]);
		closeButton.setIcon(IconLoader.getIcon(strings[18], strings[21], 16));
		buttonPane.add(closeButton, strings[5]);

		JButton okButton = new JButton(strings[27]);
		okButton.addActionListener(e -> closeDialog());
		okButton.setFont(new Font(strings[16], Font.BOLD, 14));
		okButton.setActionCommand(strings[6]);
		okButton.setIcon(IconLoader.getIcon(strings[18], strings[22], 16));
		buttonPane.add(okButton, strings[17]);
		// Enter anywhere in the dialog presses OK, which keeps the typed text.
		getRootPane().setDefaultButton(okButton);
		passwordField.setText("");
		pack();
			// Runs after the whole layout is built, so construction has finished before the
			// Environment key is cleared.
			if (Settings4.getCurrent() == null)
					Environment.setKey("");
	}
	
    /**
     * The source is cast to JTextField, which JPasswordField extends. The trimming setText fires
     * the listener again, but the shorter text then passes the length check, so the calls stop
     * after one round.
     */
    private void enforceMaxLength(final ChangeEvent dce) {
        final JTextField tempTextField = (JTextField) dce.getSource();
        if (tempTextField != null) {
            final String text = tempTextField.getText();
            if (text.length() > maxLength) {
                tempTextField.setText(text.substring(0, maxLength));
            }
        }
    }
	/**
	 * setVisible blocks on a modal dialog, so the field is read only after closeDialog has hidden
	 * it.
	 */
	public String askPassword(){
		setLocationRelativeTo(owner);			setVisible(true);
		return getPassword();
	}


	public String getPassword() {
		// Builds a String from the field's char array; after Close or Escape it is empty.
		return String.valueOf(passwordField.getPassword());
	}

	/**
	 * Hiding first releases the blocked setVisible in askPassword; dispose then frees the window,
	 * while the field object stays readable for getPassword.
	 */
	final void closeDialog(){
		setVisible(false);
		dispose();
	}
}
