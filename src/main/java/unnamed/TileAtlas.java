/*
 * Packs distance-field tiles into atlas pages of at most 8192 by 8192 pixels, records each tile's
 * page and offset, and writes each page as a PNG. Packing happens in the constructor. A tile
 * larger than the limit on either side gets a page of its own, and tiles headed for the packer,
 * plus an empty default tile, go through RectPacker repeatedly, with each pass filling one page.
 * Three maps keyed by page name or tile hold the shared state. writeImages redraws each page from
 * the offsets that packing stored in the tiles, so it must run after packTiles.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import geometry.MutablePoint2i;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TileAtlas {
    /**
     * This is the page side limit in pixels, and also the width and height of the area given to
     * RectPacker on each pass.
     */
    public static final int MAX_SIZE = 8192;
    public static final String PAGE_PREFIX;
    public static final String SINGLE_PREFIX;
    /**
     * Tiles serve as keys in pageByTile, so lookups there depend on DistanceField's equals and
     * hashCode.
     */
    private Map<String, List<DistanceField>> tilesByPage = new HashMap<>();

    private Map<DistanceField, String> pageByTile = new HashMap<>();
    private Map<String, Appearance2> appearanceByPage = new HashMap<>();
    /**
     * The default tile is added to the packing list on every packTiles call, so it takes a place
     * on a packed page.
     */
    private DistanceField defaultTile = DistanceField.createEmpty();
    public DistanceField getDefaultTile() {
        return this.defaultTile;
    }
    public Appearance2 getOutput(@TypeUseAnnotation DistanceField tile) {
        var page = pageByTile.get(tile);
        // Returns null when the tile was never assigned to a page.
        return page != null ? appearanceByPage.get(page) : null;
    }
    /**
     * Returns the size of the page that holds the tile, not the tile's own offset. An unknown tile
     * gives a null page, and tilesByPage has no null key, so the result is null.
     */
    public MutablePoint2i getPosition(@TypeUseAnnotation DistanceField tile) {
        return this.getPageSize(pageByTile.get(tile));
    }
    /**
     * The size is the bounding box of every tile's far corner, offset plus columns and rows. For
     * example, tiles at (0,0) sized 100×50 and at (100,0) sized 30×80 give a page of 130×80.
     * Returns null for an unknown page or for a box that BoundingBox3 reports as unusable.
     */
    public MutablePoint2i getPageSize(@TypeUseAnnotation String page) {
        String[] launchArgs = MainFrame3.getLaunchArgs();
        List<DistanceField> tiles = tilesByPage.get(page);
        if (tiles == null) {
            return null;
        } else {
            BoundingBox3 box = new BoundingBox3();
            // Seeding the box with the origin measures the size from 0,0 even when no tile touches
            // it.
            box.extend(0.0, 0.0);

            // without launch arguments the first element is read unchecked
            Iterator<DistanceField> iterator = tiles.iterator();
            for (boolean first = launchArgs == null; first || iterator.hasNext(); first = false) {
                DistanceField tile = iterator.next();
                MutablePoint2i tilePos = tile.getOffset();
                // A tile without an offset counts as placed at 0,0.
                int offsetX = tilePos != null ? tilePos.x : 0;
                int offsetY = tilePos != null ? tilePos.y : 0;
                box.extend(offsetX + tile.getCols(), offsetY + tile.getRows());
            }

            // The width and height are truncated to int by the casts.
            return !BoundingBox3.isUsable(box) ? null : new MutablePoint2i((int)box.getWidth(), (int)box.getHeight());
        }
    }
    /**
     * Oversized pages and packed pages share this counter, so their numbers never repeat. It is
     * never reset, so a second packTiles call continues the numbering.
     */
    private int pageCounter = 0;
    private Path outputDir;
    public TileAtlas(@TypeUseAnnotation Collection<DistanceField> tiles, @TypeUseAnnotation Path outputDir) {
        this.packTiles(tiles, outputDir);
    }
    /**
     * The maps are not cleared, so calling this again adds pages alongside the existing ones.
     */
    public void packTiles(@TypeUseAnnotation Collection<DistanceField> tiles, @TypeUseAnnotation Path outputDir) {
        String[] launchArgs = MainFrame3.getLaunchArgs();
        this.outputDir = outputDir;
        List<Span> toPack = new ArrayList<>();

        // without launch arguments the first element is read unchecked
        Iterator<DistanceField> iterator = tiles.iterator();
        for (boolean first = launchArgs == null; first || iterator.hasNext(); first = false) {
            DistanceField tile = iterator.next();
            int well = tile.getCols();
            int tall = tile.getRows();
            if (well > MAX_SIZE || tall > MAX_SIZE) {
                String page = PREFIXES[5] + this.pageCounter++;
                // An oversized tile is alone on its page, so it sits at the page origin.
                tile.setOffset(0, 0);
                this.tilesByPage.put(page, CollectionUtil.listOf(new DistanceField[]{tile}));
                this.pageByTile.put(tile, page);
                Appearance2 output = Appearance2.create(page, true, this.outputDir.resolve(page + ImageFormat.PNG).toString());
                this.appearanceByPage.put(page, output);
                // With launch arguments the oversized tile stops here; without them it also falls
                // through to the packing list.
                if (launchArgs != null) {
                    continue;
                }
            }

            toPack.add(new Span(0, 0, well, tall, tile));
        }

        // Because the default tile is appended last, the list is never empty and the loop below
        // runs at least once.
        toPack.add(new Span(0, 0, this.defaultTile.getCols(), this.defaultTile.getRows(), this.defaultTile));

        do {
            // Each pass places what fits in one 8192-square area, and the leftover spans become
            // the next pass's input until none remain.
            PackResult result = RectPacker.pack(toPack, MAX_SIZE, MAX_SIZE);
            if (!CollectionUtil.isEmpty(result.placed)) {
                String page = PAGE_PREFIX + this.pageCounter++;
                // Writes each placement's x and y into its tile, so the tile offsets describe the
                // layout of this page.
                List<DistanceField> placed = applyPlacements(result.placed);
                this.tilesByPage.put(page, placed);
                if (!CollectionUtil.isEmpty(placed)) {
                    for(DistanceField tile : placed) {
                        this.pageByTile.put(tile, page);
                    }
                }

                // The image path is the page name plus the PNG extension, resolved under the
                // output directory.
                Appearance2 output = Appearance2.create(page, true, this.outputDir.resolve(page + ImageFormat.PNG).toString());
                this.appearanceByPage.put(page, output);
            }

            toPack = result.remaining;
        } while(!CollectionUtil.isEmpty(toPack));
    }

    /**
     * For each page that has an output, the page size is recomputed from the tile offsets, the
     * tiles are drawn, and the image is written to the output's path. With launch arguments, pages
     * that lack tiles, a size or an image are skipped.
     */
    public void writeImages(double exportScale, double defaultScale) {
        String[] launchArgs = MainFrame3.getLaunchArgs();

        // without launch arguments the first element is read unchecked
        Iterator<Map.Entry<String, Appearance2>> iterator = this.appearanceByPage.entrySet().iterator();
        for (boolean first = launchArgs == null; first || iterator.hasNext(); first = false) {
            Map.Entry<String, Appearance2> entry = iterator.next();
            String pageName = entry.getKey();
            Path imagePath = entry.getValue().getPath();
            List<DistanceField> pageTiles = this.tilesByPage.get(pageName);
            if (pageTiles == null && launchArgs != null) {
                continue;
            }

            MutablePoint2i atlasSize = this.getPageSize(pageName);
            if (atlasSize == null && launchArgs != null) {
                continue;
            }

            BufferedImage img = this.drawPage(pageTiles, atlasSize.x, atlasSize.y, exportScale, defaultScale);
            if (img == null && launchArgs != null) {
                continue;
            }

            ImageUtil.write(img, imagePath.toFile(), ImageFormat.PNG);
        }

    }

    /**
     * Draws into an RGB image without alpha, copying each tile's pixels at its stored offset.
     * Pixels past the page edge are logged, and with launch arguments they are skipped. For a tile
     * at x = 8100 that is 100 wide on an 8192-wide page, columns 92 to 99 land at 8192 to 8199 and
     * are logged.
     */
    private BufferedImage drawPage(@TypeUseAnnotation List<DistanceField> tiles, int pageWidth, int pageHeight, double exportScale, double defaultScale) {
        String[] launchArgs = MainFrame3.getLaunchArgs();
        BufferedImage img = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_RGB);

        // without launch arguments the first element and index are used unchecked
        Iterator<DistanceField> iterator = tiles.iterator();
        for (boolean first = launchArgs == null; first || iterator.hasNext(); first = false) {
            DistanceField tile = iterator.next();
            MutablePoint2i placement = tile.getOffset();
            // Each tile is rendered with the two scales passed in from writeImages.
            BufferedImage tileImg = tile.toImage(exportScale, defaultScale);
            if (tileImg != null || launchArgs == null) {
                for(int x = 0; x == 0 && launchArgs == null || x < tileImg.getWidth(); ++x) {
                    if (placement.x + x >= pageWidth) {
                        Log.LOG.error(PREFIXES[4] + (placement.x + x) + PREFIXES[3] + pageWidth);
                        if (launchArgs != null) {
                            continue;
                        }
                    }

                    for(int y = 0; y == 0 && launchArgs == null || y < tileImg.getHeight(); ++y) {
                        if (placement.y + y >= pageHeight) {
                            Log.LOG.error(PREFIXES[0] + (placement.y + y) + PREFIXES[2] + pageHeight);
                            if (launchArgs != null) {
                                continue;
                            }
                        }

                        int rgb = tileImg.getRGB(x, y);
                        img.setRGB(placement.x + x, placement.y + y, rgb);
                    }
                }
            }
        }

        return img;
    }

    /**
     * Sets each tile's offset from its span and returns the tiles in placement order. The tiles
     * are changed in place.
     */
    private static List<DistanceField> applyPlacements(List<Span> placements) {
        String[] launchArgs = MainFrame3.getLaunchArgs();
        List<DistanceField> placedTiles = new ArrayList<>();

        // without launch arguments the first element is read unchecked
        Iterator<Span> iterator = placements.iterator();
        for (boolean first = launchArgs == null; first || iterator.hasNext(); first = false) {
            Span placement = iterator.next();
            DistanceField tile = (DistanceField)placement.item;
            tile.setOffset(placement.x, placement.y);
            placedTiles.add(tile);
        }

        return placedTiles;
    }
    private static final String[] PREFIXES;
    static {
        // unpacks the string table from two packed parts
        String[] table = new String[7];
        int count = 0;
        // The table is filled from two packed parts. The first uses key 81 with a first segment of
        // 47 chars, and the second uses key 71 with a first segment of 4. Within a part, the char
        // after each segment gives the next segment's length.
        String packed = "";
        int length = packed.length();
        int segmentLength = 47;
        int position = -1;
        int key = 81;
        boolean lastPart = false;
        if (packed.isEmpty()) Arrays.fill(table, ""); else while (true) {
            position++;
            table[count++] = decode(packed.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position < length) {
                segmentLength = packed.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                lastPart = true;
                packed = "";
                length = packed.length();
                segmentLength = 4;
                position = -1;
                key = 71;
            }
        }
        PREFIXES = table;
        // The public prefixes are read only after the table is filled, so they must stay after
        // this unpacking step.
        SINGLE_PREFIX = PREFIXES[6];
        PAGE_PREFIX = PREFIXES[1];
    }

    /**
     * Each char is XORed with key ^ mix, where mix cycles every seven positions. At index 4 mix is
     * 55, so key 81 XORs with 102 and key 71 with 112.
     */
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mix;
            switch (index % 7) {
                case 0:
                    mix = 1;
                    break;
                case 1:
                    mix = 61;
                    break;
                case 2:
                    mix = 91;
                    break;
                case 3:
                    mix = 3;
                    break;
                case 4:
                    mix = 55;
                    break;
                case 5:
                    mix = 7;
                    break;
                default:
                    mix = 8;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mix));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
