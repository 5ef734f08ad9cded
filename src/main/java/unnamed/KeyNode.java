/*
 * Supplies an item whose getName always returns one fixed name, built once by the static
 * initializer. Each character of the source is combined with a key and a mask that repeats every
 * seven positions, and the result is interned.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;

class KeyNode extends Item3 {
  private static final String name;

  @Override
  @RuntimeRetainedMarker
  public String getName() {
    return name;
  }

  // Decodes the name string
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    // The loop runs only for a non-empty source.
    if (chars.length > 0) do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 7;
          break;
        case 1:
          mask = 97;
          break;
        case 2:
          mask = 64;
          break;
        case 3:
          mask = 27;
          break;
        case 4:
          mask = 88;
          break;
        case 5:
          mask = 17;
          break;
        default:
          mask = 66;
          break;
      }
      chars[index] = (char) (chars[index] ^ (126 ^ mask));
      index++;
    } while (index < chars.length);
    name = new String(chars).intern();
  }
}
