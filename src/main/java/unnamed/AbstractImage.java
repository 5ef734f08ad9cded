/*
 * Base for fixed-size images that hold a width, a height and a colour model and can be turned into
 * OpenCV, AWT and Java 3D image forms. Conversion runs one way: toImageComponent calls
 * toBufferedImage, which converts the result of toMat, so a subclass that overrides toMat changes
 * all three outputs. The base toMat only allocates a matrix of the format's cv type and throws
 * when ImageUtil reports OpenCV unavailable. Static factories build RGB SolidImage or
 * BorderedImage instances.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.jogamp.java3d.ImageComponent2D;
import org.opencv.core.Mat;

import app.stitch.MatConverter;
import geometry.Color3Float;

public abstract class AbstractImage{

	protected final int width, height;

	/**
	 * Package-visible colour model; its cvType sets the element type of the matrix that toMat
	 * allocates.
	 */
	final ColorModel2 format;

	private static final String TEXT;

	static {
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			chars[i] = (char) (chars[i] ^ (53 ^ mask(i)));
			i++;
		} while (i < chars.length);
		TEXT = new String(chars).intern();
	}

	public static final Color3Float DEFAULT_COLOR = Color3Float.fromColor(Color.BLUE);

	private static int mask(int i){
		switch (i % 7) {
			case 0:
				return 90;
			case 1:
				return 27;
			case 2:
				return 108;
			case 3:
				return 91;
			case 4:
				return 1;
			case 5:
				return 98;
			default:
				return 39;
		}
	}

	/**
	 * Defaults the colour model to RGB.
	 */
	protected AbstractImage(int width, int height){
		this(width, height, ColorModel2.RGB);
	}

	protected AbstractImage(int width, int height, ColorModel2 format){
		this.width=width;
		this.height=height;
		this.format=format;
	}

	public final ImageComponent2D toImageComponent(){
		return ImageUtil.toImageComponent(toBufferedImage());
	}

	public final BufferedImage toBufferedImage(){
		return MatConverter.matToImage(toMat());
	}

	/**
	 * Mat takes rows first, so height comes before width; no pixel values are written here.
	 */
	public Mat toMat(){
		if(ImageUtil.isOpenCvAvailable())return new Mat(height, width, format.cvType);
		else throw new UnsupportedOperationException(TEXT);
	}

	public static SolidImage createDefault(int width, int height){
		return create(width, height, DEFAULT_COLOR);
	}

	public static SolidImage create(int width, int height, Color3Float color){
		return new SolidImage(width, height, ColorModel2.RGB, color);
	}

	public static BorderedImage createTwoColor(int width, int height, Color3Float edge_color, Color3Float inner){
		return new BorderedImage(width, height, ColorModel2.RGB, edge_color, inner);
	}

	/**
	 * Returns a new SolidImage built from this image and the colour rather than changing this one.
	 */
	public SolidImage withColor(Color3Float color){
		return new SolidImage(this, color);
	}
}
