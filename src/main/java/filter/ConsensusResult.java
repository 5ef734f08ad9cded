package filter;

import annotations2.TypeUseAnnotation;
import unnamed.GroupFactory;
import unnamed.Item2;
import unnamed.PropertyStore;
import unnamed.Settings4;

/**
 * Looks up the properties a filter stored on its item. Also holds the shared state the filters test
 * against null; it is unset (null) in a normal run.
 */
public final class ConsensusResult {
  private static Settings4[] settings;

  private ConsensusResult() {
  }

  public static Settings4[] getSettings() {
    return settings;
  }

  public static void setSettings(Settings4[] value) {
    settings = value;
  }

  /**
   * The properties stored on the item under the filter type's name (see
   * {@code AbstractFeature.refresh}), or null when the item holds none.
   */
  public static PropertyStore findStore(@TypeUseAnnotation Item2 item, String typeName) {
    String text = item.getValue(typeName);
    return text == null ? null : GroupFactory.fromText(text);
  }
}
