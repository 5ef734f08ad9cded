package unnamed;

import filter.Project;
import filter.Visitor;
import filter.Workspace;

import java.util.Arrays;
import java.util.List;

/**
 * Observable list of the projects of the workspace session, kept in sync with the session.
 */
public class LayerListener extends ObservableCollection implements Visitor {

   /**
    * Instantiates a new layer listener.
    */
   public LayerListener() {
      final List<Project> projects = Workspace.Session().getProjects();

      // Initialize item list
      collection = getDefaultItem();
      insertItems(projects, -1);

      // Other initializations
      initListeners();
   }

   @Override
   protected void initListeners() {
      // Observing items management for reactive changes
      Workspace.Session().addObserver(LayerListener.class, this);
   }

   /**
    * Returns an array storing all listeners currently attached to this object.
    */
   @Override
   public Listener[] getListenerArray() {
      final List<MenuHandler> buffer = Arrays.asList(listeners.getListeners(MenuHandler.class));

      return buffer.toArray(new Listener[0]);
   }

   /**
    * Adds the items at the given position, skipping those already contained.
    * 
    * @param projects
    *           the projects
    * @param indexFirst
    *           the first index to insert the projects at, or a negative value to append them
    */
   private void insertItems(List<Project> projects, int indexFirst) {

      if (projects == null) {
         return;
      }

      final List<?> children = collection.getItems();

      if (indexFirst < 0) {
         indexFirst = children == null ? 0 : children.size();
      }

      for (final Project projectInstance : projects) {
         if (containsItem(projectInstance))
            continue;

         collection.insert(indexFirst, projectInstance);
         indexFirst++;
      }

      fireItemChange(projects, ChangeKind3.ADD);
   }

   @Override
   public String getDescription() {
      return null;
   }

   /**
    * Returns the label of this object.
    * 
    * @return the label
    */
   @Override
   public String getLabel() {
      return Messages.format(LayerListener.labels[0], new Object[0]);
   }

   /**
    * Returns the tooltip of this object.
    */
   @Override
   public String getTooltip() {
      return Messages.format(LayerListener.labels[4], new Object[0]);
   }

   @Override
   public void handleCreate(Event2 notification) {
   }

   @Override
   public void handleDelete(Event2 notification) {
   }

   @Override
   public void handleUpdate(Event2 notification) {
   }

   @Override
   public void onAdd(PropertyHolder information) {
      // Nothing to do.
   }

   /**
    * Fires the given notification.
    * 
    * @param relation
    *           the notification
    */
   @Override
   public void onRemove(PropertyHolder relation) {
      fireEvent(relation);
   }

   /**
    * Fires the given notification.
    * 
    * @param relation
    *           the notification
    */
   @Override
   public void onUpdate(PropertyHolder relation) {
      fireEvent(relation);
   }

   /**
    * Fires the given notification.
    * 
    * @param relation
    *           the notification
    */
   @Override
   public void visitUpdate(PropertyHolder relation) {
      fireEvent(relation);
   }

   @Override
   public void visitRemove(PropertyHolder information) {
      final List<Project> orphans = (List<Project>) information.get(LayerListener.labels[3]);

      removeItems(orphans);
   }

   @Override
   public void visitAdd(PropertyHolder information) {
      final List<Project> children = (List<Project>) information.get(LayerListener.labels[2]);

      insertItems(children, -1);
   }

   @Override
   public void visitChange(PropertyHolder relation) {
      fireEvent(relation);
   }

   @Override
   protected ItemNode<?> createItem(Object item) {
      // Check item can be added to the list
      if (item != null && !(item instanceof Project)) {
         Log.LOG.error(Messages.format(LayerListener.labels[1], new Object[0]));
         return null;
      }

      // Creates a new observable element
      final ItemNode<Project> element = new ItemNode<>((Project) item);

      return element;
   }

   /** The labels. */
   private static final String[] labels;

   static {
      // Decode the label table
      final String[] elements = new String[5];
      int index = 0;
      String string = "";
      int stringLen = string.length();
      int segmentLen = 25;
      int key = 54;
      boolean lastPart = false;
      int charIndex = -1;
      if (string.isEmpty()) Arrays.fill(elements, ""); else while (true) {
         charIndex++;
         final char[] chars = string.substring(charIndex, charIndex + segmentLen).toCharArray();
         int i = 0;
         do {
            final int mask;
            switch (i % 7) {
            case 0:
               mask = 26;
               break;
            case 1:
               mask = 109;
               break;
            case 2:
               mask = 20;
               break;
            case 3:
               mask = 31;
               break;
            case 4:
               mask = 66;
               break;
            case 5:
               mask = 61;
               break;
            default:
               mask = 1;
               break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
         } while (i < chars.length);
         elements[index++] = new String(chars).intern();
         charIndex += segmentLen;
         if (charIndex < stringLen) {
            segmentLen = string.charAt(charIndex);
            continue;
         }
         if (lastPart) {
            break;
         }
         lastPart = true;
         string = "";
         stringLen = string.length();
         segmentLen = 4;
         key = 94;
         charIndex = -1;
      }
      labels = elements;
   }

}
