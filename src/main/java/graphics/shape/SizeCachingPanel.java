/*
 * Element whose width is four fifths of its parent's, computed once and then cached, with a fixed
 * height of 1 and no event types.
 */
package graphics.shape;

public final class SizeCachingPanel extends Element2 {

    private boolean measuring;
    private int cachedWidth;

    public SizeCachingPanel() {
        setSelected(true);
    }

    @Override
    protected boolean isReady() {
        return !measuring;
    }

    @Override
    public int getWidth() {

        // Width is recomputed only while the cache is not positive; for example, a parent width of
        // 500 caches 400, but a parent narrower than 2 pixels gives 0 and is asked again next
        // time. The measuring flag makes isReady false during the parent call, and finally clears
        // it even if that call throws.
        if (cachedWidth <= 0 && parent != null) {
            try {
                measuring = true;
                cachedWidth = parent.getWidth() * 4 / 5;
            }
            finally {
                measuring = false;
            }
        }

        return cachedWidth;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    protected int getEventTypes() {
        return 0;
    }

}
