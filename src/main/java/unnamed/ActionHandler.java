package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionListener;

/**
 * A holder of items shown as a list of entries (made from templates, from arguments or copied),
 * that can pop them up one by one; the item counterpart of {@link EventDispatcher}.
 */
public abstract class ActionHandler {

    public abstract Item2 addFromTemplate(ItemTemplate source, Object... args);

    public abstract Item2 addItem(Item2 item);

    public abstract void removeItem(Item2 item);

    public abstract void refresh();

    public abstract ActionListener createClickListener(Item2 item);

    public abstract void showPopup(Item2 item);

    public abstract Item2 createFromArgs(Object... args);

    public abstract Item2 addFromArgs(Object... args);

    public abstract Item2 copyItem(Item2 item, Object... extraArgs);

    public abstract Dimension getPopupSize();

    public abstract Item2 createFromSpec(EventType2 eventType, FileEntry2 fileData);

    public abstract void applyFlag(Item2 item, boolean pinned);

    public abstract Item2 mergeItems(Item2 survivor, Item2 item);

    public abstract Item2 createButtonItem(String filterKey, String fieldKey, String fieldValue, ActionListener listener);
}
