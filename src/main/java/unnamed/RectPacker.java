package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs rectangles onto one page of a given size, shelf by shelf: the spans are taken tallest
 * first and put side by side on the current shelf; a span that does not fit on the shelf opens a
 * new one below it. Spans that fit on no shelf are returned as remaining.
 */
public final class RectPacker {

    private RectPacker() {
    }

    public static PackResult pack(List<Span> spans, int pageWidth, int pageHeight) {
        PackResult result = new PackResult();
        if (spans == null) {
            return result;
        }
        List<Span> sorted = new ArrayList<>(spans);
        sorted.sort((a, b) -> b.height != a.height ? Integer.compare(b.height, a.height) : Integer.compare(b.width, a.width));

        // the shelves opened so far: top, height and the x where the next span goes
        List<int[]> shelves = new ArrayList<>();
        int nextTop = 0;
        for (Span span : sorted) {
            if (span.width > pageWidth || span.height > pageHeight) {
                result.remaining.add(span);
                continue;
            }
            int[] target = null;
            for (int[] shelf : shelves) {
                if (span.height <= shelf[1] && shelf[2] + span.width <= pageWidth) {
                    target = shelf;
                    break;
                }
            }
            if (target == null) {
                if (nextTop + span.height > pageHeight) {
                    result.remaining.add(span);
                    continue;
                }
                target = new int[] { nextTop, span.height, 0 };
                shelves.add(target);
                nextTop += span.height;
            }
            span.x = target[2];
            span.y = target[0];
            target[2] += span.width;
            result.placed.add(span);
        }
        return result;
    }
}
