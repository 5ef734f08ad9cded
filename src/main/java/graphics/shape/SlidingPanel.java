package graphics.shape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.nio.file.Paths;

import unnamed.AppLogger;
import unnamed.CollectionUtil;
import unnamed.EventType4;
import unnamed.GeometryUtil;
import unnamed.Marker;
import unnamed.Viewport2;

public class SlidingPanel extends CompositeWidget {

    private float progress = 0;
    private static final boolean DEBUG = false;

    SlidingPanel(Viewport2 host) {
        super(host);
        bluePaint = Color.DARK_GRAY;
        yellowPaint = Color.DARK_GRAY;
        greenPaint = new Color(0, 0, 0, 150);
    }

    public static Element2 create(Viewport2 host) {

        SlidingPanel inner = new SlidingPanel(host);
        inner.progress = 0.5f;

        SlidingPanel outer = new SlidingPanel(host);
        String[] sharedStrings = getSharedStrings();

        outer.setSelected(false);
        PaintUtils.setSecondaryPaint(outer, Color.PINK);

        inner.addChild(outer);

        ClickableWidget ae = new ClickableWidget(15);
        ae.setClickListener((e)-> AppLogger.LOG.debug(messages[4]));
        inner.addChild(ae);

        ClickableWidget in = new ClickableWidget(50);
        in.setClickListener((e) -> {
            outer.setSelected(!outer.isSelected());
            host.refresh();
        });

        inner.addChild(in);

        ImagePaint imageOn = PaintUtils.loadImage(Paths.get(messages[1]), 40, inner);
        ImagePaint imageOff = PaintUtils.loadImage(Paths.get(messages[0]), 40, inner);
        ClickableWidget img = new ClickableWidget(imageOn, imageOff, Color.YELLOW, null);
        img.setClickListener((e) -> AppLogger.LOG.debug(messages[2]));
        inner.addChild(img);

        ClickableWidget inOuter = new ClickableWidget(50);
        inOuter.setClickListener((e) -> AppLogger.LOG.debug(messages[3]));
        outer.addChild(inOuter);

        if (sharedStrings != null) {
            Marker.mark(new Marker[4]);
        }

        return inner;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    public int getHeight() {
        Viewport2 v = container;
        return Math.min(v.getHeight() * 2 / 3, super.getHeight());
    }

    private Integer contentWidth() {
        return CollectionUtil.mapOrDefault(parent, Element2::getWidth, 0);
    }

    @Override
    public Rectangle2D createShape(Dimension size) {
        int personalHeight = getHeight();
        int w = getWidth();
        int y = (int) ((size.height - personalHeight) * progress / 2.0f);
        int x = contentWidth() + 5;
        return GeometryUtil.rectangle(x, y, w, personalHeight);
    }

    @Override
    protected int getEventTypes() {
        return eventMask;
    }

    // Decodes the string constants: two encoded parts, each a series of length-prefixed chunks.
    static {
        String[] ss = new String[5];
        int j = 0;
        String s = "";
        int length = "".length();
        char chunkLength = '\u0017';
        int position = -1;
        int key = 93;
        boolean lastPart = false;
        if (s.isEmpty()) java.util.Arrays.fill(ss, ""); else while (true) {
            position++;
            char[] ch = s.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                ch[i] ^= key ^ xor(i);
                i++;
            } while (i < ch.length);
            ss[j++] = new String(ch).intern();
            if ((position += chunkLength) < length) {
                chunkLength = s.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            s = "";
            length = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 126;
        }
        messages = ss;
        eventMask = EventType4.EVT_TYPE_MOUSE_PRESSED.combine(new EventType4[]{EventType4.EVT_TYPE_MOUSE_RELEASED});
    }

    private static int xor(int i) {
        switch(i % 7) {
          case 0:
            return 83;
          case 1:
            return 105;
          case 2:
            return 127;
          case 3:
            return 39;
          case 4:
            return 85;
          case 5:
            return 80;
          default:
            return 39;
        }
    }

    private static final String[] messages;

    public static final int eventMask;

}
