package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Loads icons and images from the class path (or, failing that, from the file system), scaled to the
 * requested size and cached. A missing icon is a blank (fully transparent) placeholder of the requested
 * size, so that buttons and labels keep their layout.
 */
public final class IconLoader {
	/** Edge length of a placeholder whose size was not given. */
	private static final int DEFAULT_SIZE = 16;

	private static final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

	private IconLoader() {
	}

	/**
	 * The icon {@code name} in {@code folder}, scaled to {@code size} pixels high (0 keeps the image's size).
	 */
	public static ImageIcon load(String folder, String name, int size) {
		String path = resolve(folder, name);
		return icons.computeIfAbsent(path + '@' + size, k -> createIcon(path, size));
	}

	/** Same as {@link #load(String, String, int)}. */
	public static ImageIcon loadIcon(String folder, String name, int size) {
		return load(folder, name, size);
	}

	/** Same as {@link #load(String, String, int)}. */
	public static ImageIcon getIcon(String folder, String name, int size) {
		return load(folder, name, size);
	}

	/** The icon at the path {@code name}, scaled to {@code size}. */
	public static ImageIcon getSizedIcon(String name, int size) {
		return load("", name, size);
	}

	/** The image at {@code path}, or null when there is none. */
	public static BufferedImage getImage(String path) {
		return readImage(resolve("", path));
	}

	/** Same as {@link #getImage(String)}. */
	public static BufferedImage loadImage(String path) {
		return getImage(path);
	}

	/**
	 * An icon showing {@code icon} followed by {@code text}, in the default label font.
	 */
	public static ImageIcon composeIcon(Icon icon, String text) {
		Font font = new JLabel().getFont();
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D pg = probe.createGraphics();
		FontMetrics metrics = pg.getFontMetrics(font);
		pg.dispose();
		int gap = 4;
		int iconWidth = icon == null ? 0 : icon.getIconWidth();
		int iconHeight = icon == null ? 0 : icon.getIconHeight();
		int textWidth = text == null || text.isEmpty() ? 0 : metrics.stringWidth(text);
		int width = Math.max(1, iconWidth + (textWidth > 0 && iconWidth > 0 ? gap : 0) + textWidth);
		int height = Math.max(1, Math.max(iconHeight, metrics.getHeight()));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (icon != null) {
			icon.paintIcon(null, g, 0, (height - iconHeight) / 2);
		}
		if (textWidth > 0) {
			g.setFont(font);
			g.setColor(Color.BLACK);
			int x = iconWidth + (iconWidth > 0 ? gap : 0);
			g.drawString(text, x, (height - metrics.getHeight()) / 2 + metrics.getAscent());
		}
		g.dispose();
		return new ImageIcon(image);
	}

	/** A blank, fully transparent image of the given size. */
	public static BufferedImage createPlaceholder(int width, int height) {
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}

	private static ImageIcon createIcon(String path, int size) {
		BufferedImage image = readImage(path);
		if (image == null) {
			int edge = size > 0 ? size : DEFAULT_SIZE;
			return new ImageIcon(createPlaceholder(edge, edge));
		}
		if (size <= 0 || image.getHeight() == size) {
			return new ImageIcon(image);
		}
		int width = Math.max(1, Math.round(image.getWidth() * (size / (float) image.getHeight())));
		return new ImageIcon(image.getScaledInstance(width, size, Image.SCALE_SMOOTH));
	}

	private static String resolve(String folder, String name) {
		String f = folder == null ? "" : folder;
		String n = name == null ? "" : name;
		if (f.isEmpty() || n.isEmpty()) {
			return f + n;
		}
		return f.endsWith("/") || n.startsWith("/") ? f + n : f + '/' + n;
	}

	private static BufferedImage readImage(String path) {
		if (path == null || path.isEmpty() || path.endsWith("/")) {
			return null;
		}
		try {
			String resource = path.startsWith("/") ? path.substring(1) : path;
			URL url = IconLoader.class.getClassLoader().getResource(resource);
			if (url != null) {
				return ImageIO.read(url);
			}
			File file = new File(path);
			if (file.isFile()) {
				return ImageIO.read(file);
			}
		}
		catch (IOException | RuntimeException e) {
			Log.LOG.warn(e);
		}
		return null;
	}
}
