/*
 * Picks a logger for a job. Without a current AppContext it returns a new console-only ChangeMode,
 * and when the context has no dispatcher it returns null. Otherwise it casts the dispatcher's
 * entry to Log2 and then writes the namespace to it as a line.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

public class ProgressReporterFactory {
    @TypeUseAnnotation
    public static Log2 createLogger(@TypeUseAnnotation String label)
    {
        return createLogger(label, "", 0.0F);
    }

    @TypeUseAnnotation
    public static Log2 createLogger(@TypeUseAnnotation String namespace, String type, float initialProgress)
    {
        if (AppContext.getCurrent() == null)
        {
            return new ChangeMode();
        }

        EventDispatcher dispatcher = AppContext.getCurrent().getDispatcher();
        if (dispatcher == null) return null;
        // Throws ClassCastException if the dispatcher's Reporter is not also a Log2.
        Log2 logger = (Log2)dispatcher.createFromArgs(new Object[] { type, Float.valueOf(initialProgress) });

        if (namespace != null) {
            logger.logLine(namespace);
        }

        return logger;
    }
}
