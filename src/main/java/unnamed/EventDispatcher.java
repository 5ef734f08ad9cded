package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Dimension;
import java.awt.event.ActionListener;

public abstract class EventDispatcher
{
    private static String cachedText;

    static
    {
        if (getCachedText() == null) {
            setCachedText("");
        }
    }

    public abstract ActionListener createListener(Reporter reporter);

    public abstract void refresh();

    public abstract Reporter addFromFactory(ItemTemplate template, Object... args);

    public abstract Reporter addEntry(Reporter reporter);

    public abstract Reporter addFromArgs(Object... args);

    public abstract Reporter createFromArgs(@TypeUseAnnotation Object... args);

    public abstract Reporter replaceEntry(Reporter reporter, Object... args);

    public abstract Reporter mergeEntry(Reporter first, Reporter second);

    public abstract void showHover(Reporter reporter);

    public abstract void dismissEntry(Reporter reporter);

    public abstract Dimension getPanelSize();

    public abstract void removeEntry(Reporter reporter, boolean visible);

    @TypeUseAnnotation
    public static Reporter createObject(@TypeUseMarker String type, @TypeUseMarker String message, @TypeUseMarker Float progress)
    {
        String tmpMessage; String tmpType; String cachedText = EventDispatcher.getCachedText();
        AppContext context = AppContext.getCurrent(); String str = cachedText;
        if (type == null) {
            tmpType = ""; } else {
            tmpType = type;
        }
        if (message == null) {
            tmpMessage = ""; } else {
            tmpMessage = message;
        }
        if (context == null) {
            Options5 tmpLog = new Options5(false, tmpMessage, tmpType);
            if (progress != null)
                tmpLog.setProgress(progress);
            return tmpLog;
        }

        EventDispatcher dispatcher = context.getDispatcher();
        Reporter tmp;
        if (progress == null) {
            tmp = dispatcher.createFromArgs(new Object[] { tmpType });

            if (str == null)
                tmp = dispatcher.createFromArgs(new Object[] { tmpType, progress }); 
        } else {
            tmp = dispatcher.createFromArgs(new Object[] { tmpType, progress });
        }
        tmp.logLine(tmpMessage);
        tmp.printSummary();

        return tmp;
    }

    public abstract Reporter createFromTemplate(@TypeUseAnnotation EventType2 eventType, @TypeUseAnnotation FileEntry2 fileEntry);

    public abstract Reporter createButton(@TypeUseMarker String title, @TypeUseMarker String description, @TypeUseAnnotation String actionCommand, @TypeUseAnnotation ActionListener listener);

    public static void setCachedText(String text)
    {
        cachedText = text;
    }

    public static String getCachedText()
    {
        return cachedText;
    }
}
