package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geometry.MutablePoint2f;

public class ColumnContextTree
  extends DraggableTreeTable
  implements ReportListener, NodeListener, ActionListener
{
  private static final String SECOND_STRING;
  private ColumnProvider provider = null;
  private boolean flag = false;
  private int index = -1;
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
          mask = 19;
          break;
        case 1: 
          mask = 48;
          break;
        case 2: 
          mask = 44;
          break;
        case 3: 
          mask = 97;
          break;
        case 4: 
          mask = 112;
          break;
        case 5: 
          mask = 84;
          break;
        default: 
          mask = 33;
        }
        chars[j] = (char)(chars[j] ^ (96 ^ mask));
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
  
  public ColumnContextTree(ColumnProvider model, ItemTreeModel treeModel, String[] titles, PropertyStore styleOne, boolean alternating, int indent, PropertyStore styleTwo, PropertyStore styleThree, ArrayList<PropertyStore> additionalStyles, PropertyStore root)
  {
    super(treeModel, styleOne, alternating, indent, styleTwo, styleThree, additionalStyles, root);
    
    int flagValue = ColumnSource.getFlag();
    String[] names = treeModel.getColumnKeys();
    if (names != null) {
      for (int i = 0; i < names.length; i++) {
        if (names[i].equals(STRINGS[0])) {
          index = i;
        }
      }
    }
    provider = model;
    if (RuntimeSettings.current() == null)
    {
      flagValue++;
      ColumnSource.setFlag(flagValue);
    }
  }
  
  @Override
  public void onV(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onW(ReportPropertyHolder holder)
  {
    if (isBusy())
    {
      return;
    }
    repaint();
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {}
  
  @Override
  public void onA(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onC(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onF(ReportPropertyHolder holder) {}
  
  @Override
  public void onG(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onH(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onD(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void mousePressed(MouseEvent event)
  {
    super.mousePressed(event);
    MutablePoint2f point = new MutablePoint2f(event.getX(), event.getY());
    int row = getSelectedRow();
    int column = getSelectedColumn();
    switch (event.getButton())
    {
    case 2: 
    default: 
      break;
    case 3: 
      TreePath path = getPathForRow(row);
      if (path == null) {
        break;
      }
      TreeTableRowNode rowNode = (TreeTableRowNode)path.getLastPathComponent();
      TransferableNode nodeData = rowNode.getNodeData();
      if ((nodeData.getNode() instanceof ColumnHolder))
      {
        ColumnSource source = ((ColumnHolder)nodeData.getNode()).getData();
        CameraEntry entry;
        if (column == 1)
        {
          entry = ((CameraKey)source.getItems().get(0)).getEntry();
          if (entry != null) {
            new ClickContext(event.getComponent(), entry, (int)point.x, (int)point.y).openMenu();
          }
        }
        else if (column == 2)
        {
          entry = (CameraEntry)source.getItems().get(0);
          if (entry != null) {
            new ClickContext(event.getComponent(), entry, (int)point.x, (int)point.y).openMenu();
          }
        }
        else if (column == 3)
        {
          entry = ((CameraKey)source.getItems().get(1)).getEntry();
          if (entry != null) {
            new ClickContext(event.getComponent(), entry, (int)point.x, (int)point.y).openMenu();
          }
        }
        else if (column == 4)
        {
          entry = (CameraEntry)source.getItems().get(1);
          if (entry != null) {
            new ClickContext(event.getComponent(), entry, (int)point.x, (int)point.y).openMenu();
          }
        }
      }
      break;
    }
  }
  
  @Override
  public void onB(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onI(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onJ(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onL(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onM(ReportPropertyHolder holder) {}
  
  @Override
  public void onN(ReportPropertyHolder holder) {}
  
  @Override
  public void onO(ReportPropertyHolder holder) {}
  
  @Override
  public void onK(ReportPropertyHolder holder)
  {
    reload();
  }
  
  @Override
  public void onE(ReportPropertyHolder holder) {}
  
  @Override
  public void onP(ReportPropertyHolder holder) {}
  
  @Override
  public void onQ(ReportPropertyHolder holder) {}
  
  @Override
  public void onR(ReportPropertyHolder holder) {}
  
  @Override
  public void onS(ReportPropertyHolder holder) {}
  
  @Override
  public void onT(ReportPropertyHolder holder) {}
  
  @Override
  public void onU(ReportPropertyHolder holder) {}
  
  @Override
  protected SceneNode createRootNode()
  {
    return provider.toTree();
  }
}
