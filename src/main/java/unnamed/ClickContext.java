/*
 * Immutable description of where a context menu was requested: the component, the provider that
 * supplies entries, the point, and whether shift was held. Every convenience constructor funnels
 * into the canonical one, which rejects a null provider or point but accepts a null component. The
 * with… methods return copies with one field changed, each giving the copy its own Point so the
 * mutable Point is not shared. openMenu turns the context into a menu model and shows it at the
 * point on the component, and a static suppressed flag shared by all instances is read during
 * construction.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Objects;

public record ClickContext(@TypeUseMarker Component component, @TypeUseAnnotation MenuProvider provider, @TypeUseAnnotation Point point, boolean shiftDown) {


    /**
     * Process-wide switch shared by every instance; isEnabled reports its inverse.
     */
    private static boolean suppressed = false;
    static {
        if (isSuppressed()) {
            setSuppressed(true);

        }
    }

    public ClickContext(@TypeUseMarker Component component, @TypeUseAnnotation MenuProvider provider, @TypeUseAnnotation Point point, boolean shiftDown) {
        boolean suppressedAtStart = isSuppressed();
        Objects.requireNonNull(provider);
        Objects.requireNonNull(point);
        this.component = component;
        this.provider = provider;
        this.point = point;
        this.shiftDown = shiftDown;
        // When the shared flag was already set at construction time, a new one-element Registry2
        // array is installed as the current registry.
        if (suppressedAtStart) {
            Registry2.setCurrent(new Registry2[1]);
        }
    }


    /**
     * The provider builds the entries on each call and receives this context, so the result can
     * depend on the component, the point and the shift state.
     */
    public Collection<MenuEntry> actions() {
        return provider().entriesFor(this);
    }

    public ClickContext(@TypeUseAnnotation MenuProvider provider, Point point) {
        this(null, provider, point, false);
    }

    public
    ClickContext(@TypeUseMarker Component component, @TypeUseAnnotation MenuProvider provider, final int x, final int y) {
        this(component, provider, new Point(x, y), false);
    }

    public
    ClickContext(@TypeUseMarker Component comp, @TypeUseAnnotation MenuProvider provider, Point point) {
        // Unlike the canonical constructor, this one copies the point, so later changes to the
        // caller's Point do not move the context.
        this(comp,provider, new Point(point), false);
    }


    public ClickContext(@TypeUseMarker Component component, @TypeUseAnnotation MenuProvider provider) {
        // With no point given, the menu is anchored at the component's origin (0, 0).
        this(component, provider, new Point(0,0), false);
    }

    public ClickContext(@TypeUseAnnotation MenuProvider provider, @TypeUseAnnotation MouseEvent e, @TypeUseMarker Component comp) {
        this(comp, provider, e.getPoint(), e.isShiftDown());
    }

    public
    ClickContext(@TypeUseAnnotation MenuProvider provider, @TypeUseAnnotation MouseEvent e) {
        this(e.getComponent(), provider, e.getPoint(), e.isShiftDown());
    }

    public
    ClickContext withShiftDown(boolean shiftDown) {
        return new ClickContext(component, provider, new Point(point), shiftDown);
    }

    public ClickContext withShiftDown() {
        return withShiftDown(true);
    }

    /**
     * The detached flag becomes the copy's shift state; this context itself is left unchanged.
     */
    public void showPopup(boolean detached) {
        withShiftDown(detached).openMenu();
    }

    public
    void openMenu() {
        // Coordinates are relative to component(), which is null when the context was built by the
        // provider-and-point constructor.
        PopupManager.show(MenuUtils.toMenuModel(this), component(), point().x, point().y);
    }

    public
    ClickContext withComponent(Component component) {
        boolean enabled = isEnabled();
        // The point is moved down by the new component's height, so (10, 5) with a 20-pixel-high
        // component becomes (10, 25) and the menu opens below it; the component must be non-null.
        var cc =  new ClickContext(component, provider, new Point(point().x, point().y + component.getHeight()), shiftDown);
        if (Registry2.current() == null) {
            setSuppressed(!enabled);
        }
        return cc;
    }

    public ClickContext withProvider(MenuProvider provider) {
        return new ClickContext(component, provider, new Point(point), shiftDown);
    }


    public ClickContext withPoint(Point point) {
        return new ClickContext(component, provider, new Point(point), shiftDown);
    }


    public static void setSuppressed(boolean suppressedNew) {
        suppressed = suppressedNew;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public static boolean isEnabled() {
        return !isSuppressed();
    }
}
