package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ProjectNodeTree implements PayloadListener, EventInfoListener, OptionsListener {
   public static final List<Integer> filterIds;
   private PropertyBag selection = new PropertyBag();
   private ElementNode rootNode;

   public PropertyBag getSelection() {
      return this.selection;
   }

   public ElementNode getRootNode() {
      return this.rootNode;
   }

   protected AppContext context;
   public AppContext getContext() {
      return context;
   }
   public DataSet document = null;
   public DataSet getDocument() {
      return document;
   }

   public ProjectNodeTree(AppContext context, DataSet document) {
      this.context = context;
      this.rootNode = new ElementNode(this, null);
      this.document = document;
   }

   public SceneNode getRootEntry() {
      return this.rootNode.createMenu(true);
   }

   /** Gives {@code group} and each group of its sub-tree to {@code action}, depth first. */
   private static void forEachSubGroup(Item3 group, Consumer<Item3> action) {
      action.accept(group);
      group.forEachGroup(action);
   }

   public List<ElementNode> collectEntries(boolean sealed) {

      Item3 root = CollectionUtil.mapOrDefault(this.document, (doc) -> doc.getEntries(), null);
      if (root == null) {
         return null;
      }

      if (this.rootNode == null) {
         this.rootNode = new ElementNode(this, null);
         if (getDataPath() == null) {
            this.rootNode.clearModel();
            this.rootNode.removeChildren(true, true);
         }
      } else {
         this.rootNode.clearModel();
         this.rootNode.removeChildren(true, true);
      }

      final PropertyStore filtered = new PropertyStore();
      final List<Item3> groups = new ArrayList<>();
      final Map<Integer, ElementNode> nodeMap = new HashMap<>();
      this.document.getEntries().forEachGroup((group) -> {
         if (!CollectionUtil.isEmpty(group.getItems(filterIds))) {
            groups.add(group);
            filtered.put(group, true);
         }
      });

      final List<ElementNode> entries = new ArrayList<>();
      root.forEachGroup((child) -> {
         // an entry is kept when any of its descendants passed the filter
         final BooleanProperty relevant = new BooleanProperty(false);
         forEachSubGroup(child, (item) -> {
            if (relevant.get()) {
               return;
            }
            if (filtered.get(item) != null) {
               relevant.set(true);
            }
         });

         if (relevant.get()) {
            final ElementNode entry = new ElementNode(this, child);
            entries.add(entry);
            nodeMap.put((int) entry.getId(), entry);
         }
      });

      for (ElementNode entry : entries) {
         Item3 item = entry.getModel();
         if (item == null && getDataPath() != null) {
            continue;
         }

         if (sealed && item.isTopLevel()) {
            continue;
         }

         Item3 parent = item.getParent();
         ElementNode parentNode = (parent != null) ? nodeMap.get(parent.getId()) : getRootNode();

         if (parentNode == null) {
            parentNode = getRootNode();
         }

         parentNode.insertChild((parentNode.getChildren() != null) ? parentNode.getChildren().size() : 0, entry);
      }

      if (sealed) {
         for (ElementNode entry : entries) {
            Item3 item = entry.getModel();
            if (item == null && getDataPath() != null) {
               continue;
            }

            if (!item.isTopLevel() || ChangeSource.RecycleBin.contains(item)) {
               continue;
            }

            this.rootNode.addChild(entry);
         }
      }
      this.rootNode.clearModel();
      return entries;
   }

   private static int indexOfNearest(ElementNode t1, List<ElementNode> others) {
      if (CollectionUtil.isEmpty(others)) {
         return -1;
      }

      int index = -1;
      for (int i = 0, count = others.size(); i < count; i++) {
         ElementNode t2 = others.get(i);
         if (Math.abs(t1.getId()) < Math.abs(t2.getId())) {
            index = i;
            break;
         }
      }

      return index;
   }

   public ElementNode findNodeFor(Item3 model) {
      return this.rootNode.findByModel(model);
   }

   public ElementNode findNodeById(long id) {
      Log.LOG.debug(messages[0]);
      ElementNode entry = this.rootNode.findById(id);
      if (entry == null) {
         entry = this.rootNode;
      }
      return entry;
   }

   public void notifyNodeChanged(ElementNode node) {
      final List<Observer2> listeners = AppContext3.getInstance().getTreeListeners();
      if (CollectionUtil.isEmpty(listeners)) {
         return;
      }

      if (node == null) {
         node = getRootNode();
      }

      PropertyStore source = new PropertyStore();
      source.put(messages[4], node);
      TreeEvent of = new TreeEvent(source);

      for (Observer2 listener : listeners) {
         listener.onResume(of);
      }
   }

   public void notifyItemChanged(ElementNode owner, EntryNode node) {
      final List<Observer2> listeners = AppContext3.getInstance().getTreeListeners();
      if (CollectionUtil.isEmpty(listeners)) {
         return;
      }

      if (owner == null) {
         owner = getRootNode();
      }

      PropertyStore source = new PropertyStore();
      source.put(messages[4], owner);
      source.put(messages[5], node);
      TreeEvent of = new TreeEvent(source);

      for (Observer2 listener : listeners) {
         listener.onBegin(of);
      }
   }

   public void notifyItemRemoved(ElementNode owner, EntryNode node) {
      final List<Observer2> listeners = AppContext3.getInstance().getTreeListeners();
      if (CollectionUtil.isEmpty(listeners)) {
         return;
      }

      if (owner == null) {
         owner = getRootNode();
      }

      PropertyStore source = new PropertyStore();
      source.put(messages[4], owner);
      source.put(messages[5], node);
      TreeEvent of = new TreeEvent(source);

      for (Observer2 listener : listeners) {
         listener.onPause(of);
      }
   }

   public void notifyItemAdded(ElementNode owner, EntryNode node) {
      final List<Observer2> listeners = AppContext3.getInstance().getTreeListeners();
      if (CollectionUtil.isEmpty(listeners)) {
         return;
      }

      if (owner == null) {
         owner = getRootNode();
      }

      PropertyStore source = new PropertyStore();
      source.put(messages[4], owner);
      source.put(messages[5], node);
      TreeEvent of = new TreeEvent(source);

      for (Observer2 listener : listeners) {
         listener.onEnd(of);
      }
   }

   public void notifyItemMoved(ElementNode owner, EntryNode node, long movedFrom) {
      final List<Observer2> listeners = AppContext3.getInstance().getTreeListeners();
      if (CollectionUtil.isEmpty(listeners)) {
         return;
      }

      if (owner == null) {
         owner = getRootNode();
      }

      PropertyStore source = new PropertyStore();
      source.put(messages[6], owner);
      source.put(messages[8], node);
      source.put(messages[1], movedFrom);
      TreeEvent of = new TreeEvent(source);

      for (Observer2 listener : listeners) {
         listener.onUpdate(of);
      }
   }

   @Override
   public void onPayload(Binding binding) {
      switch (binding.getConfig()) {
         case STRUCTURE_MODIFIED:
         case MATRIX_MODIFIED: {
            if (!(binding.getHandler() instanceof EntryNode)) {
               return;
            }

            EntryNode node = (EntryNode) binding.getHandler();
            ElementNode owner = findNodeById(node.getOwnerId());
            if (owner == null) {
               return;
            }

            notifyItemChanged(owner, node);
            return;
         }
         case NAME_MODIFIED: {
            if (!(binding.getHandler() instanceof EntryNode)) {
               return;
            }

            EntryNode node = (EntryNode) binding.getHandler();
            ElementNode owner = findNodeById(node.getOwnerId());
            notifyItemChanged(owner, node);
            return;
         }
         case ITEM_GROUP_MODIFIED: {
            if (!(binding.getHandler() instanceof EntryNode)) {
               return;
            }

            EntryNode node = (EntryNode) binding.getHandler();

            long id = 0;
            if (binding.getPayload() instanceof Long) {
               try {
                  id = (long) binding.getPayload();
               } catch (Exception ex) {
                  Log.LOG.error(messages[2]);
                  Log.LOG.error(Log.stackTraceOf(ex));
               }
            }

            ElementNode owner = findNodeById(id);
            if (owner != null) {
               owner.handleNodeRemoved(node, true);
            }

            ElementNode recipient = findNodeById(node.getOwnerId());
            if (recipient == null) {
               return;
            }

            notifyItemAdded(recipient, node);

            Item3 item = recipient.getModel();
            if (item == null) {
               return;
            }

            if (item.getEntryNodes() != null && item.getEntryNodes().contains(node)) {
               notifyItemMoved(recipient, node, id);
               return;
            }

            return;
         }
         default:
            return;
      }
   }

   @Override
   public void onEvent(EventInfo eventInfo) {
   }

   private void refreshSelection(PathKey root) {
      final boolean async = AppContext3.getInstance().getSettings().isAsync();

      if (root != null && !async) {
         Document3 document3 = CollectionUtil.mapOrDefault(this.document, (doc) -> doc.getDocument(), null);
         if (document3 == null) {
            Log.LOG.error(messages[9]);
            return;
         }

         if (root != document3) {
            Log.LOG.error(messages[7]);
            return;
         }

         collectEntries(true);
         notifyNodeChanged(null);
      }
   }

   @Override
   public void onOptionsChanged(Options3 options) {
      try {
         switch (options.getSource()) {
            case STRUCTURE_RESET:
            case STRUCTURE_MODIFIED: {
               PathKey root = AppContext3.pathKeyOf(options.getOwner());
               refreshSelection(root);
               return;
            }
            case ITEM_MOVED:
            case ITEM_REMOVED:
            case ITEM_ADDED: {
               Item2 node = options.getRoot();
               if (node == null) {
                  return;
               }

               if (!(node instanceof EntryNode)) {
                  return;
               }

               PathKey root = node.getPathKey();
               refreshSelection(root);
               return;
            }
            case GROUP_ADDED: {
               ItemNode owner = options.getOwner();
               if (owner == null) {
                  return;
               }

               Item3 group = owner.getItem();
               if (group == null) {
                  return;
               }

               final boolean[] canAppear = new boolean[1];
               canAppear[0] = false;
               group.forEachEntry((item) -> {
                  if (canAppear[0]) {
                     return;
                  }

                  if (filterIds != null) {
                     if (filterIds.contains(item.getTypeId())) {
                        canAppear[0] = true;
                     }
                  } else {
                     canAppear[0] = true;
                  }
               });

               if (!canAppear[0]) {
                  return;
               }

               PathKey root = group.getPathKey();
               refreshSelection(root);
               return;
            }
            case GROUP_REMOVED: {
               ItemNode owner = options.getOwner();
               if (owner == null) {
                  return;
               }

               Item3 group = owner.getItem();
               if (group == null) {
                  return;
               }

               PathKey root = group.getPathKey();
               refreshSelection(root);
               return;
            }
            case GROUPS_REMOVED: {
               List<?> items = options.getItems();
               List<?> nodes = options.getNodes();
               if (CollectionUtil.isEmpty(items) && CollectionUtil.isEmpty(nodes)) {
                  return;
               }

               Object owner = !CollectionUtil.isEmpty(items)
                  ? items.get(0)
                  : !CollectionUtil.isEmpty(nodes)
                  ? nodes.get(0) : null;

               if (owner == null) {
                  return;
               }

               PathKey root = AppContext3.pathKeyOf(owner);
               if (root == null) {
                  return;
               }

               refreshSelection(root);
               return;
            }
            default:
               return;
         }
      } catch (Exception ex) {
         Log.LOG.error(messages[3]);
         Log.LOG.error(Log.stackTraceOf(ex));
      }
   }

   public static void setDataPath(String dataPath) {
      ProjectNodeTree.dataPath = dataPath;
   }

   public static String getDataPath() {
      return dataPath;
   }

   private static String dataPath;

   private static final String[] messages;

   // decodes one XOR-encoded message part
   private static String decode(String part, int key) {
      char[] chars = part.toCharArray();
      int i = 0;
      do {
         int mask;
         switch (i % 7) {
            case 0:
               mask = 81;
               break;
            case 1:
               mask = 59;
               break;
            case 2:
               mask = 68;
               break;
            case 3:
               mask = 48;
               break;
            case 4:
               mask = 6;
               break;
            case 5:
               mask = 30;
               break;
            default:
               mask = 7;
               break;
         }
         chars[i] = (char) (chars[i] ^ (key ^ mask));
         i++;
      } while (i < chars.length);
      return new String(chars).intern();
   }

   static {
      String[] decoded = new String[10];
      int count = 0;
      String source = "";
      int length = "".length();
      char partLength = '/';
      int pos = -1;
      setDataPath("");
      // the messages are packed in two sources, each part prefixed by its length
      int key = 104;
      boolean second = false;
      if (source.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
         pos++;
         String part = source.substring(pos, pos + partLength);
         decoded[count++] = decode(part, key);
         if ((pos += partLength) < length) {
            partLength = source.charAt(pos);
            continue;
         }
         if (second) {
            break;
         }
         source = "";
         length = "".length();
         partLength = '\u0004';
         pos = -1;
         key = 89;
         second = true;
      }
      messages = decoded;
      filterIds = new ArrayList<>();
      filterIds.add(3425);
   }
}
