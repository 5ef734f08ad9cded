package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.util.List;

import javax.swing.JToolBar;

/**
 * Intersects a plane with a sphere to show a circle (or degenerate case)
 *
 */
public class CircleTangentTool extends AsyncStep {

	public CircleTangentTool(List<MenuEntry> list, int flags) {
		super(list, flags);
	}

	public CircleTangentTool(JToolBar base, int flags) {
		super(base, flags);
	}

	public CircleTangentTool(int popupFlags, List<ButtonFactory> optionPrefs) {
		super(popupFlags, optionPrefs);
	}

	@Override
	public List<ComponentSpec> createItems() {
		return CollectionUtil.listOf(new ComponentSpec[] {
					new ComponentSpec(Sphere2.class,
							new Messages(decodedStrings[5]), decodedStrings[2]),
					new ComponentSpec(Plane.class, new Messages(decodedStrings[3]), decodedStrings[9]) });
	}

	@Override
	public Messages getLabel() {
		return new Messages(decodedStrings[1]);
	}

	@Override
	public String getKey() {
		return decodedStrings[7];
	}

	@Override
	public boolean canAccept(Object obj) {
		if (!super.canAccept(obj)) return false;

		// special case verify validity of plane
		if (index == 1) {
			Plane p = (Plane) obj;
			if (!p.isValid()) {
				Log.LOG.error(decodedStrings[8]);
				return false;
			}
		}
		return true;
	}

	@Override
	public Object compute() {
		Sphere2 sphere = (Sphere2) history.get(0);
		String key = AsyncStep.getKey2();
		CapsuleSolid[] v = computeIntersections(sphere, (Plane) history.get(1));
		if (v == null) return null;
		// with a key set, the first entry is handled before the bound check
		for (int n = 0; n < v.length || (n == 0 && key != null); n++) {
			CapsuleSolid cn = v[n];
			cn.addTo(DataSet.active(), sphere.getGroupName());
			cn.update();
		}
		return v;
	}

	/**
	 * Computes the circles of intersection between a plane and sphere
	 * @return the two results, an empty array if the plane misses the sphere,
	 *         or null if the plane is not valid
	 */
	public static CapsuleSolid[] computeIntersections(Sphere2 sphere, Plane plane) {
		String key = AsyncStep.getKey2();
		if (!plane.isValid()) {
			Log.LOG.error(decodedStrings[0]);
			return null;
		}
		CapsuleSolid[] res = new CapsuleSolid[2];
		Document3 dd = sphere.getDocument();
		res[0] = new CapsuleSolid(AppContext.instance(), dd);
		res[1] = new CapsuleSolid(AppContext.instance(), dd);
		double r = sphere.getRadius(true);
		MutablePoint3d pos = AppContext3.transformPoint(
				new MutablePoint3d(plane.getOrigin()), plane.getDocument(), dd); // the plane's own point, as PipeStep takes it
		Vector3Double ny = AppContext3.transformVector(
				plane.getNormal(), plane.getDocument(), dd);
		MutablePoint3f pos2 = sphere.getPosition();
		MutablePoint3d pos2b = new MutablePoint3d(pos2);
		MutablePoint3d cross = new MutablePoint3d();
		double a = Geometry2.signedDistance(
				pos.x, pos.y, pos.z,  ny.x, ny.y, ny.z,
				pos2b.x, pos2b.y, pos2b.z,  ny.x, ny.y, ny.z,
				cross);
		if (Math.abs(a) >= r) return new CapsuleSolid[0];	// impossible intersection
		double radius = Math.sqrt(r*r - a*a);
		float sgn = 1.0f;
		for (int n=0; n<2; n++, sgn *= -1) {
			res[n].setHeightScaled((float) (r + sgn*a), true);
			res[n].setRadiusScaled((float) radius, true);
			res[n].setRadiusScaled2((float) r, true);
			String srcName = sphere.getName();
			String facetName = plane.getName();
			res[n].setLabel(decodedStrings[4] + (n+1) + " " + srcName + decodedStrings[6] + facetName, false);

			// compute center
			MutablePoint3f center = new MutablePoint3f(pos2);
			center.add(Geometry2.scaled(new Vector3Float(ny), sgn*((float) a)));
			res[n].setCenter((Tuple3Distance) center, true);
			ny.scale(-1.0);
			res[n].setDirection(ny);
		}
		return res;
	}

	@Override
	protected StepStatus process(Object event) {
		Sphere2 sphere = (Sphere2) history.get(0);
		if (sphere != null) {
			sphere.setHighlighted(false, true);
		}
		return super.process(event);
	}

	private static final String[] decodedStrings;

	static {
		String[] strings = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 25;
		int salt = 26;
		int pos = -1;
		boolean lastPart = false;
		// each chunk is followed by the length of the next one
		if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int key;
				switch (charIndex % 7) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 34;
					break;
				case 4:
					key = 50;
					break;
				case 5:
					key = 108;
					break;
				default:
					key = 54;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (salt ^ key));
				charIndex++;
			} while (charIndex < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the remaining strings follow in a second block with its own salt
			packed = "";
			packedLength = packed.length();
			chunkLength = 48;
			salt = 31;
			pos = -1;
			lastPart = true;
		}
		decodedStrings = strings;
	}
}
