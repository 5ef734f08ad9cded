/*
 * ActionPopupMenu subclass that adds nothing and keeps all inherited behavior.
 */
package unnamed;

public class SimplePopup extends ActionPopupMenu {
	
}
