package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geometry.MutablePoint2f;

public class DialogTree
  extends DraggableTreeTable
  implements ColorListener, NodeListener, ActionListener
{
  private static final String SECOND_STRING;
  private ObjectTree provider;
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
          mask = 55;
          break;
        case 1: 
          mask = 81;
          break;
        case 2: 
          mask = 69;
          break;
        case 3: 
          mask = 7;
          break;
        case 4: 
          mask = 104;
          break;
        case 5: 
          mask = 37;
          break;
        default: 
          mask = 20;
        }
        chars[j] = (char)(chars[j] ^ (71 ^ mask));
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
    SECOND_STRING = STRINGS[1];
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
  
  public DialogTree(ObjectTree model, ItemTreeModel treeModel, String[] titles, PropertyStore styleOne, boolean alternating, int indent, PropertyStore styleTwo, PropertyStore styleThree, ArrayList<PropertyStore> additionalStyles, PropertyStore root)
  {
    super(treeModel, styleOne, alternating, indent, styleTwo, styleThree, additionalStyles, root);
    provider = null;
    flag = false;
    index = -1;
    String[] names = treeModel.getColumnKeys();
    if (names != null) {
      for (int i = 0; i < names.length; i++) {
        if (names[i].equals(STRINGS[0])) {
          index = i;
        }
      }
    }
    provider = model;
  }
  
  public void openFirstDialog(MainFrame6 owner, CameraKey key)
  {
    TransformDialog2 dialog = new TransformDialog2(owner, key);
    dialog.setVisible(true);
    dialog.pack();
  }
  
  public void openSecondDialog(MainFrame6 owner, CameraKey key)
  {
    ParameterFrame frame = new ParameterFrame(owner, key);
    frame.setVisible(true);
    frame.pack();
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {}
  
  @Override
  public void onD(ColorPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onE(ColorPropertyHolder holder)
  {
    if (isBusy())
    {
      return;
    }
    repaint();
  }
  
  @Override
  public void onA(ColorPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onB(ColorPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onC(ColorPropertyHolder holder)
  {
    reload();
  }
  
  public void selectNode(CameraKey key)
  {
    for (int i = 0; i < getRowCount(); i++)
    {
      TreePath path = getPathForRow(i);
      TreeTableRowNode rowNode = (TreeTableRowNode)path.getLastPathComponent();
      TransferableNode nodeData = rowNode.getNodeData();
      if (((nodeData.getNode() instanceof SelectableItem)) && (((SelectableItem)nodeData.getNode()).getValue() == key))
      {
        setRowSelectionInterval(i, i);
        expandPath(path);
        break;
      }
    }
  }
  
  @Override
  public void mousePressed(MouseEvent event)
  {
    AppContext context = AppContext.getInstance();
    super.mousePressed(event);
    MutablePoint2f point = new MutablePoint2f(event.getX(), event.getY());
    int row = getSelectedRow();
    getSelectedColumn();
    TreePath path = getPathForRow(row);
    if (path == null) {
      return;
    }
    TreeTableRowNode rowNode = (TreeTableRowNode)path.getLastPathComponent();
    TransferableNode nodeData = rowNode.getNodeData();
    CameraKey key = null;
    if ((nodeData.getNode() instanceof SelectableItem))
    {
      key = ((SelectableItem)nodeData.getNode()).getValue();
      if ((key.getTarget() instanceof AppearanceSource)) {
        SelectionManager.getInstance().selectObject((AppearanceSource)key.getTarget());
      }
    }
    switch (event.getButton())
    {
    case 2: 
    default: 
      break;
    case 3: 
      if (key != null) {
        new ClickContext(event.getComponent(), key, (int)point.x, (int)point.y).openMenu();
      }
      break;
    }
  }
  
  @Override
  protected SceneNode createRootNode()
  {
    return provider.toTree();
  }
}
