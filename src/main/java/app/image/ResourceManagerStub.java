package app.image;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Subclass of ResourceManager that passes its label, delay and unit to the manager constructor
 * unchanged and adds a createMap method that always throws.
 */
class ResourceManagerStub extends ResourceManager
{
  private static final String message;
  static {
    // Decodes the message string from its encoded form.
    char[] chars = "".toCharArray();
    int index = 0;
    if (chars.length > 0) do {
      int mask;
      switch (index % 7) {
      case 0:
        mask = 125;
        break;
      case 1:
        mask = 25;
        break;
      case 2:
        mask = 52;
        break;
      case 3:
        mask = 87;
        break;
      case 4:
        mask = 7;
        break;
      case 5:
        mask = 57;
        break;
      default:
        mask = 37;
        break;
      }
      // Each character is XORed with 87 combined with a mask picked by its position modulo 7.
      chars[index] = (char) (chars[index] ^ (87 ^ mask));
      index++;
    } while (index < chars.length);
    message = new String(chars).intern();
  }

  ResourceManagerStub(String debugLabel, long delay, TimeUnit unit)
  {
    super(debugLabel, delay, unit);
  }

  protected <D extends SourceKey, K extends D, R extends Holder<?>> Map<K, R> createMap(Class<?> keyClass, Class<? extends D> sourceClass,
                                                                                        Class<R> valueClass)
  {
    // Every call ends in IllegalAccessError carrying the decoded message; no map is built.
    throw new IllegalAccessError(message);
  }
}
