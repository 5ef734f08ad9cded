/*
 * Abstract persistent map with a lazily created property bag, a timestamp, a handler, and a static
 * mode shared by the whole process that decides the default limit.
 */
package unnamed;

import annotations2.TypeUseMarker;

public  abstract class Entity extends PersistentMap {
    @TypeUseMarker
    protected PropertyBag context;
    @TypeUseMarker
    public PropertyBag getContext() { return context; }

   protected long timestamp =0l;


    @TypeUseMarker
    protected Config3 handler;
    private static int mode;

    static {

        // Mode is still 0 when the class initializes, so it becomes 98 unless setMode changes it
        // later.
        if (getMode()==0)setMode(98);

    }

    public long getTimestamp() {
        return timestamp;
    }
    @TypeUseMarker
    public Config3 getHandler() {
        return handler;
    }
    public void setProperty(String key, Object value, boolean isExclusive) {
        // The bag is created on first use, so getContext returns null until a property is set.
        if (context==null) context=new PropertyBag();

        context.put(key,value);
    }

    public static void setMode(int mode) {

        Entity.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int getDefaultLimit() {
        // Returns 11 only after an explicit setMode(0).
        if (getMode()==0)return 11;
        return 0;
    }
}
