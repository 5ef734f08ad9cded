/*
 * A Runnable that gives keyboard focus to one Swing component each time it runs.
 */
package unnamed;

import javax.swing.JComponent;

class FocusRequester implements Runnable
{
	private JComponent component;
	
	public FocusRequester(final JComponent c)
	{
		this.component = c;
	}
	
	@Override
	public void run()
	{
		this.component.grabFocus();
	}
}
