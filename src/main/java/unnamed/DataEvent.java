/*
 * Carries a viewport, an event type and two optional payload objects, and offers type-checked
 * tests and casts on the payloads. Matching compares event types by reference and checks payloads
 * with Class.isInstance.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

public class DataEvent {
    private final Viewport2 scene;
    private final EventType4 flags;
    public final Object value;
    public final Object extra;

    public DataEvent(Viewport2 scene, EventType4 flags, Object value, Object extra) {
        this.scene=scene;
        this.flags=flags;
        this.value=value;
        this.extra=extra;

    }
    public DataEvent(Viewport2 scene, EventType4 flags) {
        this(scene, flags,null,null);
    }
    /**
     * Delegates to the event type, which decides whether the given flag is set in it.
     */
    public boolean hasFlag(int flag) {
        return flags.isSetIn(flag);
    }
    public EventType4 getFlags() {
        return flags;
    }
    public Viewport2 getScene() {
        return scene;
    }
    /**
     * Checks value and extra against the same class, so both must be non-null instances of it; an
     * event with a null extra never matches.
     */
    public boolean matchesType(@TypeUseAnnotation Class<?> valueType) {
        return matchesTypes(valueType,valueType);
    }

    private boolean matchesTypes(@TypeUseAnnotation Class<?> valueType, @TypeUseAnnotation Class<?> extraType) {
        if (valueType.isInstance(value) && extraType.isInstance(extra)){
            return true;
        }
        return false;
    }

    /**
     * Needs the identical event type object, and both payloads must be instances of valueType.
     */
    public boolean matches(EventType4 t,Class<?> valueType) {
        if (flags==t  && matchesType(valueType)) return true;
        return false;
    }
    public boolean matchesWith(EventType4 t,Class<?> valueType,Class<?> extraType) {
        if (flags==t  && matchesTypes(valueType,extraType)) return true;
        return false;
    }
    public <T> T getValue(Class<T> valueClass) {return CollectionUtil.castTo(value,valueClass, false);}
    public <T> T getExtra(Class<T> extraClass) {
        return CollectionUtil.castTo(extra,extraClass, false);}
}
