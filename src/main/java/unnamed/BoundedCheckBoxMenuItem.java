/*
 * Check-box menu item whose preferred size is kept between its minimum and maximum sizes, so
 * layouts that ask for it never get a size outside those bounds.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class BoundedCheckBoxMenuItem extends JCheckBoxMenuItem {
	private static final long serialVersionUID = 1L;
	 
	    public BoundedCheckBoxMenuItem(String iText, Icon icon )
	    {
	        super( iText, icon );
	    }
	 
	    @Override
	    public Dimension getPreferredSize()
	    {
	        Dimension dim    = super.getPreferredSize();
	        Dimension minDim = getMinimumSize();
	        Dimension maxDim = getMaximumSize();
	 
	        // The minimum is applied first and then the maximum, so preferred 300, minimum 50 and
	        // maximum 200 gives 200, and the maximum wins if it is below the minimum.
	        dim.width  = Math.min( Math.max( dim.width , minDim.width  ), maxDim.width  );
	        dim.height = Math.min( Math.max( dim.height, minDim.height ), maxDim.height );
	 
	        return dim;
	    }
	    
}
