package filter;

import java.awt.Color;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

import unnamed.Log;
import unnamed.Settings4;

public class BrushStyle {
   
  public static final float UNSET = -1;
  
  protected byte kind;

  protected float thickness;

  protected float spacing;

  protected Color fillColor;

  protected Color strokeColor;

  protected float opacity;

  protected float scale;

  protected float offset;

  protected byte lineCap;

  protected byte lineJoin;

  protected DemoFeature mode;

  public BrushStyle setKind(byte kind) {
    this.kind = kind;
    return this;
  }

  public byte getKind() {
    return kind;
  }

  public BrushStyle setThickness(float thickness) {
    this.thickness = thickness;
    return this;
  }

  public float getThickness() {
    return thickness;
  }

  public BrushStyle setSpacing(float spacing) {
    this.spacing = spacing;
    return this;
  }

  public float getSpacing() {
    return spacing;
  }

  public BrushStyle setFillColor(Color fillColor) {
    this.fillColor = fillColor;
    return this;
  }

  public Color getFillColor() {
    return fillColor;
  }

  public BrushStyle setStrokeColor(Color strokeColor) {
    this.strokeColor = strokeColor;
    return this;
  }

  public Color getStrokeColor() {
    return strokeColor;
  }

  public BrushStyle setOpacity(float opacity) {
    this.opacity = opacity;
    return this;
  }

  public float getOpacity() {
    return opacity;
  }

  public BrushStyle setScale(float scale) {
    this.scale = scale;
    return this;
  }

  public float getScale() {
    return scale;
  }

  public BrushStyle setOffset(float offset) {
    this.offset = offset;
    return this;
  }

  public float getOffset() {
    return offset;
  }

  public BrushStyle setLineCap(byte lineCap) {
    this.lineCap = lineCap;
    return this;
  }

  public byte getLineCap() {
    return lineCap;
  }

  public BrushStyle setLineJoin(byte lineJoin) {
    this.lineJoin = lineJoin;
    return this;
  }

  public byte getLineJoin() {
    return lineJoin;
  }

  public BrushStyle setMode(DemoFeature mode) {
    this.mode = mode;
    return this;
  }

  public DemoFeature getMode() {
    return mode;
  }
  
  public BrushStyle() {
    this(DemoFeature.VIRTUAL);
  }
  
  public BrushStyle(DemoFeature feature) {
    Settings4[] cfg = ConsensusResult.getSettings();
    this.kind = 0;
    this.mode = feature;
    switch(this.mode) {
      case DISABLED:
        Log.LOG.error(messages[0]);
        setPreset(0, UNSET);
        setDimensions(1.2f, 1.4f, (byte) 2, (byte) 10);
        return;
      case DEMO_PATCH:
        setPreset(2, UNSET);
        setDimensions(1.2f, 1.0f, (byte) 2, (byte) 10);
        if(cfg == null) return;
        break;
      case DEMO_HQ_FLATTEN:
        break;
      default:
        setPreset(0, UNSET);
        setDimensions(1.2f, 1.4f, (byte) 2, (byte) 10);
        return;
    }
    setPreset(0, UNSET);
    setDimensions(1.3f, 1.0f, (byte) 2, (byte) 10);
    if(cfg == null) return;
    Log.LOG.error(messages[0]);
    setPreset(0, UNSET);
    setDimensions(1.2f, 1.4f, (byte) 2, (byte) 10);
  }

  public BrushStyle(DemoFeature feature, byte kind, float thickness, float spacing, Color fillColor, Color strokeColor) {
    this.kind = 0;
    this.mode = feature;
    this.kind = kind;
    this.thickness = thickness;
    this.spacing = spacing;
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
  }
  
  public BrushStyle(DemoFeature feature, String config) {
    this.kind = 0;
    this.mode = feature;
    int pos = config.indexOf("") + 1;
    int end = config.lastIndexOf("");
    Settings4[] cfg = ConsensusResult.getSettings();
    String[] split = config.substring(pos, end).split("");
    pos = 0;
    this.opacity = Float.parseFloat(split[pos++]);
    this.thickness = Float.parseFloat(split[pos++]);
    this.spacing = Float.parseFloat(split[pos++]);
    this.scale = Float.parseFloat(split[pos++]);
    this.lineCap = Byte.parseByte(split[pos++]);
    this.lineJoin = Byte.parseByte(split[pos++]);
    this.kind = Byte.parseByte(split[pos++]);
    this.fillColor = new Color(Integer.parseInt(split[pos++]));
    this.strokeColor = new Color(Integer.parseInt(split[pos++]));
    this.offset = (pos < split.length ? Float.parseFloat(split[pos++]) : 1f);
    if(cfg != null) {
      Settings4.initialize(new Settings4[4]);
    }
  }
  
  public BrushStyle(BrushStyle style) {
    this(style.mode, style.kind, style.thickness, style.spacing, 
        new Color(style.fillColor.getRGB()), 
        new Color(style.strokeColor.getRGB()));
    setOpacity(style.opacity).setScale(style.scale).setOffset(style.getOffset())
    .setLineCap(style.lineCap).setLineJoin(style.lineJoin);
  }

  public void setPreset(int index, float alpha) {
    Settings4[] cfg = ConsensusResult.getSettings();
    switch(index) {
      case 0:
        fillColor = new Color(64, 64, 64, 64);
        strokeColor = new Color(64, 64, 64, 64);
        if(cfg == null) break;
      case 1:
        fillColor = new Color(16, 160, 16, 50);
        strokeColor = new Color(16, 16, 16, 16);
        if(cfg == null) break;
      case 2:
        fillColor = new Color(64, 64, 64, 64);
        strokeColor = new Color(160, 160, 160, 160);
        if(cfg == null) break;
      case 3:
        fillColor = new Color(64, 64, 64, 64);
        strokeColor = new Color(153, 153, 0, 100);
        if(cfg == null) break;
      default:
        Log.LOG.error(messages[3] + index);
        fillColor = new Color(255, 0, 0, 100);
        strokeColor = new Color(255, 0, 0, 100);
        index = 0;
    }
    thickness = 0.2f;
    spacing = 0.05f;
    kind = (byte) index;
    opacity = alpha;
  }

  public void setDimensions(float scale, float offset, byte lineCap, byte lineJoin) {
    this.scale = scale;
    this.offset = offset;
    this.lineCap = lineCap;
    this.lineJoin = lineJoin;
  }
  
  public void writeText(PrintWriter writer) {
    
    String tmp = "";
    String label = mode.name();
    writer.print(messages[2] + label + messages[1]);
    writer.print(opacity + tmp + thickness + tmp + spacing + tmp + scale + tmp + lineCap + tmp + lineJoin + tmp + kind + 
        tmp + fillColor.getRGB() + tmp + strokeColor.getRGB() + tmp + offset);
    writer.println(tmp);
  }
  
  public void writeBinary(ByteBuffer writer) {
    writer.put(kind).put(lineCap).put((byte) 0).put((byte) 0).
    putFloat(thickness).putFloat(spacing).putInt(fillColor.getRGB()).
    putInt(strokeColor.getRGB()).putFloat(opacity).putFloat(offset);
  }
  
  private static final String[] messages;

  static {
    // Decodes the packed message table: length-prefixed chunks, each character XOR-masked.
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 'C';
    int key = 14;
    boolean lastPart = false;
    int pos = -1;
    if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        int mask = switch (charIndex % 7) {
          case 0 -> 29;
          case 1 -> 75;
          case 2 -> 106;
          case 3 -> 97;
          case 4 -> 65;
          case 5 -> 14;
          default -> 89;
        };
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
        charIndex++;
      } while (charIndex < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastPart) {
        messages = decoded;
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u000b';
      pos = -1;
      key = 86;
      lastPart = true;
    }
  }
  
}
