package unnamed;

import java.awt.Color;

import geometry.Vector3Double;

/**
 * Colours of shaded surfaces.
 */
public final class Shading {
	/** The share of the colour lit without regard to the light's direction. */
	private static final double AMBIENT = 0.3;

	private Shading() {
	}

	/** The colour with the alpha, red, green and blue channels (0 to 255 each). */
	public static int pack(int alpha, int red, int green, int blue) {
		return ((alpha & 0xff) << 24) | ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
	}

	/** The colour as six hexadecimal digits of red, green and blue. */
	public static String format(Color color) {
		return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * The RGB colour lit by a light from the light direction onto a surface with the normal (diffuse
	 * shading with an ambient share); the side facing away from the viewer along the ray direction is
	 * shaded as if its normal were turned round. Without a normal or a light the colour is
	 * returned unshaded.
	 */
	public static Color shade(int rgb, Vector3Double normal, Vector3Double light, Vector3Double ray) {
		if (normal == null || light == null) {
			return new Color(rgb & 0xffffff);
		}
		Vector3Double n = new Vector3Double(normal);
		if (n.lengthSquared() > 0.0) {
			n.normalize();
		}
		if (ray != null && n.dot(ray) > 0.0) {
			n.negate();
		}
		Vector3Double l = new Vector3Double(light);
		if (l.lengthSquared() > 0.0) {
			l.normalize();
		}
		double diffuse = Math.max(0.0, -n.dot(l));
		double factor = AMBIENT + (1.0 - AMBIENT) * diffuse;
		int r = (int) Math.round(((rgb >> 16) & 0xff) * factor);
		int g = (int) Math.round(((rgb >> 8) & 0xff) * factor);
		int b = (int) Math.round((rgb & 0xff) * factor);
		return new Color(Math.min(255, r), Math.min(255, g), Math.min(255, b));
	}
}
