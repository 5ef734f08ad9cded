/*
 * Collects a bound and then a plane, and builds a pipe section where the plane's line meets the
 * bound's axis. The section is then added to the current data set under the bound's group name.
 * The static initializer fills messages6 the same way the base class fills its table, using its
 * own seeds and masks.
 */
package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.Vector3Base;
import geometry.Vector3Double;

import java.util.List;

import javax.swing.JToolBar;

public class PipeStep extends AsyncStep {
  private static final String[] messages6;

  // Decodes the message table.
  static {
    String[] decoded = new String[10];
    int count = 0;
    String data = "";
    int length = ""
        .length();
    char chunkLength = '6';
    int pos = -1;
    // Same chunked XOR scheme as the base class, starting with seed 2 and switching to 69 for the
    // second source; neither seed is zero, so the inner loop handles one character per pass.
    if (data.isEmpty()) { Arrays.fill(decoded, ""); messages6 = decoded; } else outer: while (true) {
      int seed = 2;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int pass = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int size = chars.length;
        int next = 0;
        boolean checkBounds = size > 1;
        while (!checkBounds || next < size) {
          int target = next;
          while (true) {
            int mask;
            switch (next % 7) {
              case 0:
                mask = 37;
                break;
              case 1:
                mask = 126;
                break;
              case 2:
                mask = 2;
                break;
              case 3:
                mask = 30;
                break;
              case 4:
                mask = 30;
                break;
              case 5:
                mask = 69;
                break;
              default:
                mask = 62;
                break;
            }
            chars[target] = (char) (chars[target] ^ (seed ^ mask));
            next++;
            if (seed != 0) {
              break;
            }
            target = seed;
          }
          checkBounds = true;
        }
        String text = new String(chars).intern();
        if (pass == 0) {
          decoded[count++] = text;
          if ((pos += chunkLength) < length) {
            chunkLength = data.charAt(pos);
          } else {
            messages6 = decoded;
            break outer;
          }
        } else {
          decoded[count++] = text;
          if ((pos += chunkLength) < length) {
            chunkLength = data.charAt(pos);
            continue outer;
          }
          data = "";
          length = ""
              .length();
          chunkLength = '\u0019';
          pos = -1;
        }
        seed = 69;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        pass = 0;
      }
    }
  }

  @Override
  public List<ComponentSpec> createItems() {
    // Array order is the selection order: index 0 expects a Bound, index 1 a Plane.
    ComponentSpec[] array = {
        new ComponentSpec(Bound.class, new Messages(messages6[7]), messages6[9]),
        new ComponentSpec(Plane.class, new Messages(messages6[6]), messages6[3])
    };
    return CollectionUtil.toList(array);
  }

  public PipeStep(List<MenuEntry> toolbar, int index) {
    super(toolbar, index);
  }

  public PipeStep(JToolBar toolBar, int priority) {
    super(toolBar, priority);
  }

  public PipeStep(int priority, List<ButtonFactory> factories) {
    super(priority, factories);
  }

  @Override
  public Messages getLabel() {
    return new Messages(messages6[5]);
  }

  @Override
  public String getKey() {
    return messages6[0];
  }

  /**
   * Rejects an invalid plane as the second selection.
   */
  @Override
  public boolean canAccept(Object object) {
    if (!super.canAccept(object)) {
      return false;
    }

    // index is 1 only after the bound has been added, so the object here is being offered for the
    // plane item.
    if (this.index == 1 && !((Plane) object).isValid()) {
      Log.LOG.error(messages6[2]);
      return false;
    }
    return true;
  }

  @Override
  public Object compute() {
    // compute is reached only once isComplete holds, so both history entries are present.
    PipeSection segment = buildSegment(
        (Bound) history.get(0), (Plane) history.get(1));

    if (segment == null) {
      // An empty array makes process report WARN instead of FAILED.
      return new PipeSection [0];
    }

    segment.addTo(DataSet.current(),
        ((Bound) history.get(0)).getGroupName());
    return segment;
  }

  /** @return new segment or null if plane is invalid or misses the bound. */
  public static PipeSection buildSegment(Bound bound, Plane plane) {
    // Repeated here because this public static method can be called without going through
    // canAccept.
    if (!plane.isValid()) {
      Log.LOG.error(messages6[8]);
      return null;
    }

    Document3 document = bound.getDocument();

    // false picks one variant of the bound's axis, point, length and width, and is passed to each
    // getter.
    boolean index = false;
    // Plane origin and normal are projected into the bound's document, so all of the math below
    // uses one frame.
    MutablePoint3d origin = AppContext3.project(new MutablePoint3d(plane.getOrigin()),
        plane.getDocument(), document);
    Vector3Double direction = AppContext3.project(plane.getNormal(),
        plane.getDocument(), document);
    Vector3Double axis = bound.getAxis(index);
    MutablePoint3d start = bound.getPoint(0, index);
    double l = bound.getLength(index);

    MutablePoint3d center = new MutablePoint3d();
    double t = Geometry2.intersectLineParameter(origin.x, origin.y,
        origin.z, direction.x, direction.y, direction.z, start.x, start.y,
        start.z, axis.x, axis.y, axis.z, center);
    // t is checked against the bound's length; with l 10, a t of 12 or -1 yields null.
    if (t < 0 || t > l) {
      return null;
    }

    double angle = Math.acos(Geometry2.dot((Vector3Base) direction, (Vector3Base) axis));
    double halfWidth = bound.getWidth(index) / 2.0F;
    // cos(acos(d)) is d, so radius is halfWidth divided by the dot product: width 4 and dot 0.5
    // give halfWidth 2 and radius 4, and a dot of 1 gives radius 2.
    double radius = halfWidth / Math.cos(angle);

    PipeSection segment = new PipeSection(AppContext.getCurrent(), bound.getDocument());
    segment.setStart(center, document, false);
    segment.setRadius(radius, false);
    segment.setHalfWidth(halfWidth, false);

    Vector3Double cross = Geometry2.cross(direction, axis);
    cross.normalize();
    // Crossing direction with (direction × axis) gives a unit vector perpendicular to direction
    // that lies in the plane spanned by direction and axis.
    Vector3Double normal = Geometry2.cross(direction, cross);
    normal.normalize();
    segment.setDirection(normal.x, normal.y, normal.z,
        direction.x, direction.y, direction.z);
    String boundName = bound.getName();
    String planeName = plane.getName();
    segment.setTitle(messages6[4] + boundName +
        messages6[1] + planeName, false);
    // Called after every setter, which were all passed false.
    segment.finish();

    return segment;
  }
}
