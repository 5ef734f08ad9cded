/*
 * Holds the mutable public state of a scene node, with private parent, attachment and two pick
 * trackers behind accessors. A static table of 26 strings is filled once at class load and
 * supplies property names, log messages and placeholder text. toString passes a fixed list of
 * names to collectProperties, which maps each recognised name to the text of one field and joins
 * name and value into a line. setParent and setAttachment store their argument and, when
 * Viewport2.debugEnabled is set, log the change through Log.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseMarker;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Transform3D;

@Deprecated
public class SceneNode2 {

	/**
	 * Assigned at the end of the static block from table entry 5, which is also the first name
	 * toString lists.
	 */
	public static final String TYPE_NAME;

	public int[] indexBuffer = null;

	public Object userData = null;

	public boolean visible = false;

	@TypeUseMarker
	private Item2 parent = null;

	public Object tag = null;

	public SceneGroup root = null;

	public Transform3D transform = new Transform3D();

	public MutablePoint3d bounds = new MutablePoint3d();

	@TypeUseMarker
	private PickState attachment = null;

	public MutablePoint3d size = null;

	public String label = null;

	public Object owner = null;

	public Vector3Double listener = null;

	public Marker2 state = new Marker2(null);

	public double offsetX = 0.0;

	public double offsetY = 0.0;

	public double scale = 1.0;

	public boolean selected = false;

	public boolean enabled = true;

	public boolean locked = false;

	public Item2 target;

	public Document2 content = null;

	private PickTracker primaryTrack = new PickTracker();

	private PickTracker secondaryTrack = new PickTracker();

	/**
	 * Indexed directly by toString, collectProperties and the log calls, so every index used must
	 * stay below 26.
	 */
	private static final String[] strings;

	// Decodes the string table: blocks of the first table use key 92, blocks of the second key 19.
	static {
		String[] decoded = new String[26];
		int stringIndex = 0;
		String encoded = "";
		int length = encoded.length();
		char ch = '\u0012';
		int pos = -1;
		int value = 92;
		int keyStart = -1;
		if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + ch).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 92;
					break;
				}
				// Each character is XORed with the current key combined with one of seven masks
				// chosen by its position in the block.
				chars[i] = (char) (chars[i] ^ (value ^ mask));
				i++;
			} while (i < chars.length);
			decoded[stringIndex++] = new String(chars).intern();
			// The character after each block gives the next block's length. When the first source
			// runs out, the loop switches to the second source and key, and keyStart set to 0 ends
			// the loop after that source.
			if ((pos += ch) < length) {
				ch = encoded.charAt(pos);
				continue;
			}
			if (keyStart == 0) {
				break;
			}
			encoded = "";
			length = encoded.length();
			ch = '(';
			pos = -1;
			value = 19;
			keyStart = 0;
		}
		strings = decoded;
		TYPE_NAME = strings[5];
	}

	/**
	 * Both trackers are created with the node, and this class never reassigns them, so the getters
	 * always return the same instances.
	 */
	public PickTracker getPrimaryTrack() {
		return primaryTrack;
	}

	public PickTracker getSecondaryTrack() {
		return secondaryTrack;
	}

	@TypeUseMarker
	public Item2 getParent() {
		return parent;
	}

	@TypeUseMarker
	public MutablePoint3d getAttachmentBounds() {
		// Returns null when there is no attachment, otherwise the point of the attachment's
		// element.
		return getAttachment() != null ? getAttachment().getElement().getPoint() : null;
	}

	@TypeUseMarker
	public PickState getAttachment() {
		return attachment;
	}

	public SceneNode2 setAttachment(PickState attachment) {
		if (Viewport2.debugEnabled && attachment != null) {
			Log.LOG.debug(strings[12] + attachment);
		}
		// Null clears the attachment, otherwise a new PickState constructed from the argument is
		// stored. Returning this lets calls be chained.
		this.attachment = (attachment != null) ? new PickState(attachment) : null;
		return this;
	}

	@Override
	public String toString() {
		// Nine names from the table. Each becomes one line, and table entry 17 is appended before
		// every line.
		String[] properties = new String[] { strings[5], strings[0], strings[1], strings[14], strings[24],
				strings[15], strings[11], strings[21], strings[9] };
		StringBuilder sb = new StringBuilder();
		List<String> lines = collectProperties(properties);
		for (String line : lines) {
			sb.append(strings[17]);
			sb.append(line);
		}

		return sb.toString();
	}

	public List<String> collectProperties(String[] propertyNames) {
		List<String> properties = new ArrayList<>();
		for (String propName : propertyNames) {
			// Kept as the value when the name matches no branch or the referenced object is null.
			String propValue = strings[2];

			if (propName.equals(strings[16])) {
				if (state != null)
					propValue = state.toString();
			} else if (propName.equals(strings[20])) {
				propValue = Boolean.toString(selected);
			} else if (propName.equals(strings[18])) {
				if (target != null)
					propValue = target.getDisplayName();
			} else if (propName.equals(strings[23])) {
				if (root != null)
					propValue = root.getModel().getName();
			} else if (propName.equals(strings[6])) {
				propValue = Boolean.toString(locked);
			} else if (propName.equals(strings[7])) {
				Item2 p = getParent();
				if (p != null)
					propValue = p.getDisplayName();
			} else if (propName.equals(strings[8])) {
				if (getAttachment() != null)
					propValue = getAttachment().toString();
			} else if (propName.equals(strings[22])) {
				propValue = bounds.toString();
			} else if (propName.equals(strings[13])) {
				if (content != null)
					propValue = content.getTitle();
			} else if (propName.equals(strings[25])) {
				if (primaryTrack != null)
					propValue = primaryTrack.toString();
			} else if (propName.equals(strings[19])) {
				if (secondaryTrack != null)
					propValue = secondaryTrack.toString();
			}
			// Joining with an empty middle piece puts two spaces between name and value, e.g.
			// "locked", "", "true" gives "locked  true".
			properties.add(String.join(" ", propName, "", propValue));
		}
		return properties;
	}

	public boolean isActive() {
		// A null state counts as inactive.
		return state != null ? state.hasShape() : false;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public void setParent(@TypeUseMarker Item2 parent) {
		this.parent = parent;
		// The parent is assigned before the debug check, so logging never changes what is stored.
		if (!Viewport2.debugEnabled) {
			return;
		}
		if (parent == null) {
			Log.LOG.error(strings[10]);
		} else {
			// Groups are logged by model name and other items by identifier, and all three cases
			// log at error level.
			if (parent instanceof SceneGroup) {
				SceneGroup root = (SceneGroup) parent;
				Log.LOG.error(strings[4] + root.getModel().getName());
			} else {
				Log.LOG.error(strings[3] + parent.getIdentifier());
			}
		}
	}

	public boolean isTopView(ViewMode expectedMode) {
		try {
			// A null state, context or viewport, or a null view mode, raises the exception caught
			// below, so any missing link yields false.
			return state.context.getViewport().getViewMode().equals(ViewMode.TOP_VIEW);
		} catch (NullPointerException e) {
			return false;
		}
	}

}
