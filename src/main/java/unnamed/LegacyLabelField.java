/*
 * Deprecated CopyMenus subclass whose constructor passes its four arguments straight to the
 * superclass.
 */
package unnamed;

import javax.swing.JLabel;

@Deprecated
public class LegacyLabelField extends CopyMenus {
	public LegacyLabelField(JLabel jLabel, String text, String color, boolean b) {
		super(jLabel, text, color, b);
	}
}
