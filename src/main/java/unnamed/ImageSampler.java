package unnamed;

import app.image.FilterType;
import app.image.Frame2;

import java.awt.image.BufferedImage;

//====> ImageSampler

public class ImageSampler {
  ImageSampler(Frame2 f, BufferedImage b, ImageLayout p) {
    grid = f; image = b; params = p;
  } 
  public ImageLayout getParams() {
    return params;
  } 
  public Frame2 getGrid() {
    return grid;
  } 
  public BufferedImage getImage() {
    return image;
  }
  public int sampleColor(double s, double cx, double cy, FilterType m) {
    return ColorIndex.sampleImageFormat(grid.getImage(), s, cx, cy, grid.getFormat(), m);
  }
  public int getWidth() {
    return grid.getWidth();
  }
  public int getHeight() {
    return grid.getHeight();
  } 
  public int getRgb(int x, int y) {
    return image.getRGB(x, y);
  }
  public double getValueAt(int x, int y) {
    return grid.getPixel(x,y);
  }  
  private ImageLayout params;
  private Frame2 grid;
  private BufferedImage image;
}
//<==== ImageSampler
