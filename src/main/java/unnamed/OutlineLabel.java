package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;

import javax.swing.JLabel;

/**
 * A label whose text is drawn with a light outline around its glyphs, so that it stays readable on any
 * background.
 */
public class OutlineLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	/** Effect of a scrolling text: the text moves by {@link #animationStep} pixels. */
	static final int EFFECT_SCROLL = 3;
	/** Effect of a pulsing colour: the text colour moves between the colours of {@link #gradientPaint}. */
	static final int EFFECT_PULSE = 4;

	/** Whether an animation ({@link GradientAnimator}) runs on the label. */
	volatile boolean animating;
	/** The animation effect; 0 for none. */
	volatile int effect;
	/** How far the scrolling text has moved, in pixels. */
	volatile int animationStep;
	/** The colours of the pulsing text. */
	GradientPaint gradientPaint;
	/** The time between two frames of the animation, in milliseconds. */
	long animationSteps = 100;

	/** The text waiting to be written into a status label ({@link StatusLabelClearTask}); "" for none. */
	String lastText = "";
	/** The font a status label gets back when it is hidden. */
	Font labelFont;
	/** The text colour a status label gets back. */
	Color defaultColor;
	/** The background colour a status label gets back. */
	Color accentColor;

	public OutlineLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		labelFont = getFont();
		defaultColor = getForeground();
		accentColor = getBackground();
	}

	/** Sets the font of the text. */
	public void setLabelFont(Font font) {
		setFont(font);
	}

	@Override
	protected void paintComponent(Graphics g) {
		String text = getText();
		if (text == null || text.isEmpty() || getIcon() != null) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			FontMetrics fm = g2.getFontMetrics(getFont());
			Insets insets = getInsets();
			int width = fm.stringWidth(text);
			int x = insets.left;
			if (getHorizontalAlignment() == CENTER) {
				x = (getWidth() - width) / 2;
			}
			else if (getHorizontalAlignment() == RIGHT || getHorizontalAlignment() == TRAILING) {
				x = getWidth() - insets.right - width;
			}
			if (effect == EFFECT_SCROLL && width > 0) {
				x -= animationStep % (getWidth() + width);
			}
			int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
			GlyphVector glyphs = getFont().createGlyphVector(g2.getFontRenderContext(), text);
			Shape outline = glyphs.getOutline(x, y);
			g2.setColor(Color.WHITE);
			g2.setStroke(new BasicStroke(2.0f));
			g2.draw(outline);
			g2.setColor(getForeground());
			g2.fill(outline);
		}
		finally {
			g2.dispose();
		}
	}
}
