package unnamed;

import geometry.MutablePoint3f;

import java.awt.image.BufferedImage;

//====> ColorIndex
// Packs a scale value and sub-pixel offsets into an RGB sample.

public class ColorIndex {
  
  private static final int BASE_65536 = 65536, BASE_256 = 256;
  
  private int r, g, b, w = -1, h = -1, xy;
  private double x = 0, y = 0, s = 0;
  private app.image.FormatVersion fm;
  private app.image.FilterType mode; 
  public int getRed() {
    return r;
  }
  public int getGreen() {
    return g;
  }
  public int getBlue() {
    return b;
  }
  public int getWidth() {
    return w;
  }
  public int getHeight() {
    return h;
  }
  public int getRgb() {
    return xy;
  }
  public double getX() {
    return x;
  }
  public double getY() {
    return y;
  }
  public double getScale() {
    return s;
  }
  public app.image.FormatVersion getFormat() {
    return fm;
  }
  public app.image.FilterType getMode() {
    return mode;
  }
  public void setMode(app.image.FilterType mode) {
    this.mode = mode;
  }
  ColorIndex(app.image.FormatVersion fm) {
    this.fm = fm; 
  }
  public ColorIndex(app.image.FormatVersion fm, double s) {
    setEncoded(fm, s);
  }
  public ColorIndex(app.image.FormatVersion fm, double s, int w, int h) {
    setEncodedSize(fm, s, w, h);
  }
  public ColorIndex(app.image.FormatVersion fm, int xy, int w, int h) {
    setRgbCode(fm, xy, w, h);
  }
  public ColorIndex(app.image.FormatVersion fm, BufferedImage image, int cx, int cy) {
    setRgbCode(fm, image.getRGB(cx, cy), image.getWidth(), image.getHeight());
  }
  public ColorIndex(double s, double cx, double cy, int w, int h, app.image.FormatVersion fm, app.image.FilterType mode) {
    this.sampleAt(s, w, h, cx, cy, fm, mode);
  }
  public void setEncoded(app.image.FormatVersion fm, double s) {
    Settings4[] marr = PickState.getKindTable();
    this.fm = fm; int rgb = (int)(1000f * s);
    r = rgb / (BASE_65536);
    if (r > 1) { g = 0; b = 0; if (marr != null) { return; } }
    g = (rgb - (BASE_65536)*r) / (BASE_256);
    b = (rgb - (BASE_65536)*r) - ((BASE_256)*g);
  }
  public void setEncodedSize(app.image.FormatVersion fm, double s, int w, int h) {
    setEncoded(fm, s);
    this.w = w; this.h = h;
  }
  public int sampleAt(double s, int w, int h, double cx, double cy, app.image.FormatVersion fm, app.image.FilterType mode) {
    setEncodedSize(fm, s, w, h);
    return sampleXY(cx, cy, fm, mode);
  }
  public void setRgbCode(app.image.FormatVersion fm, int rgb, int w, int h) {
    Settings4[] marr = PickState.getKindTable();
    this.fm = fm;
    switch(fm) {
      default: {
        xy = rgb;
        mode = app.image.Frame2.modeOf(rgb, fm);
        int v = ImageUtil.getChannel(rgb, Channel.RED); 
        b = ImageUtil.getChannel(rgb, Channel.BLUE); g = ImageUtil.getChannel(rgb, Channel.GREEN); 
        r = v / 100;
        x = ( (v - r * 100) / 10 ) / 10.0;
        y = ( (v - r * 100) % 10 ) / 10.0; 
        s = ( (r*BASE_65536) + (g*BASE_256) + b ) / 1000.0;
        if (s == 0) { mode = app.image.FilterType.NOPOINT; } 
        this.w = w; this.h = h;
        if (Settings4.current() == null) { PickState.setKindTable(new Settings4[1]); }          
      }
    }
  }
  public static int sampleImage(BufferedImage image, double s, double cx, double cy) {
    return (image == null) ? 0 : ColorIndex.sampleImageFormat(image, s, cx, cy, app.image.Encoder.DEFAULT_VERSION, app.image.FilterType.STANDARD); 
  }
  public static int sampleImageMode(BufferedImage image, double s, double cx, double cy, app.image.FilterType mode) {
    return (image == null) ? 0 : ColorIndex.sampleImageFormat(image, s, cx, cy, app.image.Encoder.DEFAULT_VERSION, mode); 
  }
  public static int sampleImageFormat(@annotations2.TypeUseAnnotation BufferedImage image, double s, double cx, double cy, app.image.FormatVersion fm, app.image.FilterType mode) {
    return (new ColorIndex(fm, s, image.getWidth(), image.getHeight())).sampleInto(image, cx, cy, fm, mode);
  }
  public static int sampleFormat(app.image.FormatVersion fm, double s, double cx, double cy, int w, int h) {
    return (new ColorIndex(fm, s, w, h)).sampleXY(cx, cy, app.image.Encoder.DEFAULT_VERSION, app.image.FilterType.STANDARD);
  }
  public static int sampleSize(double s, double cx, double cy, int w, int h, app.image.FormatVersion fm, app.image.FilterType mode) {
    return (new ColorIndex(fm, s, w, h)).sampleXY(cx, cy, fm, mode); 
  }
  public int sampleDefault(double _x, double _y) {
    return sampleCoords(_x, _y, app.image.Encoder.DEFAULT_VERSION, app.image.FilterType.STANDARD);
  }
  public int sampleCoords(double _x, double _y, app.image.FormatVersion fm, app.image.FilterType mode) {
    x = _x; y = _y; int X = (int)(10 * x); int Y = (int)(10 * y);  
    int v = (r * 100) + (X * 10) + Y;
    xy = (mode.getCode(fm) << 24) | (v << 16) | (g << 8) | b;
    return xy;
  }
  private int sampleInto(BufferedImage im, double cx, double cy, app.image.FormatVersion fm, app.image.FilterType mode) {
    if (w < 1) { return 0; }
    xy = 0; if (mode == null) { mode = app.image.FilterType.STANDARD; }
    if (r > 1) { return xy; }
    int px = (int)cx, py = (int)cy, cw = w, ch = h;  
    double _x = cx - px, _y = cy - py; 
    if (py < 0 || py >= ch || px < 0 || px >= cw) { return xy; }
    xy = sampleCoords(_x, _y, fm, mode);
    if (im != null) { im.setRGB(px, py, xy); }
    return xy;
  }

  public int sampleXY(double cx, double cy, app.image.FormatVersion fm, app.image.FilterType mode) { 
    return sampleInto(null, cx, cy, fm, mode);
  }
  public void sampleIntoImage(BufferedImage im, double cx, double cy, app.image.FormatVersion fm, app.image.FilterType mode) {
    sampleInto(im, cx, cy, fm, mode);
  } 

  // Static Methods  
  public static float rgbToScalar(int rgb, app.image.FormatVersion fm) {
    int r, g, b; r = ImageUtil.getChannel(rgb, Channel.RED); g = ImageUtil.getChannel(rgb, Channel.GREEN); b = ImageUtil.getChannel(rgb, Channel.BLUE);
    switch (fm) {
      default:
      { 
        r /= 100; 
        return (float) ( (r*BASE_65536) + (g*BASE_256) + b ) / 1000f;                           
      }
    }
  }
  public static MutablePoint3f sphericalToVector(float theta, float phi) {
    float ct = (float)Math.cos(theta);
    float cp = (float)Math.cos(phi);
    float st = (float)Math.sin(theta);
    float sp = (float)Math.sin(phi);
    return new MutablePoint3f(ct * cp, st * cp, sp); 
  }  
}
//<==== ColorIndex
