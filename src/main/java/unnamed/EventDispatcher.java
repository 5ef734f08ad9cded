package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    // ---------------------------------------------------------------- the names other classes call

    private final List<ModelListener> modelListeners = new CopyOnWriteArrayList<>();

    /** Makes an entry (see {@link #createObject(String, String, Float)}). */
    public static Reporter create(String type, String message, Float progress)
    {
        return createObject(type, message, progress);
    }

    /** Shows a message in the tray of the current session (in the log when there is none). */
    public static void showMessage(String title, String message, Object detail)
    {
        AppContext context = AppContext.getCurrent();
        EventDispatcher dispatcher = context == null ? null : context.getDispatcher();
        if (dispatcher == null) {
            Log.LOG.info((title == null ? "" : title + ": ") + (message == null ? "" : message));
            return;
        }
        Reporter entry = dispatcher.createFromArgs(new Object[] { title == null ? "" : title });
        if (entry != null) {
            if (message != null) {
                entry.logLine(message);
            }
            dispatcher.addEntry(entry);
        }
    }

    /** Adds a progress entry with a title and a progress in percent. */
    public Reporter createReporter(String title, int progress)
    {
        return addFromArgs(new Object[] { title, Float.valueOf(progress) });
    }

    /** Adds a message entry. */
    public Reporter createReporter(String message)
    {
        return addFromArgs(new Object[] { message });
    }

    /** Puts a new title and progress on an entry. */
    public Reporter send(Reporter entry, String title, int progress)
    {
        if (entry == null) {
            return createReporter(title, progress);
        }
        return replaceEntry(entry, new Object[] { title, Float.valueOf(progress) });
    }

    /** Takes an entry out of the tray. */
    public void remove(Reporter entry)
    {
        if (entry != null) {
            dismissEntry(entry);
        }
    }

    /** Adds an entry with a text and an action. */
    public Reporter addAction(String text, ActionListener listener)
    {
        return addFromArgs(new Object[] { text, listener });
    }

    /** Makes a message entry without adding it. */
    public Reporter createReport(String message)
    {
        return createFromArgs(new Object[] { message });
    }

    /** Puts a report in the place of the entry of a job's log; the log gives its place up, so closing it leaves the report. */
    public Reporter attach(Log2 log, Reporter report)
    {
        if (log instanceof Reporter && report != null) {
            report = mergeEntry((Reporter) log, report);
            log.setVerbosity(-1);
        }
        return report;
    }

    /** Adds an entry. */
    public Reporter dispatch(Reporter entry)
    {
        return addEntry(entry);
    }

    /** Takes the entry of a job's log out of the tray. */
    public void close(Log2 log)
    {
        if (log instanceof Reporter) {
            dismissEntry((Reporter) log);
        }
    }

    /** Adds an entry made from arguments; a whole-number progress is taken as a percent. */
    public Reporter open(Object[] args)
    {
        Object[] normal = args == null ? new Object[0] : args.clone();
        for (int i = 0; i < normal.length; i++) {
            if (normal[i] instanceof Number && !(normal[i] instanceof Float)) {
                normal[i] = Float.valueOf(((Number) normal[i]).floatValue());
            }
        }
        return addFromArgs(normal);
    }

    /** Makes an entry with a text, a title and a button (see {@link #createButton}). */
    public Reporter createAction(String text, String title, String buttonText, ActionListener listener)
    {
        return createButton(text, title, buttonText, listener);
    }

    /** Adds an entry again; {@code show} also shows it over the tray. */
    public Reporter register(Reporter entry, boolean show)
    {
        Reporter added = addEntry(entry);
        if (show && added != null) {
            showHover(added);
        }
        return added;
    }

    private final List<Object> registered = new CopyOnWriteArrayList<>();

    /** Keeps a listener of the session's events (a painter of the views, a data listener). */
    public void register(Object listener)
    {
        if (listener != null && !registered.contains(listener)) {
            registered.add(listener);
        }
    }

    public void addModelListener(ModelListener listener)
    {
        if (listener != null && !modelListeners.contains(listener)) {
            modelListeners.add(listener);
        }
    }

    public void removeModelListener(ModelListener listener)
    {
        modelListeners.remove(listener);
    }

    /** The listeners told of the items added to the model. */
    public List<ModelListener> getModelListeners()
    {
        return modelListeners;
    }
}
