/*
 * Swing slider look that draws a flat rectangular track and a thumb. The part of the track left of
 * the thumb is filled with a translucent highlight. The thumb is either a small circle or a
 * rounded box showing the current value as text from labelFormatter. BasicSliderUI drives layout
 * and painting: getThumbSize measures that text with thumbLabelFont, so calculateThumbSize and
 * calculateThumbLocation fit the thumb to the text before the base class places it. paintTrack,
 * paintThumb and getThumbSize all read the current value and the shared fields trackHeight,
 * thumbHeight and labelFormatter, so a new formatter changes both the drawn text and the thumb
 * width.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class CustomSliderUI extends BasicSliderUI
{
	/**
	 * Pixels the track rectangle is shifted left of trackRect.x in paintTrack; public so callers
	 * can tune it directly.
	 */
	public int trackInset = 10;
	private BasicStroke tickStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, new float[] { 1, 4 }, 0);
	private int trackHeight = 10;
	/**
	 * trackHeight + 6, which is 16 with the default 10; paintLabelThumb resets it to the same sum
	 * and getThumbSize adds 5, giving a 21-pixel-tall thumb.
	 */
	private int thumbHeight = trackHeight + 6;
	/**
	 * Alpha 125 of 255, used for the track border and for the filled part left of the thumb.
	 */
	private Color trackHighlight = new Color(145, 168, 172, 125);
	private boolean showLabel = false;
	private JSlider slider;
	/**
	 * Turns the slider value into the text on the thumb and beside the track; the default is the
	 * plain decimal form.
	 */
	private Function<Integer, String> labelFormatter = (s) -> String.valueOf(s);
	/**
	 * Bold and one point below trackHeight (9 by default); getThumbSize measures with this font
	 * and paintLabelThumb draws with it, so the measured and drawn text match.
	 */
	private Font thumbLabelFont = new Font(stringTable[2], Font.BOLD, trackHeight - 1);
	private boolean circleThumb = false;

	/**
	 * Creates a new CustomSliderUI
	 *
	 * @param slider The JSlider to apply this UI to
	 */
	public CustomSliderUI(final JSlider slider)
	{
		super(slider);
		this.slider = slider;
		// The UI paints only its own shapes, so the slider is made non-opaque to let the parent
		// background show around the track.
		this.slider.setOpaque(false);
	}

	public void setLabelFormatter(Function<Integer, String> labelFormatter)
	{
		// A null formatter falls back to the plain decimal one; a non-null formatter is kept only
		// when FileUtil.loadSettings() returns null, otherwise execution also reaches the reset to
		// the default.
		Settings4[] settings = FileUtil.loadSettings();

		if (labelFormatter != null)
		{
			this.labelFormatter = labelFormatter;
			if (settings == null)
			{
				return;
			}
		}
		this.labelFormatter = (s) -> String.valueOf(s);
	}

	public void setMaximum(int max)
	{
		slider.setMaximum(max);
		// JSlider may clamp its value to the new maximum, so a repaint refreshes the track fill
		// and the thumb text.
		slider.repaint();
	}

	/**
	 * Paints the slider with antialiasing switched on and keeps the component
	 * transparent.
	 *
	 * @param g the graphics context in which the slider should be painted
	 * @param c the component being painted
	 */
	@Override
	public void paint(Graphics g, JComponent c)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paint(g, c);
		// Set again after each paint, so opacity changed elsewhere after construction does not
		// stay in effect.
		c.setOpaque(false);
	}

	/**
	 * Does not paint a focus rectangle.
	 *
	 * @param g The <code>Graphics</code> object used for painting.
	 */
	@Override
	public void paintFocus(Graphics g)
	{
	}

	/**
	 * Paints a horizontal label using the default implementation.
	 *
	 * @param g         the graphics context.
	 * @param value     the value the label belongs to
	 * @param component the label component
	 */
	@Override
	protected void paintHorizontalLabel(Graphics g, int value, Component component)
	{
		super.paintHorizontalLabel(g, value, component);
	}

	/**
	 * Paints the slider track.
	 *
	 * @param g the <code>Graphics</code> context in which to paint
	 * @see #paint
	 * @see #paintThumb
	 */
	@Override
	public void paintTrack(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;

		// Centres a trackHeight-tall band in trackRect; for example trackRect.y 5 and height 20
		// give 5 + 10 - 5 = 10.
		int trackY = trackRect.y + (trackRect.height / 2) - (trackHeight / 2);

		int thumbX = thumbRect.x;

		// Saved so the one-pixel strokes below do not carry over into later painting.
		Stroke restoreStroke = g2.getStroke();

		// Whole track: full trackRect width starting trackInset pixels left of trackRect.x, white
		// when enabled and light grey when not, then outlined in the highlight colour.
		Rectangle r = new Rectangle(trackRect.x - trackInset, trackY, trackRect.width, trackHeight);

		g2.setPaint(slider.isEnabled() ? Color.white : Color.LIGHT_GRAY);
		g2.fill(r);

		g2.setStroke(new BasicStroke(1));
		g2.setPaint(trackHighlight);
		g2.draw(r);

		// Width is the thumb's absolute x, so the fill ends at thumbX + trackRect.x - trackInset;
		// when trackRect.x equals trackInset, that is the thumb's left edge.
		Rectangle r2 = new Rectangle(trackRect.x - trackInset, trackY, thumbX, trackHeight);
		g2.setPaint(slider.isEnabled() ? trackHighlight : Color.GRAY);
		g2.fill(r2);

		g2.setStroke(new BasicStroke(1));
		g2.setPaint(slider.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		g2.draw(r2);

		g2.setStroke(restoreStroke);

		// The text beside the track only appears with a circular thumb, since the box thumb
		// already shows the value.
		if (showLabel && circleThumb == true)
		{
			g2.setFont(new Font(stringTable[0], Font.PLAIN, trackHeight - 1));
			String label = labelFormatter.apply(slider.getValue());
			Font g2Font = g2.getFont();
			FontMetrics fm = g2.getFontMetrics(g2Font);
			int labelWidth = fm.stringWidth(label);
			int padX = 3;
			// Puts the label left of the thumb with a 3-pixel gap, or right of it if it would
			// start within 12 pixels of the left edge; thumb x 20 and a 15-pixel label give 20 -
			// 18 = 2 < 12, so x becomes 20 + 16 + 9 = 45.
			int labelX = thumbRect.x - (labelWidth + padX);
			if (labelX < 4 * padX)
				labelX = thumbRect.x + thumbHeight + (3 * padX);
			// Baseline one pixel above the band's bottom keeps the text within the track height.
			g2.drawString(label, labelX, trackY + trackHeight - 1);
		}

	}

	/**
	 * Draws a dotted line through the middle of the track.
	 *
	 * @param g the graphics object to render with
	 */
	public void paintTicks(Graphics2D g)
	{
		// A horizontal slider gets a dotted line across the middle of trackRect and returns when
		// FileUtil.loadSettings() is null, otherwise it also gets the vertical centre line; a
		// vertical slider gets only the vertical line, and the stroke is restored on every path.
		Stroke stroke = g.getStroke();
		Settings4[] settings = FileUtil.loadSettings();
		g.setStroke(tickStroke);
		g.setPaint(Color.BLACK);
		if (slider.getOrientation() == JSlider.HORIZONTAL)
		{
			g.drawLine(trackRect.x, trackRect.y + (trackRect.height / 2), trackRect.x + trackRect.width, trackRect.y + (trackRect.height / 2));
			if (settings == null)
			{
				g.setStroke(stroke);
				return;
			}
		}
		g.drawLine(trackRect.x + (trackRect.width / 2), trackRect.y, trackRect.x + (trackRect.width / 2), trackRect.y + trackRect.height);
		g.setStroke(stroke);
	}

	/**
	 * Paints the slider thumb, either as a circle or as a rounded box holding
	 * the current value.
	 *
	 * @param g the <code>Graphics</code> object used for painting the thumb
	 * @see #calculateThumbSize
	 * @see #calculateThumbLocation
	 */
	@Override
	public void paintThumb(Graphics g)
	{
		// circleThumb selects the circle; the label box is drawn when it is unset, and after the
		// circle too when FileUtil.loadSettings() returns non-null.
		Settings4[] settings = FileUtil.loadSettings();

		Graphics2D g2 = (Graphics2D) g;

		if (circleThumb)
		{
			paintCircleThumb(g2);
			if (settings == null)
			{
				return;
			}
		}
		paintLabelThumb(g2);
	}

	public void paintCircleThumb(Graphics2D g2)
	{
		// Circle of diameter thumbRect.width - 4, centred vertically on the track's middle using
		// half the thumb width, outlined with a 2-pixel dark stroke that is reverted afterwards.
		int y = (trackRect.y + (trackRect.height / 2)) - thumbRect.width / 2;
		int size = thumbRect.width - 4;
		Shape thumbPath = new Ellipse2D.Double(thumbRect.x + 1, y + 2, size, size);
		g2.setPaint(Color.white);
		g2.fill(thumbPath);
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(2));
		g2.setPaint(Color.DARK_GRAY);
		g2.draw(thumbPath);
		g2.setStroke(stroke);

	}

	public void paintLabelThumb(Graphics2D g2)
	{
		// Reset here because getThumbSize reads it on the next layout.
		thumbHeight = trackHeight + 6;

		int location = (trackRect.y + (trackRect.height / 2)) - thumbRect.width / 2;
		int width = thumbRect.width + 3;
		int height = trackHeight + 4;

		int xLocation = thumbRect.x;
		g2.setFont(thumbLabelFont);
		String str = labelFormatter.apply(slider.getValue());
		int strWidth = g2.getFontMetrics().stringWidth(str);
		int fontHeight = g2.getFontMetrics().getHeight();
		// Left padding by text length: 7 for one character, 5 for two, 4 for three or more; the
		// box is the text width plus twice this, whereas getThumbSize uses 8, 5 and 5, so the box
		// and thumbRect can differ in width.
		int xstartinit = 5;
		if (str.length() < 2)
			xstartinit = 7;
		if (str.length() > 2)
			xstartinit = 4;
		int xstart = thumbRect.x + xstartinit;

		// Corner arcs of 8, height trackHeight + 4 (14 by default), drawn from the thumb's
		// top-left corner.
		Shape thumbPath = new RoundRectangle2D.Double(xLocation, thumbRect.y, strWidth + 2 * xstartinit, height, 8, 8);
		g2.setPaint(Color.white);
		g2.fill(thumbPath);
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(1));
		g2.setPaint(slider.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		g2.draw(thumbPath);
		g2.setStroke(stroke);
		g2.setColor(slider.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		// Baseline fontHeight - 2 below the thumb top keeps the text inside the box; the colour
		// follows the enabled state like the outline.
		g2.drawString(str, xstart, thumbRect.y + fontHeight - 2);
	}

	/**
	 * Returns computed size for the thumb.
	 *
	 * @return <code>Dimension</code> object with computed sizes for the thumb.
	 * @see #calculateThumbLocation
	 * @see #calculateThumbSize
	 */
	@Override
	protected Dimension getThumbSize()
	{
		// Measures the formatted value with thumbLabelFont in an identity transform, antialiased,
		// fractional-metrics context, so no Graphics is needed during layout; "42" at 12 pixels
		// wide gives 12 + 10 = 22, and the height is thumbHeight + 5.
		String str = labelFormatter.apply(slider.getValue());
		AffineTransform affinetransform = new AffineTransform();
		FontRenderContext frc = new FontRenderContext(affinetransform, true, true);

		int xstartinit = 5;
		if (str.length() < 2)
			xstartinit = 8;
		if (str.length() > 2)
			xstartinit = 5;

		int strWidth = (int) thumbLabelFont.getStringBounds(str, frc).getWidth() + 2 * xstartinit;
		int fontHeight = (int) thumbLabelFont.getStringBounds(str, frc).getHeight();

		return new Dimension(strWidth, thumbHeight + 5);
	}

	@Override
	protected void calculateThumbSize()
	{
		// The thumb width depends on the current value's text, so the size is taken fresh from
		// getThumbSize each time.
		Dimension size = getThumbSize();
		thumbRect.setSize(size.width, size.height);
	}

	@Override
	protected void calculateThumbLocation()
	{
		// The size must be current first because the base class places the thumb using thumbRect's
		// width; text that grows with the value thus shifts the thumb correctly.
		calculateThumbSize();

		super.calculateThumbLocation();

		// After the base placement, the thumb is nudged 2 pixels left and 2 down.
		thumbRect.x -= 2;
		thumbRect.y += 2;

	}

	public void paintPointer(Graphics2D g2)
	{
		// Downward triangle inside the thumb: top edge inset 2 pixels each side and a third of the
		// width above the thumb's vertical centre, apex thumb width - 4 below at the middle;
		// filled, then outlined with a 2-pixel stroke that is restored.
		int x1 = thumbRect.x + 2;
		int x2 = thumbRect.x + thumbRect.width - 2;
		int x3 = thumbRect.width - 4;
		int y = thumbRect.y + (thumbRect.height / 2) - (thumbRect.width / 3);

		GeneralPath arrow = new GeneralPath(PathIterator.WIND_EVEN_ODD);

		arrow.moveTo(x1, y);
		arrow.lineTo(x2, y);
		arrow.lineTo((x1 + x2) / 2, y + x3);
		arrow.closePath();

		g2.setPaint(new Color(81, 83, 186));
		g2.fill(arrow);

		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(2));
		g2.setPaint(new Color(131, 127, 211));
		g2.draw(arrow);
		g2.setStroke(stroke);
	}

	public void setShowLabel(boolean showLabel)
	{
		// Only has an effect when the thumb is circular; see paintTrack.
		this.showLabel = showLabel;
	}

	public boolean isShowLabel()
	{
		return showLabel;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		JFrame f = new JFrame();
		// Demo frame with a 0–100 slider whose formatter appends a string from the table to each
		// value.
		JSlider s = new JSlider(0, 100);
		s.setPaintLabels(true);
		CustomSliderUI ui = new CustomSliderUI(s);
		ui.setLabelFormatter((i) -> i + stringTable[1]);
		s.setUI(ui);
		f.add(s);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}

	/**
	 * Built once by the static initializer and read for the font names and the demo suffix.
	 */
	private static final String[] stringTable;

	static
	{
		String[] strings = new String[3];
		int j = 0;
		String literals = "";
		int length = literals.length();
		char nextChar = (char) 5;
		int shift = 22;
		int i = -1;
		// Reads the literal as segments whose length is the character before each one (the first
		// length is fixed). It XORs each character with shift combined with a key that cycles
		// every seven positions, and interns the results into the table in order.
		if (literals.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true)
		{
			i++;
			char[] decodedBuf = literals.substring(i, i + nextChar).toCharArray();
			int inc = 0;
			do
			{
				int n;
				switch (inc % 7)
				{
					case 0:
						n = 90;
						break;
					case 1:
						n = 84;
						break;
					case 2:
						n = 49;
						break;
					case 3:
						n = 77;
						break;
					case 4:
						n = 90;
						break;
					case 5:
						n = 93;
						break;
					default:
						n = 97;
						break;
				}
				decodedBuf[inc] = (char) (decodedBuf[inc] ^ (shift ^ n));
				inc++;
			}
			while (inc < decodedBuf.length);
			strings[j++] = new String(decodedBuf).intern();
			if ((i = i + nextChar) >= length)
			{
				break;
			}
			nextChar = literals.charAt(i);
		}
		stringTable = strings;
	}
}
