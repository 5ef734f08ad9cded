/*
 * Maps scalar values to colours and draws a matching legend. The constructor fills a 1530-entry
 * hue wheel that runs red, yellow, green, cyan, blue, magenta and back toward red, changing one
 * channel per step. It then pins seven level values to seven wheel positions and renders a
 * 500-pixel legend once. colorFor finds the adjacent pair of levels that brackets a value and
 * interpolates linearly between their wheel positions. renderLegend paints the same wheel span as
 * a strip, with a label at each level.
 */
package unnamed;

import geometry.MutablePoint2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class ColorScale {
    /**
     * Size of the colour table, 6 × 255 entries. It is also the modulus that wraps negative table
     * positions.
     */
    private int image = 1530;
    private int[] reds;
    private int[] greens;
    private int[] blues;
    private int originIndex;
    private int segment1End;
    private int segment2End;
    private int segment3End;
    private int segment4End;
    private int segment5End;
    /**
     * Expected to run from the highest value at index 0 to the lowest at index 6, because colorFor
     * tests levels[i+1] <= value <= levels[i]. levels[i] sits at wheel position levelIndices[i].
     */
    private float[] levels = new float[7];
    private int[] levelIndices = new int[7];
    private BufferedImage image2;
    private static final String FONT_NAME = decode("".toCharArray());

    // Decodes an obfuscated string literal in place
    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 49;
                    break;
                case 4:
                    key = 85;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (107 ^ key));
        }
        return new String(chars).intern();
    }

    public BufferedImage getImage() {
        return this.image2;
    }

    public ColorScale(final float level6, final float level5, final float level4, final float level3, final float level2, final float level1, final float level0) {
        this.reds = new int[this.image];
        this.greens = new int[this.image];
        this.blues = new int[this.image];
        int i = 0;
        this.reds[i] = 255;
        this.greens[i] = 0;
        this.blues[i] = 0;
        this.originIndex = i;
        int greenRise = 1;
        while (greenRise <= 255) {
            this.reds[++i] = 255;
            this.greens[i] = greenRise;
            this.blues[i] = 0;
            ++greenRise;
        }
        this.segment1End = i;
        int redFall = 1;
        while (redFall <= 255) {
            this.reds[++i] = 255 - redFall;
            this.greens[i] = 255;
            this.blues[i] = 0;
            ++redFall;
        }
        this.segment2End = i;
        int blueRise = 1;
        while (blueRise <= 255) {
            this.reds[++i] = 0;
            this.greens[i] = 255;
            this.blues[i] = blueRise;
            ++blueRise;
        }
        this.segment3End = i;
        int greenFall = 1;
        while (greenFall <= 255) {
            this.reds[++i] = 0;
            this.greens[i] = 255 - greenFall;
            this.blues[i] = 255;
            ++greenFall;
        }
        this.segment4End = i;
        int redRise = 1;
        while (redRise <= 255) {
            this.reds[++i] = redRise;
            this.greens[i] = 0;
            this.blues[i] = 255;
            ++redRise;
        }
        this.segment5End = i;
        int blueFall = 1;
        // Stops at 254, so the table ends at (255, 0, 1), one step before red. This keeps the
        // wheel at exactly 1530 entries without repeating red.
        while (blueFall <= 254) {
            this.reds[++i] = 255;
            this.greens[i] = 0;
            this.blues[i] = 255 - blueFall;
            ++blueFall;
        }
        // Starts 255 steps before red, which wraps to the magenta entry 1275. The top band
        // therefore runs from magenta to red, and the full level span covers 1531 wheel steps.
        this.levelIndices[0] = this.segment5End - this.image;
        this.levelIndices[1] = this.originIndex;
        this.levelIndices[2] = this.segment1End;
        this.levelIndices[3] = this.segment2End;
        this.levelIndices[4] = this.segment3End;
        this.levelIndices[5] = this.segment4End;
        this.levelIndices[6] = this.segment5End;
        this.levels[0] = level0;
        this.levels[1] = level1;
        this.levels[2] = level2;
        this.levels[3] = level3;
        this.levels[4] = level4;
        this.levels[5] = level5;
        this.levels[6] = level6;
        this.image2 = this.renderLegend(500);
    }

    public ColorScale(final float step) {
        // The arguments are listed from level6 down to level0. With step 1, the levels become 30,
        // 10, 1, 0, -1, -10, -30 at indices 0 to 6.
        this(-30.0f * step, -10.0f * step, -step, 0.0f, step, 10.0f * step, 30.0f * step);
    }

    public Color colorFor(final double value) {
        // Together with the next min, this clamps the value into [levels[6], levels[0]], so values
        // beyond the outer levels take the end colours.
        final float max = Math.max((float)value, this.levels[6]);
        final int flag = Channel.controlFlag();
        final float min = Math.min(max, this.levels[0]);
        int i = 0;
        // Channel.controlFlag only decides whether the bound test runs before the first band.
        // Bands are then tested in order from index 0, and null is returned once all six fail, as
        // happens for a NaN value.
        boolean check = flag == 0;
        while (true) {
            if (check) {
                if (i >= this.levels.length - 1) {
                    return null;
                }
                check = false;
                continue;
            }
            final float lower = this.levels[i + 1];
            final float upper = this.levels[i];
            final float span = upper - lower;
            final int nextIndex = this.levelIndices[i + 1];
            final int index = this.levelIndices[i];
            if (min >= lower && min <= upper) {
                // Example with step 1 and value 20: band 0 spans 10..30, and the offset is
                // (int)((30-20)/20 × 255) = 127. The position -255+127 = -128 wraps to 1402, which
                // gives the colour (255, 0, 128).
                final int colorIndex = (index + (int)((upper - min) / span * (nextIndex - index)) + this.image) % this.image;
                return new Color(this.reds[colorIndex], this.greens[colorIndex], this.blues[colorIndex]);
            }
            ++i;
            check = true;
        }
    }

    public BufferedImage renderLegend(final int height) {
        final int firstIndex = this.levelIndices[0];
        final int count = this.levelIndices[6] - firstIndex + 1;
        // Pixels per wheel step: with height 500 and 1531 steps, this is about 0.32.
        final float scale = (height - 10) / (float)count;
        final BufferedImage strip = new BufferedImage(1, count, 1);
        for (int i = 0; i < count; ++i) {
            // Uses the same wrap as colorFor, so row 0 holds the magenta entry for levels[0] and
            // the last row holds levels[6].
            final int colorIndex = (firstIndex + i + this.image) % this.image;
            strip.setRGB(0, i, 255 << 24 | this.reds[colorIndex] << 16 | this.greens[colorIndex] << 8 | this.blues[colorIndex]);
        }
        // Type 2 is TYPE_INT_ARGB, so the area beside the strip stays transparent.
        final BufferedImage legend = new BufferedImage(100, height, 2);
        final Graphics2D graphics = legend.createGraphics();
        // Stretches the one-pixel strip to 10 pixels wide and height-10 tall, leaving the top 10
        // pixels free.
        graphics.drawImage(strip, 0, 10, 10, height - 10, null);
        final Font font = new Font(FONT_NAME, Font.PLAIN, 15);
        graphics.setFont(font);
        final AffineTransform affineTransform = new AffineTransform();
        affineTransform.setToIdentity();
        for (int j = 0; j < this.levelIndices.length; ++j) {
            final String label = Unit.MILLIMETER.format(Unit.convert(this.levels[j], Unit.MILLIMETER, Unit.METRE), 0);
            // Places each label at its level's row in the scaled strip. With height 500, the level
            // at wheel position 0 lands at y = 10 + (int)(0.32 × 255) = 91.
            final int y = 10 + (int)(scale * (this.levelIndices[j] - firstIndex));
            Painter.drawText(graphics, label, new MutablePoint2d(5 + 0 + 10, y), font, false, Color.WHITE, Color.BLACK, 1.0f, 0.0f, affineTransform);
        }
        graphics.dispose();
        return legend;
    }
}
