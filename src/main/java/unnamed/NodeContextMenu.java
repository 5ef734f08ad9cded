package unnamed;

import annotations2.RuntimeRetainedMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Context menu source bound to one layer and its controller: it builds menu entries for that
 * layer, answers property and extra queries against it, and asks the controller to update the
 * layer when a drag event refers to this same layer.
 */
@RuntimeRetainedMarker
public class NodeContextMenu implements ContextSource, Displayable, Clickable, Expandable, MenuProvider {
   private static final String EMPTY = "";
   /**
    * Holds the context that is searched for an override menu provider and the source that handles
    * layer actions; it also receives the update calls made after drag events.
    */
   private Group5 controller;
   /**
    * May be null; lookups then return null or an empty string, and entriesFor returns an empty
    * list unless an override provider answers.
    */
   private Layer node;
   private static final String[] encodedStrings;

   public Group5 getController() {
      return this.controller;
   }

   public Layer getNode() {
      return this.node;
   }

   public boolean isAvailable() {
      return true;
   }

   @RuntimeRetainedMarker
   public Object getProperty(String name) {
      // Delegates to DescriptorLookup with the bound layer, and gives null when no layer is bound.
      return this.node == null?null:DescriptorLookup.getValue(name, this.node);
   }

   public Object getPropertyString(String name) {
      Object value = this.getProperty(name);
      // A missing property becomes an empty string so callers always get text; any other value is
      // replaced by its toString form.
      if(value == null) {
         return new String("");
      } else {
         value = value.toString();
         return value;
      }
   }

   public Object getExtra(String key) {
      // Checks the layer and then its extras map for null before reading the key, so either
      // missing level yields null.
      return this.node == null?null:(this.node.getExtras() == null?null:this.node.getExtras().get(key));
   }

   public String getExtraString(String key) {
      // Same guard chain as getExtra, but each missing level yields an empty string and the value
      // is read through the string accessor.
      return this.node == null?"":(this.node.getExtras() == null?"":this.node.getExtras().getString(key));
   }

   public NodeContextMenu(Group5 contextProvider, Layer nodeOfMenu) {
      this.controller = contextProvider;
      this.node = nodeOfMenu;
   }

   @Override
   public List<MenuEntry> entriesFor(ClickContext eventContext) {

      // Read once per menu build; a non-null key later forces the second toggle label.
      String val = ModeToolBar.getLookupKey();

      // The controller context may supply the whole menu. If the lookup finds a member, invoking
      // it yields an object, and that object accepts the click context, its result is returned. It
      // is called with a context carrying this menu as provider, and none of the default entries
      // below are built.
      DescriptorLookup contextLookup = new DescriptorLookup(encodedStrings[11], this.controller.getContext());
      Object found = contextLookup.lookup(this.controller.getContext());
      if(found != null) {
         Object target = contextLookup.invoke();
         if(target != null) {
            DescriptorLookup targetLookup = new DescriptorLookup(encodedStrings[17], target);
            if(targetLookup.lookupWithArgument(target, eventContext) != null) {
               return (List)targetLookup.invokeWith(eventContext.withProvider(this));
            }
         }
      }

      List<MenuEntry> entries = new ArrayList<>();
      // Without a layer no default entries can be built, so the empty list is returned as it
      // stands.
      if(this.node == null) {
         return entries;
      } else {
         Layer sibling = ViewConfig.findSibling(this.node);
         AppContext appContext = this.node.getAppContext();
         FlyWalkView3D flyWalkView = appContext.getFlyWalkView();
         new PropertyStore().put(encodedStrings[1], this.node);

         // Entries are appended in a fixed order: show layer, render action, fly-walk view, the
         // sibling group, decompose, and then either the feature group or the fallback item.
         entries.add(new LabeledItem(new Messages(encodedStrings[12]), encodedStrings[3], () -> {
            appContext.show(this.node, null, false, Settings2.hideNames);
         }));


         ShadowUtils.addRenderAction(this.node, false, entries);
         // The fly-walk entry needs both the capability and a non-null view, because its action
         // uses the captured view.
         if(appContext.supportsFlyWalk() && flyWalkView != null) {
            entries.add(new LabeledItem(new Messages(encodedStrings[22]), encodedStrings[7], () -> {
               appContext.showInView(this.node, flyWalkView, null);
            }));
            entries.add(new SeparatorItem());
         }

         // The sibling group repeats select, show, render and fly-walk entries for the sibling,
         // with labels that include the sibling's name, and ends with a separator.
         if(sibling != null) {

            entries.add(new LabeledItem(new Messages(encodedStrings[15], sibling.getName()), "", () -> {
               SelectionManager.getInstance().select(sibling);
            }));

            new PropertyStore().put(encodedStrings[27], sibling);

            entries.add(new LabeledItem(new Messages(encodedStrings[10], sibling.getName()), encodedStrings[4], () -> {
               appContext.show(sibling, null, false, Settings2.hideNames);
            }));
            ShadowUtils.addRenderAction(sibling, false, entries);
            if(appContext.supportsFlyWalk() && flyWalkView != null) {
               entries.add(new LabeledItem(new Messages(encodedStrings[31], sibling.getName()), encodedStrings[21], () -> {
                  appContext.showInView(sibling, flyWalkView, null);
               }));
            }

            entries.add(new SeparatorItem());
         }

         // Composite layers get a decompose entry followed by a separator.
         if(this.node.isComposite()) {
            entries.add(new LabeledItem(new Messages(encodedStrings[2]), encodedStrings[5], () -> {
               this.node.decompose();
            }));
            entries.add(new SeparatorItem());
         }

         // With the feature on, the menu gains detection, handling, script choices and an activity
         // toggle. With it off, only the fallback entry for the current script can be added.
         if(Feature.PLATINE_DETECTION.isEnabled()) {
            Messages detectionLabel = new Messages(encodedStrings[9]);
            Runnable detectionAction = () -> {
               TestUtils items = new TestUtils(this.node);
               items.initialize();
               SelectionManager.getInstance().sendInputDefault(items, null);
            };
            entries.add(new LabeledItem(detectionLabel, null, detectionAction));
            // Uses a one-element list so the same handleAll path that serves several layers serves
            // this one.
            List<Layer> values = new ArrayList<>();
            values.add(this.node);
            LabeledItem item = new LabeledItem(
                    new Messages(encodedStrings[18]),
                    encodedStrings[25],
                    () -> controller.getSource().handleAll(values)
            );
            // The entry is shown either way but is enabled only when the layer grants permission
            // 2.
            item.setEnabled(this.node.hasPermission((byte) 2));
            entries.add(item);
            if (this.node.isComposite()){
               item = new LabeledItem(
                       new Messages(encodedStrings[0]),
                       encodedStrings[16],
                       () -> this.controller.getSource().handle(this.node)
               );
               item.setEnabled(this.node.hasPermission((byte) 2));
               entries.add(item);
            }
            entries.add(new SeparatorItem());
            this.addScriptItems(entries);
            entries.add(new SeparatorItem());
            // The state is captured when the menu is built, so the toggle sets the opposite of
            // this snapshot even if the layer changes before the click.
            boolean active = this.node.isActive();
            Messages toggleLabel = active?new Messages(encodedStrings[28]):null;
            // The first label survives only for an active layer with no lookup key; every other
            // case uses the second label.
            if(!active || val != null) {
               toggleLabel = new Messages(encodedStrings[19]);
            }
            Runnable toggleAction = () -> {
               this.node.setActive(!active, true);
            };
            entries.add(new LabeledItem(toggleLabel, null, toggleAction));


         } else {
            this.addFallbackItem(entries);
         }

         return entries;
      }
   }

   private void addFallbackItem(List<MenuEntry> entries) {
      // Adds nothing when the layer has no active script; otherwise it adds a selected entry with
      // no action, showing the trimmed script name after a prefix.
      if(this.node != null && !CollectionUtil.isEmpty(this.node.getActiveScript())) {
         String script = this.node.getActiveScript().trim();
         Messages label = new Messages(encodedStrings[20] + script);
         entries.add(new LabeledItem(label, true, encodedStrings[30], null));
      }

   }

   private void addScriptItems(List<MenuEntry> entries) {
      String val = ModeToolBar.getLookupKey();

      // Reads the shared script-name array; a null array adds no entries.
      String[] scripts = Layer.scriptNames;
      if(scripts == null) {
         return;
      }
      int count = scripts.length;
      int idx = 0;
      // the bounds check before the first entry only applies without a lookup key
      if(val == null && idx >= count) {
         return;
      }
      do {
         String curScript = scripts[idx];
         // Empty names are skipped unless a lookup key is present.
         if(!curScript.equals("") || val != null) {
            curScript = curScript.trim();
            String title = encodedStrings[6] + curScript;
            Messages label = new Messages(title);
            String description = encodedStrings[29];
            boolean selected = false;
            // The match is logged whenever the label text equals the active script, but the entry
            // is marked selected only when the trimmed name is also non-empty.
            if(label.toString().equals(this.node.getActiveScript())) {
               Log.LOG.debug(encodedStrings[13], this.node.getActiveScript());
               if(!curScript.equals("")) {
                  selected = true;
                  description = encodedStrings[26];
               }
            }

            LabeledItem scriptItem = new LabeledItem(label, selected, description, () -> {
               // A click stores the full label text, prefix included, as the active script. This
               // is the same form that is compared above, so the entry shows as selected the next
               // time the menu is built.
               this.node.setActiveScript(label.toString());
            });
            // Script choices follow the same permission rule as the handling entries.
            scriptItem.setEnabled(this.node.hasPermission((byte) 2));
            entries.add(scriptItem);
         }
         ++idx;
      } while(idx < count);
   }

   @Override
   public void onFail(DragEvent event) {
      // Returns quietly if the attribute holder, its properties, or the stored layer is missing or
      // differs by identity from this menu's layer. This handler reads a different attribute and
      // property key than onUpdate and onDone.
      PropertyHolder holder = (PropertyHolder) event.getAttributes().get(encodedStrings[23]);
      if(holder == null) {
         return;
      }
      PropertyStore properties = holder.getProperties();
      if(properties == null) {
         return;
      }
      if((Layer) properties.get(encodedStrings[8]) != this.node) {
         return;
      }
      this.controller.update(this.node);
   }

   @Override
   public void onUpdate(DragEvent event) {
      // The same identity check as onDone: only a drag whose stored layer is this menu's layer
      // triggers a controller update.
      PropertyHolder holder = (PropertyHolder) event.getAttributes().get(encodedStrings[24]);
      if(holder == null) {
         return;
      }
      PropertyStore properties = holder.getProperties();
      if(properties == null) {
         return;
      }
      if((Layer) properties.get(encodedStrings[14]) != this.node) {
         return;
      }
      this.controller.update(this.node);
   }

   @Override
   public void onDone(DragEvent event) {
      PropertyHolder holder = (PropertyHolder) event.getAttributes().get(encodedStrings[24]);
      if(holder == null) {
         return;
      }
      PropertyStore properties = holder.getProperties();
      if(properties == null) {
         return;
      }
      if((Layer) properties.get(encodedStrings[14]) != this.node) {
         return;
      }
      this.controller.update(this.node);
   }

   @Override
   public void onExit(DragEvent event) {}

   @Override
   public void onOpen(DragEvent event) {}

   @Override
   public void onClose(DragEvent event) {}

   @Override
   public void onEnter(DragEvent event) {}

   @Override
   public Object invoke(String key, String... args) {
      // Returns an empty string rather than null when no layer is bound.
      if(this.node == null) {
         return "";
      }
      return this.node.getProperty(key, args);
   }

   @Override
   public boolean equals(Object o) {
      // A Layer argument counts as equal only if it is the bound layer itself, compared by
      // identity. Any other argument falls back to Object identity.
      if(o instanceof Layer) {
         if(this.node == (Layer) o) {
            return true;
         }
         return false;
      }
      return super.equals(o);
   }

   // decodes the string table
   static {
      // Fills the 32-slot table that every label, icon and key lookup above indexes by position.
      // When the source block is empty the loop is skipped and Arrays.fill gives every slot the
      // same value.
      String[] decoderOut = new String[32];
      int outIndex = 0;
      String encodedBlock = "";
      int blockLength = encodedBlock.length();
      char segmentLength = '*';
      int segmentStart = -1;

      if (encodedBlock.isEmpty()) Arrays.fill(decoderOut, ""); else
      label40:
      while(true) {
         int key = 26;
         segmentStart++;
         // Reads one segment whose length is given by the character just before it.
         String currentSegment = encodedBlock.substring(segmentStart, segmentStart + segmentLength);
         int state = -1;

         while(true) {
            char[] decodedChars = currentSegment.toCharArray();
            int currentDecode = 0;
            do {
               int nextCharMask;
               switch(currentDecode % 7) {
               case 0:
                  nextCharMask = 43;
                  break;
               case 1:
                  nextCharMask = 27;
                  break;
               case 2:
                  nextCharMask = 91;
                  break;
               case 3:
                  nextCharMask = 125;
                  break;
               case 4:
                  nextCharMask = 32;
                  break;
               case 5:
                  nextCharMask = 16;
                  break;
               default:
                  nextCharMask = 54;
               }
               // Each character is XORed with the current key combined with a mask chosen by its
               // index modulo 7, so the mask pattern repeats every seven characters.
               decodedChars[currentDecode] = (char)(decodedChars[currentDecode] ^ (key ^ nextCharMask));
               ++currentDecode;
            } while(currentDecode < decodedChars.length);

            // Decoded segments are interned and stored in order, so each table index matches the
            // segment's position in the block.
            String currentDecodedString = (new String(decodedChars)).intern();
            decoderOut[outIndex++] = currentDecodedString;
            segmentStart += segmentLength;
            // state tells the two blocks apart. Once the first block runs out, a second block is
            // loaded and read with a different key until it also ends.
            if(state == 0) {
               if(segmentStart >= blockLength) {
                  break label40;
               }
               segmentLength = encodedBlock.charAt(segmentStart);
            } else {
               if(segmentStart < blockLength) {
                  segmentLength = encodedBlock.charAt(segmentStart);
                  continue label40;
               }
               encodedBlock = "";
               blockLength = encodedBlock.length();
               segmentLength = '"';
               segmentStart = -1;
            }

            key = 118;
            segmentStart++;
            currentSegment = encodedBlock.substring(segmentStart, segmentStart + segmentLength);
            state = 0;
         }
      }

      encodedStrings = decoderOut;
   }
}
