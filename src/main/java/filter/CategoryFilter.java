/*
 * Filters the points of an implicit function by inverting the base feature's predicate. It also
 * carries a DisplayMode. The mode is saved to binary streams as its ordinal and read back the same
 * way. It is compared with the current project's scale mode to decide whether the filter can be
 * selected. getProperty treats its key as a project index and reports that project's scale mode
 * for this filter.
 */
package filter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import unnamed.AbstractFeature;
import unnamed.ImplicitFunction;
import unnamed.PathKey;
import unnamed.Point2;

public class CategoryFilter extends AbstractFeature {

  public CategoryFilter(CategoryFilter other) {
    this(other.getHost(), other.getStyle(), other.mode);
  }

  public CategoryFilter(ImplicitFunction function, PathKey key,
          DisplayMode mode) {
    super(function, key);
    this.mode = mode;
  }

  /**
   * Field initializers run before this body, so readFrom replaces the AS_IS default. Any
   * IOException from the stream propagates to the caller.
   */
  public CategoryFilter(ImplicitFunction function, PathKey key,
          DataInputStream dis) throws IOException {
    super(function, key);
    readFrom(dis);
  }

  @Override
  public AbstractFeature copyFor(ImplicitFunction function) {
    return new CategoryFilter(function, style, mode);
  }

  public void readFrom(DataInputStream dis) throws IOException {
    // The value read is an index into DisplayMode.values(), so reordering the enum constants
    // changes the meaning of saved data. An out-of-range value throws
    // ArrayIndexOutOfBoundsException.
    mode = DisplayMode.values()[dis.readInt()];
  }

  public void writeTo(DataOutputStream dos) throws IOException {
    dos.writeInt(getMode().ordinal());
  }

  protected DisplayMode mode = DisplayMode.AS_IS;

  @Override
  protected String buildProperties(boolean modify) {
    return " ";
  }

  private static final String label;

  @Override
  public String getTypeName() {
    return label;
  }

  @Override
  public void refresh(boolean recover, boolean propagate) {
  }

  public DisplayMode getMode() {
    return this.mode;
  }

  public void setMode(DisplayMode mode) {
    this.mode = mode;
  }

  @Override
  public Predicate<Point2> asPredicate() {
    // A point passes exactly when the base predicate rejects it.
    return super.asPredicate().negate();
  }

  @Override
  public String getProperty(String key) {
    // A non-numeric key throws NumberFormatException; a numeric one is resolved by modeAt.
    return modeAt(Integer.parseInt(key)).toString();
  }

  public DisplayMode modeAt(int position) {
    Workspace api = Workspace.session();
    // With three projects, positions 0 to 2 are looked up and position 3 yields NONE.
    if (position < 0 || position >= api.getProjects().size()) {
      return DisplayMode.NONE;
    }
    return api.getProjects().get(position).scaleModeOf(this);
  }

  @Override
  public boolean isSelectable() {
    // NONE is never selectable, even when the current project's scale mode is also NONE.
    return Workspace.session().getCurrent().getScaleMode() == getMode()
            && getMode() != DisplayMode.NONE;
  }
  
  @Override
  protected boolean copyStateFrom(AbstractFeature other) {
    if (!super.copyStateFrom(other)) {
      return false;
    }
    // By this point the base state has already been copied, so a different feature type is left
    // partly updated and false is returned.
    if (other instanceof CategoryFilter) {
      CategoryFilter filter = (CategoryFilter) other;
      mode = filter.mode;
      return true;
    }
    return false;
  }
  
  static {
    // Decodes the packed type name, each character XOR-masked.
    char[] chars = "".toCharArray();
    int charIndex = 0;
    if (chars.length > 0) do {
      int mask = switch (charIndex % 7) {
        case 0 -> 37;
        case 1 -> 82;
        case 2 -> 69;
        case 3 -> 38;
        case 4 -> 126;
        case 5 -> 39;
        default -> 95;
      };
      chars[charIndex] = (char) (chars[charIndex] ^ (95 ^ mask));
      charIndex++;
    } while (charIndex < chars.length);
    label = new String(chars).intern();
  }
  
}
