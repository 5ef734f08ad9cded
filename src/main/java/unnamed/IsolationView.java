package unnamed;

import java.util.Arrays;

import filter.IsolationMode;
import filter.Project;

import java.util.List;
import java.util.Set;

class IsolationView extends FlyWalkView3D {
  final MainFrame4 controller;
  AppState highlight;
  private static final String[] RESOURCE_KEYS;

  IsolationView(MainFrame4 controller, AppContext app, PickMode pickMode, boolean detached, String name) {
    super(app, pickMode, detached, name);
    this.controller = controller;
  }

  @Override
  public void onSelectionUpdate(Set<Item2> selection, Document3 document, boolean additive) {
    if (this.defaultPickMode != PickMode.MANUAL) {
      return;
    }
    canvas.getRenderers().getRenderer(document).reset();
    canvas.setSelection(selection, document, additive);
    Layer item = this.controller.peekSelectedItem();
    if (item != null) {
      ChangeResult info = item.getChangeResult();
      if (info != null && info.hasChanges()) {
        Project project = document.getProject();
        if (project == null) {
          Log.LOG.error(RESOURCE_KEYS[1]);
          return;
        }
        this.highlight = new AppState(project, null, true, RESOURCE_KEYS[0]);
        this.highlight.applyIsolation(info, IsolationMode.ISOLATE);
        canvas.getRenderers().getRenderer(document).addState(this.highlight, true);
      }
    }
    canvas.finish();
  }

  @Override
  protected List<Tool> getActions() {
    return restrictedActions;
  }

  // Decodes the packed resource keys.
  static {
    String[] keys = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000f';
    int offset = -1;
    if (packed.isEmpty()) { Arrays.fill(keys, ""); RESOURCE_KEYS = keys; } else outer: while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int charCount = chars.length;
      int index = 0;
      int key = 71;
      boolean checkEnd = charCount > 1;
      while (true) {
        if (!checkEnd) {
          int xorKey = key;
          int position = index;
          while (true) {
            char original = chars[position];
            int mask;
            switch (index % 7) {
              case 0: {
                mask = 66;
                break;
              }
              case 1: {
                mask = 88;
                break;
              }
              case 2: {
                mask = 45;
                break;
              }
              case 3: {
                mask = 42;
                break;
              }
              case 4: {
                mask = 82;
                break;
              }
              case 5: {
                mask = 40;
                break;
              }
              default: {
                mask = 71;
                break;
              }
            }
            chars[position] = (char) (original ^ (xorKey ^ mask));
            index++;
            if (key != 0) {
              break;
            }
            xorKey = key;
            position = key;
          }
          checkEnd = true;
          continue;
        }
        if (charCount <= index) {
          String decoded = new String(chars).intern();
          keys[count++] = decoded;
          if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
            break;
          }
          RESOURCE_KEYS = keys;
          break outer;
        }
        checkEnd = false;
      }
    }
  }
}
