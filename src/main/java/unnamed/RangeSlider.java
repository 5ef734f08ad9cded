package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider with a lower and an upper value. The enclosed range is shown as
 * an area filled with color.
 */
public class RangeSlider extends JPanel 
                         implements MouseListener, MouseMotionListener, ChangeListener {

	private static final long serialVersionUID = 1L;
	
	/**
     * The width of the slider. Determines the scale.
     */
    private int trackWidth;
    /**
     * Border sizes
     */
    private int marginLeft = 5, marginRight = 10;
    /**
     * The thumb start point
     */
    private int thumbOffset = 5;
    /**
     * The minimum allowed value of the slider.
     */
    private int minimum=0;
    /**
     * The maximum allowed value of the slider.
     */
    private int maximum=0;
    /**
     * The currently set minimum value in the slider.
     */
    private int lowerValue;
    /**
     * The currently set maximum value in the slider.
     */
    private int value;
    /**
     * The color filled between the two selected values.
     */
    private Color fillColor = new Color(145,168,172,125);
    /**
     * The last mouse point. Is set by pressing the mouse and contains the
     * point where the mouse was last dragged.
     */
    static Point lastPoint;
    /**
     * The last pressed mouse button. Can be used to check which value is
     * currently dragged, or whether there is a drag at all.
     */
    private int pressedButton = 0;
    /**
     * If true, the first mouse button moves the lower value and the lower
     * value is shown. Otherwise only the upper value is selectable.
     */
    private boolean dualThumb = false;
    /**
     * If true, the currently selected value(s) will be shown next to the
     * slider.
     */
    private boolean showLabels = true;
    /**
     * If true, the selected value will be shown as percentage instead of
     * absolute value. Only available, if showLabels is also true.
     */
    private boolean showRange = false;
    /**
     * The step width by which the values are snapped.
     */
    private int step = 1;

	/** The real value of the first step (for a slider made with real bounds). */
	private double realMinimum = 0;
	/** The real size of a step (for a slider made with real bounds). */
	private double realStep = 1;
	/** Labels shown under the track, by step; null for none. */
	private java.util.Dictionary<Integer, ? extends javax.swing.JComponent> labelTable;
	/** Whether the labels of {@link #labelTable} are shown. */
	private boolean paintLabels;
	/** Gives the text of the shown value from the step; null for the step itself. */
	private java.util.function.Function<Integer, String> labelFormatter;

	private static final String fontName;
	
	static
	{
		final char[] chars = "".toCharArray();
		int index = 0;
		// every character is XORed with a fixed key and a key that cycles every seven characters
		if (chars.length > 0) do
		{
			chars[index] ^= 125 ^ (index % 7 == 0 ? 0x1D : index % 7 == 1 ? 0x6C : index % 7 == 2 ? 0x2 : index % 7 == 3 ? 0x17 : index % 7 == 4 ? 0x41 : index % 7 == 5 ? 0x7B : 0x49);
			index++;
		} while (index < chars.length);
		fontName = new String(chars).intern();
	}

    /**
     * Constructor.
     * @param min Minimum of possible values.
     * @param max Maximum of possible values.
     */
    public RangeSlider(int min, int max, int st, boolean twoThumbs, boolean showLabels, boolean showPercent)
    {
    	addFocusListener(new RepaintFocusListener(this));
        this.minimum = min;
        this.maximum = max;
        step = st;
        dualThumb = twoThumbs;
        value = this.maximum;

    	setPreferredSize(new Dimension(200, 20));
    	setFocusable(true);
    	addMouseListener(this);
    	addMouseMotionListener(this);
    	setBorder(null);
    	setFont(new Font(fontName, Font.PLAIN, 9));
    	setLayout(null);
    	trackWidth = getWidth() - (marginLeft + marginRight);

   }

    /**
     * A slider of real values from {@code min} to {@code max} in steps of {@code step}.
     */
    public RangeSlider(double min, double max, double step)
    {
        this(0, (int) Math.round((max - min) / step), 1, false, true, false);
        this.realMinimum = min;
        this.realStep = step;
    }

    /** Maps a step of the slider to its real value. */
    public java.util.function.Function<Integer, Double> getValueMapper()
    {
        return tick -> realMinimum + tick * realStep;
    }

    /** The real value of the slider. */
    public double getRealValue()
    {
        return getValueMapper().apply(value);
    }

    /** Moves the slider to the step nearest to the real value. */
    public void setRealValue(double realValue)
    {
        setValue((int) Math.round((realValue - realMinimum) / realStep));
    }

    /** Sets the labels shown under the track, by step. */
    public void setLabelTable(java.util.Dictionary<Integer, ? extends javax.swing.JComponent> labels)
    {
        this.labelTable = labels;
        repaint();
    }

    /** Whether the labels of the label table are shown. */
    public void setPaintLabels(boolean paint)
    {
        this.paintLabels = paint;
        repaint();
    }

    /** Sets how the shown value is written, from its step. */
    public void setLabelFormatter(java.util.function.Function<Integer, String> formatter)
    {
        this.labelFormatter = formatter;
        repaint();
    }

	@Override
	public boolean hasFocus()
	{
		return super.hasFocus();
	}

	@Override
    protected void paintComponent(Graphics graphics1)
    {
        super.paintComponent(graphics1);
        Graphics2D graphics = (Graphics2D) graphics1;
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	trackWidth = getWidth() - (marginLeft + marginRight);
        int percent = (value * 100) / maximum;  
        int pixel = marginLeft+(percent * trackWidth) / 100;  
        int lowerPercent = (lowerValue * 100) / maximum; 
        int pixel2 =  marginLeft + (lowerPercent * trackWidth) / 100;
        graphics.setColor(Color.LIGHT_GRAY);
        
        // Draw background line
        graphics.drawRect(marginLeft-thumbOffset,4, trackWidth,getHeight()-10);
        graphics.setColor(Color.DARK_GRAY);
        graphics.drawRect(marginLeft-thumbOffset, 4, pixel-pixel2,getHeight()-10);
        graphics.setColor(Color.white);
        graphics.fillRect(marginLeft+1,5, trackWidth-1, getHeight()-11);
        graphics.setColor(fillColor);
        graphics.fillRect(pixel2, 4, pixel-pixel2, getHeight()-9);
        
        // Draw Thumb
        int diameter = 12;
        Stroke strokeOrig = graphics.getStroke();
    	final Settings4 [ ]	settings = FileUtil.getSettings();
        graphics.setColor(Color.WHITE);
        graphics.fillOval(marginLeft+pixel - pixel2-5,getHeight()/2 - diameter/2-1 , diameter, diameter);
        graphics.setStroke(new BasicStroke(2));
        if  (hasFocus())
        {			   
            graphics.setPaint(Color.DARK_GRAY);
     	    if (settings != null)
     	    {
     	        Settings4.setSettings(new Settings4[2]);
     	        graphics.setPaint(Color.GRAY);
     	    }
        }
        else graphics.setPaint(Color.GRAY);
        graphics.drawOval(marginLeft+pixel - pixel2-5, getHeight()/2 - diameter/2-1, diameter, diameter);
        graphics.setStroke(strokeOrig);
        // Draw value(s)
        if (showLabels)
        {
            String str1 = "";
    		graphics.setColor(Color.DARK_GRAY);
            Font orig = getFont();
            
            if (showRange)
            {
                str1 = String.valueOf(percent);
     	        if (settings != null) 
                    str1 = String.valueOf(value);
            }
            else 
                str1 = labelFormatter != null ? labelFormatter.apply(value) : String.valueOf(value);
            int w = getFontMetrics(orig).stringWidth(str1);
            int margX=8; int margY=7;
            		
            int px1 = marginLeft + pixel - pixel2 - (w+margX);
            if (px1 < pixel2)
                px1 = pixel + margX+5;
            
            graphics.drawString(str1, px1, getHeight()-margY);
            
            if (dualThumb)
            {
                graphics.drawString(String.valueOf(lowerPercent), pixel2, getHeight()-3);
            }
        }
        if (paintLabels && labelTable != null && maximum > 0)
        {
            graphics.setColor(Color.DARK_GRAY);
            for (java.util.Enumeration<Integer> e = labelTable.keys(); e.hasMoreElements();)
            {
                Integer tick = e.nextElement();
                javax.swing.JComponent c = labelTable.get(tick);
                String text = c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : String.valueOf(c);
                int x = marginLeft + (tick * trackWidth) / maximum;
                graphics.drawString(text == null ? "" : text, x, getHeight() - 1);
            }
        }
    } 

    public int getValue()
    {
    	return value; 
    }

	public Object getValueObject()
	{
		return value; 
	}
    
    
    void setValue(int value2)
    {
       	final Settings4 [ ]	settings = FileUtil.getSettings();
        int old = value;
        value = value2;
        if (value2 > maximum) 
        {
        	value = maximum;
        }
        if (value2 < minimum && (settings != null || value2 <= maximum))
        	value = minimum;
        if (value <= lowerValue)
        {
        	lowerValue = value - step;
        	if (lowerValue < minimum)
        	{
        		lowerValue = minimum;
        		value = lowerValue + step;
        	}
        }
        if (old != lowerValue)
            repaint();
    }

    private void setLowerValue(int value2)
    {
       	final Settings4 [ ]	settings = FileUtil.getSettings();
        int old = lowerValue;
        if (dualThumb)
        {
            lowerValue = value2;
            if (value2 > maximum) 
            {
               	lowerValue = maximum;
            }
            if (value2 < minimum && (settings != null || value2 <= maximum))
               	lowerValue = minimum;
            if (lowerValue >= value)
            {
            	value = lowerValue + step;
            	if (value > maximum)
            	{
            		value = maximum;
            		lowerValue = value - step;
            	}
            }
        }
        if (old != lowerValue)
            repaint();
    }

    public void setFillColor(Color color)
    {
        fillColor = color;
    }

    Color getFillColor()
    {
        return fillColor;
    }

	@Override
	public void mouseEntered(MouseEvent e)
	{
		requestFocus();
	}


	@Override
	public void mouseExited(MouseEvent e)
	{
			this.getParent().requestFocus();
	}
	
    @Override
	public void mousePressed(MouseEvent e)
	{
		lastPoint = e.getPoint();
        int pixel = (lastPoint.x - marginLeft) * 100 / trackWidth+1;
    	final Settings4 [ ]	settings = FileUtil.getSettings();
        int ypos = pixel * maximum / 100;
        // snap to the step grid
        int pixelsnap = step * Math.round(ypos / step);
        if (pixelsnap == value)
        {        	
        	if (ypos > pixelsnap)
        	{
        		pixelsnap = pixelsnap + step;
        		if (settings != null)
        			pixelsnap = pixelsnap - step;
        	}
        	else
        	{
        		pixelsnap = pixelsnap - step;
        	}
        }
        
		pressedButton = e.getButton();
		if (pressedButton == MouseEvent.BUTTON1)
		{
			if (dualThumb)
			{
				setLowerValue(pixelsnap);
				if (settings == null)
                    return;
			}
	    	setValue(pixelsnap);
	    	if (settings == null)
                return;
		}
		if (pressedButton == MouseEvent.BUTTON3)
		{
	    	setValue(pixelsnap);
        }
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
	   	final Settings4 [ ]	settings = FileUtil.getSettings();

        lastPoint = e.getPoint();
        int pos = (((lastPoint.x - marginLeft) * 100 / trackWidth+1) * maximum) / 100;
        int pixelsnap = step * Math.round(pos / step);
        
        if (pressedButton == MouseEvent.BUTTON1){
            if (dualThumb)
            {
                setLowerValue(pixelsnap);
                if (settings == null)
                    return;
            }
            setValue(pixelsnap);
            if (settings == null)
                return;
        }
        if (pressedButton == MouseEvent.BUTTON3)
        {
            setValue(pixelsnap);
        }
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}


	@Override
	public void mouseClicked(MouseEvent e)
	{
	}


	@Override
	public void mouseMoved(MouseEvent e)
	{
	}


	@Override
	public void stateChanged(ChangeEvent e)
	{
	}

	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
	}   	

    @Override
	public void setMaximumSize(Dimension maxSize) {
    	super.setMaximumSize(maxSize);
    }

    @Override
	public void setMinimumSize(Dimension minSize)
    {
    	super.setMinimumSize(minSize);
   }
    
    @Override
	public void setVisible(boolean aFlag)
    {
    	super.setVisible(aFlag);
     }
    
    @Override
	public void setBounds(int x, int y, int width, int height)
    {
    	super.setBounds(x, y, width, height);
    }

    @Override
	public void setLocation(int x, int y) {
    	super.setLocation(x, y);
    }
    
}
