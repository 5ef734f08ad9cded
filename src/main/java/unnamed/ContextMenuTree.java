package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geometry.MutablePoint2f;

public class ContextMenuTree
  extends DraggableTreeTable
  implements StylePropertyListener, NodeListener, ActionListener
{
  private static final String FIRST_STRING;
  private ComponentTree provider;
  private boolean flag;
  private int index;
  private static final String[] STRINGS;
  
  // Decodes the class's string table.
  static
  {
    String[] decoded = new String[2];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char partLength = '\u000f';
    int position = -1;
    if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
    {
      position++;
      char[] chars = encoded.substring(position, position + partLength).toCharArray();
      int j = 0;
      do
      {
        int mask;
        switch (j % 7)
        {
        case 0: 
          mask = 126;
          break;
        case 1: 
          mask = 27;
          break;
        case 2: 
          mask = 97;
          break;
        case 3: 
          mask = 79;
          break;
        case 4: 
          mask = 111;
          break;
        case 5: 
          mask = 77;
          break;
        default: 
          mask = 66;
        }
        chars[j] = (char)(chars[j] ^ (9 ^ mask));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      position += partLength;
      if (position >= encodedLength) {
        break;
      }
      partLength = encoded.charAt(position);
    }
    STRINGS = decoded;
    FIRST_STRING = STRINGS[0];
  }
  
  public int getProgressColumn()
  {
    return index;
  }
  
  @Override
  public void setBusy(boolean busy)
  {
    flag = busy;
  }
  
  @Override
  public boolean isBusy()
  {
    return flag;
  }
  
  public ContextMenuTree(ComponentTree model, ItemTreeModel treeModel, String[] titles, PropertyStore styleOne, boolean alternating, int indent, PropertyStore styleTwo, PropertyStore styleThree, ArrayList<PropertyStore> additionalStyles, PropertyStore root)
  {
    super(treeModel, styleOne, alternating, indent, styleTwo, styleThree, additionalStyles, root);
    provider = null;
    flag = false;
    index = -1;
    String[] names = treeModel.getColumnKeys();
    if (names != null) {
      for (int i = 0; i < names.length; i++) {
        if (names[i].equals(STRINGS[1])) {
          index = i;
        }
      }
    }
    provider = model;
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {}
  
  @Override
  public void onD(StylePropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onE(StylePropertyHolder holder)
  {
    if (isBusy())
    {
      return;
    }
    repaint();
  }
  
  @Override
  public void onA(StylePropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onB(StylePropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onC(StylePropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void mousePressed(MouseEvent event)
  {
    super.mousePressed(event);
    MutablePoint2f point = new MutablePoint2f(event.getX(), event.getY());
    int row = getSelectedRow();
    getSelectedColumn();
    switch (event.getButton())
    {
    case 2: 
    default: 
      break;
    case 3: 
      TreePath path = getPathForRow(row);
      if (path != null)
      {
        TreeTableRowNode rowNode = (TreeTableRowNode)path.getLastPathComponent();
        TransferableNode nodeData = rowNode.getNodeData();
        if ((nodeData.getNode() instanceof AccountNode))
        {
          Account account = ((AccountNode)nodeData.getNode()).getDescriptor();
          if (account != null) {
            new ClickContext(event.getComponent(), account, (int)point.x, (int)point.y).openMenu();
          }
        }
      }
      break;
    }
  }
  
  @Override
  protected SceneNode createRootNode()
  {
    return provider.collect();
  }
}
