/*
 * Splits one source image into a grid of textured quads and attaches them, under a new detachable
 * group, as a child of this group. Each tile covers at most 2048 source pixels per side and gets
 * its own texture for just that pixel rectangle. The quad positions are scaled so the whole image
 * spans the requested target width. One busy flag per detail level gates buildTiles: the flag for
 * the requested level is set before work begins, so further calls at that level return null while
 * it stays set.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.image.ImageHandle;
import app.image.ImageTexture;
import app.image.LoadOptions;
import app.image.ResourceCache;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.QuadArray;
import org.jogamp.vecmath.TexCoord2f;

public class ImageTileGroup extends BranchGroup
{
  protected boolean highDetailBusy;

  protected boolean lowDetailBusy;

  private static final String[] messages;

  public boolean getHighDetailBusy()
  {
    return this.highDetailBusy;
  }

  public boolean getLowDetailBusy()
  {
    return this.lowDetailBusy;
  }

  /**
   * Returns false only when the flag for the requested level (true is high detail, false is low)
   * is already set.
   */
  protected boolean acquire(boolean detailLevel)
  {
    if ((detailLevel) && (this.highDetailBusy))
      return false;
    if ((!detailLevel) && (this.lowDetailBusy)) {
      return false;
    }
    return true;
  }

  @TypeUseMarker
  public BranchGroup buildTiles(boolean detailLevel, @TypeUseAnnotation ImageHandle imageHandle, @TypeUseAnnotation Canvas3D canvas, double elevation, ScanPage scanPage, @TypeUseMarker Dimension dimension)
  {
    if (!acquire(detailLevel)) {
      return null;
    }

    // The flag is set before the image is read, so it is already set by the time either null
    // return below happens.
    if (detailLevel)
      this.highDetailBusy = true;
    else {
      this.lowDetailBusy = true;
    }

    int imageWidth = 2048;
    int imageHeight = 2048;

    BranchGroup branchGroup = new BranchGroup();
    // The returned group can be detached and extended later, because it is added to this group
    // below.
    branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
    branchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);

    BufferedImage sourceImage = imageHandle.getImage();
    if (sourceImage == null) {
      Log.LOG.error(messages[0]);
      return null;
    }
    int targetWidth;
    if (dimension != null)
      targetWidth = dimension.width;
    else {
      targetWidth = sourceImage.getWidth();
    }
    int sourceWidth = sourceImage.getWidth();
    int sourceHeight = sourceImage.getHeight();
    // Width and height share this single factor, so the aspect ratio is kept; with no dimension
    // given it is 1.0. Example: target width 2500 over source width 5000 gives 0.5.
    double scale = (double) targetWidth / sourceWidth;

    // Split the image into tiles of at most 2048 pixels per side
    int horizontalTiles = (int)Math.ceil((double) sourceWidth / imageWidth);
    int verticalTiles = (int)Math.ceil((double) sourceHeight / imageHeight);

    try {
      for (int column = 0; column < horizontalTiles; column++)
      {
        int offsetX = column * imageWidth;
        double x = offsetX * scale;

        // Only the last column takes the remainder, for example 5000 - 4096 = 904 pixels; every
        // earlier column is a full 2048.
        int tileWidth = column < horizontalTiles - 1 ? imageWidth : sourceWidth - offsetX;

        double scaledWidth = tileWidth * scale;

        for (int row = 0; row < verticalTiles; row++)
        {
          int offsetY = row * imageHeight;
          double y = offsetY * scale;

          int tileHeight = row < verticalTiles - 1 ? imageHeight : sourceHeight - offsetY;

          double scaledHeight = tileHeight * scale;

          QuadArray quadArray = new QuadArray(4, 35);

          // Corners are stored from index 3 down to 0, going around the tile from (x, y) through
          // (x + w, y) and (x + w, y + h) to (x, y + h).
          quadArray.setCoordinate(3, TextureImage.createPointWith(x, y, elevation, scanPage));
          quadArray.setCoordinate(2, TextureImage.createPointWith(x + scaledWidth, y, elevation, scanPage));
          quadArray.setCoordinate(1, TextureImage.createPointWith(x + scaledWidth, y + scaledHeight, elevation, scanPage));
          quadArray.setCoordinate(0, TextureImage.createPointWith(x, y + scaledHeight, elevation, scanPage));

          // Each texture corner matches the vertex of the same index; t is 1 at the starting y and
          // 0 at y + scaledHeight, so the texture's vertical axis runs opposite to y.
          quadArray.setTextureCoordinate(0, 3, new TexCoord2f(0.0F, 1.0F));
          quadArray.setTextureCoordinate(0, 2, new TexCoord2f(1.0F, 1.0F));
          quadArray.setTextureCoordinate(0, 1, new TexCoord2f(1.0F, 0.0F));
          quadArray.setTextureCoordinate(0, 0, new TexCoord2f(0.0F, 0.0F));

          // The rectangle is given in unscaled source pixels, while the quad above uses scaled
          // coordinates.
          LoadOptions options = new LoadOptions(offsetX, offsetY, tileWidth, tileHeight);
          ImageTexture imageTexture = ResourceCache.defaultManager.getTextureWith(imageHandle, options);

          TexturedShape texturedShape = new TexturedShape(quadArray, imageTexture, canvas);
          branchGroup.addChild(texturedShape);
        }
      }
    }
    catch (Exception ex) {
      Log.LOG.error(messages[1]);
      Log.LOG.error(Log.getStackTrace(ex));
    }

    addChild(branchGroup);
    return branchGroup;
  }

  // Decodes the packed message table
  static {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = ' ';
    int position = -1;

    if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
    {
      position++;
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;
      do
      {
        int key;
        switch (index % 7) {
          case 0:
            key = 4;
            break;
          case 1:
            key = 83;
            break;
          case 2:
            key = 30;
            break;
          case 3:
            key = 12;
            break;
          case 4:
            key = 32;
            break;
          case 5:
            key = 79;
            break;
          default:
            key = 127;
            break;
        }
        chars[index] = ((char)(chars[index] ^ (36 ^ key)));
        index++;
      } while (index < chars.length);
      decoded[(count++)] = new String(chars).intern();
      position += partLength;
      if (position >= packedLength) break;
      partLength = packed.charAt(position);
    }

    messages = decoded;
  }
}
