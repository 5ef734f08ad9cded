package unnamed;

import annotations2.TypeUseAnnotation;
import app.benchmark.ClContext;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A utility class to store and load the program settings, like quality level and various size settings.
 */
public class SettingsData {
  public static final String configFileName;
  private static final String presetKeyQuality;
  private static final String presetKeyDetail;
  private static final String presetKeyMode;
  private static final String keyQualityName;
  private static final String keyDetailName;
  private static final String keyWidthName;
  public static final QualityLevel defaultQuality;
  private @TypeUseAnnotation
  QualityLevel quality = defaultQuality;
  public static QualityLevel maxQuality = QualityLevel.HIGH;
  private SizeLevel detail = SizeLevel.VERY_LOW;
  public static SizeLevel maxDetail = SizeLevel.MEDIUM;
  private static SizeLevel defaultDetail = SizeLevel.MEDIUM;
  private SizeLevel lighting = defaultDetail;
  private static boolean particlesEnabled = true;
  private static boolean ambientEnabled = true;

  public QualityLevel getQuality() {
    return quality.exceeds(maxQuality) ? maxQuality : quality;
  }

  public SizeLevel getDetail() {
    return detail.exceeds(maxDetail) ? maxDetail : detail;
  }

  public SizeLevel getLighting() {
    return lighting.exceeds(defaultDetail) ? defaultDetail : lighting;
  }

  public static boolean isParticlesEnabled() {
    return particlesEnabled;
  }

  public static boolean isAmbientEnabled() {
    return ambientEnabled;
  }

  public int minSetting = Session.maxFor(false);
  public int maxSetting = Session.maxFor(true);
  public boolean boolSetting = false;
  private static SettingsData savedConfig;
  private static SettingsData loadingConfig;
  private static final AtomicBoolean overrideActive = new AtomicBoolean(false);
  private static final String[] strings;

  /**
   * Default constructor, creates an object with the settings currently applied
   */
  public SettingsData() {
    copyFrom(captureCurrent());
  }

  /**
   * Constructor to set all values at once
   */
  public SettingsData(QualityLevel qualityLevel, SizeLevel detailLevel, boolean boolConfig, int minWidth, int minHeight) {
    setAll(qualityLevel, detailLevel, boolConfig, minWidth, minHeight);
  }

  /**
   * Copy constructor, creates a copy of given object
   *
   * @param source Object to copy the values from
   */
  public SettingsData(SettingsData source) {
    copyFrom(source);
  }

  /**
   * Setter for every value at once
   */
  public final void setAll(QualityLevel qualityLevel, SizeLevel newDetail, boolean newBool, int newMinWidth, int newMinHeight) {
    quality = qualityLevel;
    detail = newDetail;
    boolSetting = newBool;
    minSetting = newMinWidth;
    maxSetting = newMinHeight;
  }

  /**
   * Copy values from given object
   */
  public final void copyFrom(SettingsData source) {
    setAll(source.quality, source.detail, source.boolSetting, source.minSetting, source.maxSetting);
  }

  /**
   * Checks if given object is of this class or extending it, and checks if has the same values as this one.
   *
   * @param obj Object to compare
   * @return Whether the given values are the same
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SettingsData) {
      SettingsData config = (SettingsData) obj;
      return (detail == config.detail) && (quality == config.quality) && (boolSetting == config.boolSetting)
          && (minSetting == config.minSetting) && (maxSetting == config.maxSetting);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  /**
   * Applies the loading configuration, if any, and retrieves the current settings from the program
   *
   * @return An object containing the settings currently applied
   */
  public static SettingsData getActiveConfig() {
    if (loadingConfig != null) loadingConfig.applySettings(false);
    return captureCurrent();
  }

  /**
   * Applies the saved configuration, if any, and retrieves current program settings
   *
   * @return An object containing the values in the settings currently applied
   */
  public static SettingsData getSavedConfig() {
    if (savedConfig != null) savedConfig.applySettings(false);
    return captureCurrent();
  }

  /**
   * Calls {@link #loadFromDirectory(Path)} without a directory
   */
  public static void loadDefaults() {
    loadFromDirectory(null);
  }

  /**
   * Loads configuration file from given directory
   *
   * @param settingsDir Path to the directory to load the config from or null to do nothing
   */
  public static void loadFromDirectory(Path settingsDir) {
    SettingsDialog3.getStrings();
    if (settingsDir != null) {
      Path configFile = settingsDir.resolve(strings[6]);
      //checks for a previously saved config file
      if (configFile.toFile().exists()) {
        //if exists, uses it
        try (InputStream input = Files.newInputStream(configFile)) {
          loadFromStream(input, true);
        } catch (FileNotFoundException fileNotFound) {
          Log.warning(strings[28] + settingsDir.toString() + strings[32]);
        } catch (IOException e) {
          Log.error(Log.formatException(e));
        }
      }
    }
  }

  /**
   * Loads and applies settings from given stream
   *
   * @param input input stream to read the settings from
   */
  public static void loadFromStream(InputStream input, boolean saveCurrent) {
    //store values from old config in a dummy object
    if (saveCurrent) savedConfig = captureCurrent();
    //loading configuration
    loadingConfig = captureCurrent();
    readConfig(input);
    detectHardwareTier();
    //applies configuration (or not)
    if (!isOverridden()) {
      loadingConfig.applySettings(false);
    }
  }

  /**
   * Reads configuration file from input stream
   *
   * @param input stream to read the config from
   * @return whether the configuration could be read correctly
   */
  protected static boolean readConfig(InputStream input) {
    SettingsDialog3.getStrings();
    if (input != null) {
      try (Scanner reader = new Scanner(input)) {
        while (reader.hasNextLine()) {
          //Each line can have one setting
          loadingConfig.parseSetting(reader.nextLine());
        }
        return true;
      } catch (NumberFormatException e) {
        Log.error(Log.formatException(e));
      }
    }
    return false;
  }

  /**
   * Based on the maximum memory, determines the best graphics quality settings
   */
  protected static void detectHardwareTier() {
    //maximum amount of memory
    float maxMemory = getMaxMemoryGb();
    float highRequirement = MemoryTier.HIGH.getRequiredMemoryGb();
    String formattedMemory = new DecimalFormat(strings[18]).format(maxMemory);
    long maxMemoryBytes = (long) (maxMemory * 1024.0F * 1024.0F * 1024.0F);
    Log.LOG.info(strings[11] + formattedMemory + strings[23] + maxMemoryBytes + strings[34]);
    //decides the best graphics quality based on available memory
    if (maxMemory < highRequirement) {
      Log.LOG.info(strings[1] + String.format(strings[3], MemoryTier.HIGH.getRequiredMemoryGb()) + strings[26]);
      maxQuality = QualityLevel.HIGH;
      Log.LOG.info(strings[9]);
      defaultDetail = SizeLevel.VERY_LOW;
    }
    if (maxMemory < MemoryTier.MEDIUM.getRequiredMemoryGb()) {
      Log.LOG.info(strings[8]);
      maxQuality = QualityLevel.MEDIUM;
      Log.LOG.info(strings[5]);
      particlesEnabled = false;
      Log.LOG.info(strings[30]);
      ambientEnabled = false;
    }
    if (maxMemory < MemoryTier.LOW.getRequiredMemoryGb()) {
      Log.LOG.info(strings[21]);
      maxDetail = SizeLevel.LOW;
    }
    if (maxMemory < MemoryTier.VERYLOW.getRequiredMemoryGb()) {
      Log.LOG.info(strings[16]);
      maxDetail = SizeLevel.VERY_LOW;
    }
    Settings2.altMode = (maxMemory >= highRequirement);
  }

  /**
   * Retrieves the maximum memory available
   *
   * @return maximum amount of memory in gigabytes
   */
  public static float getMaxMemoryGb() {
    return Runtime.getRuntime().maxMemory() / (1024f * 1024f * 1024f);
  }

  public static int getProcessorCount() {
    return Runtime.getRuntime().availableProcessors();
  }

  public static float getRenderLoad() {
    return ClContext.get().getRenderLoad();
  }

  public static long getFrameTime() {
    return ClContext.get().getFrameTime();
  }

  public static long getCpuTime() {
    return ClContext.get().getCpuTime();
  }

  /**
   * Captures current program settings values and puts them into an object
   *
   * @return An object containing program values at the moment it was called
   */
  public static SettingsData captureCurrent() {
    SettingsDialog3.getStrings();
    QualityLevel qualityLevel = Settings2.getLevel();
    //determines the proper detail level by current settings
    SizeLevel sizeLevel = SizeLevel.VERY_LOW;
    if (Settings2.maximized && Settings2.showHud) {
      if (Settings2.borderless) {
        sizeLevel = Settings2.windowed ? SizeLevel.MEDIUM : SizeLevel.LOW;
      }
    }

    return new SettingsData(qualityLevel, sizeLevel, Viewport2.modeEnabled, Session.maxFor(false), Session.maxFor(true));
  }

  /**
   * Applies the settings corresponding to this config
   *
   * @param calibrate Whether the loading configuration should be refreshed from the current settings afterwards
   */
  public void applySettings(boolean calibrate) {
    SettingsDialog3.getStrings();
    if (!isOverridden()) {
      SizeLevel sizeLevel = getDetail();

      //detail level and effective values
      Settings2.showHud = (Settings2.borderless = (sizeLevel.isAtLeast(SizeLevel.LOW)));
      Settings2.windowed = (Settings2.maximized = (sizeLevel.isAtLeast(SizeLevel.MEDIUM)));
      Settings2.setLevel(getQuality());
      Session.setMaxFor(false, minSetting);
      Session.setMaxFor(true, maxSetting);
    } else {
      Log.LOG.warn(strings[27]);
    }

    if (calibrate && loadingConfig != null) { // nothing to calibrate before a configuration was loaded
      loadingConfig.copyFrom(captureCurrent());
    }
  }

  /**
   * Parses a configuration and stores the settings in this object.
   * It will not be applied until {@link #applySettings(boolean) } is called.
   *
   * @param setting the configuration to parse and save
   */
  void parseSetting(String setting) {
    SettingsDialog3.getStrings();
    String[] pair = setting.split(strings[25]);
    if (pair.length != 2) return; //if the line doesn't hold any setting, just pass
    final String value = pair[1];
    String key = pair[0].trim().toUpperCase();
    if (key.equals(strings[29])) {
      quality = EnumParser.parse(QualityLevel.class, value, defaultQuality);
    } else if (key.equals(strings[7])) {
      detail = EnumParser.parse(SizeLevel.class, value, SizeLevel.VERY_LOW);
    } else if (key.equals(strings[15])) {
      boolSetting = Boolean.parseBoolean(value);
    } else if (key.equals(strings[12])) {
      minSetting = Integer.parseInt(value);
    } else if (key.equals(strings[0])) {
      maxSetting = Integer.parseInt(value);
    }
  }

  /**
   * Writes the settings that differ from the saved configuration to given writer
   *
   * @param output the writer to write the settings to
   */
  public void writeSettings(@TypeUseAnnotation PrintWriter output) {
    String time = new SimpleDateFormat().format(new Date());
    output.println(strings[20] + time);
    boolean defaults = savedConfig == null;
    if (defaults || savedConfig.quality != quality) {
      output.println(strings[31] + quality.name());
    }
    if (defaults || savedConfig.detail != detail)
      output.println(strings[35] + detail);
    if (defaults || (savedConfig.boolSetting != boolSetting))
      output.println(strings[14] + boolSetting);
    output.println("");
    if (defaults || (savedConfig.minSetting != minSetting))
      output.println(strings[10] + minSetting);
    if (defaults || (savedConfig.maxSetting != maxSetting))
      output.println(strings[22] + maxSetting);
  }

  /**
   * Whether changes on settings are blocked
   *
   * @return true if settings will not be applied, false otherwise
   */
  public static boolean isOverridden() {
    return overrideActive.get();
  }

  /**
   * Enables changes on settings to be applied
   */
  public static void clearOverride() {
    overrideActive.set(false);
  }

  /**
   * Makes changes on settings have no effect
   */
  public static void setOverride() {
    overrideActive.set(true);
  }

  static {
    String[] table = new String[36];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 16;
    int offset = -1;
    int key = 26;
    boolean lastBlock = false;
    // each chunk is preceded by its length and decoded with a rotating mask
    if (data.isEmpty()) java.util.Arrays.fill(table, ""); else while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 22;
            break;
          case 1:
            mask = 66;
            break;
          case 2:
            mask = 114;
            break;
          case 3:
            mask = 115;
            break;
          case 4:
            mask = 21;
            break;
          case 5:
            mask = 63;
            break;
          default:
            mask = 7;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      table[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // second block of encoded strings
      data = "";
      dataLength = "".length();
      chunkLength = 7;
      offset = -1;
      key = 58;
      lastBlock = true;
    }
    strings = table;
    keyQualityName = strings[2];
    keyDetailName = strings[13];
    keyWidthName = strings[4];
    presetKeyDetail = strings[24];
    configFileName = strings[17];
    presetKeyQuality = strings[19];
    presetKeyMode = strings[33];
    defaultQuality = QualityLevel.MEDIUM;
  }
}
