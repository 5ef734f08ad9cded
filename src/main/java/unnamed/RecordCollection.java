/*
 * Holds two lists that setRecords rebuilds together: records, the NodeData values, and items, a
 * TreeNode9 wrapper for each record in the same order. buildView turns items into a SceneNode
 * tree, and findByParent filters records by parent.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RecordCollection
{

  private PropertyBag properties = new PropertyBag();

  public PropertyBag getProperties()
  {
    return properties;
  }
  
  
    /**
     * Null until setRecords first runs; buildView then returns a root with no children.
     */
    protected ArrayList<TreeNode9> items = null;
    public ArrayList<TreeNode9> getItems()
    {
      return items;
    }
   	protected AppContext context;
	public AppContext getContext()
	{
		return context;
	}
       
    
    /**
     * Created once and only cleared and refilled afterwards, so a list obtained from getRecords
     * always shows the current contents.
     */
    protected ArrayList<NodeData> records = new ArrayList<NodeData>();
    public ArrayList<NodeData> getRecords()
    {
        return records;
    }

    public RecordCollection(AppContext context)
    {

       this.context = context;
        
    }
    
private static final String LOG_TITLE;
/**
 * Builds the message by XORing each character with 112 ^ a mask that cycles through seven values
 * by position mod 7.
 */
static
{
    // decodes the debug message logged by buildView
    char ac[] = "".toCharArray();
    int i1 = 0;
    if (ac.length > 0) do
    {
        int mask;
        switch(i1 % 7)
        {
        case 0:
            mask = 111;
            break;
        case 1:
            mask = 46;
            break;
        case 2:
            mask = 48;
            break;
        case 3:
            mask = 120;
            break;
        case 4:
            mask = 46;
            break;
        case 5:
            mask = 38;
            break;
        default:
            mask = 14;
            break;
        }
        ac[i1] = (char) (ac[i1] ^ (112 ^ mask));
        i1++;
    } while(i1 < ac.length);

    String s1 = new String(ac);
    LOG_TITLE = s1.intern();
}  
  
    public SceneNode buildView()
    {
        Log.LOG.debug(LOG_TITLE);
    
        SceneNode rootNode = new SceneNode();
        // The root's entry wraps null; each child wraps one item, in list order.
        rootNode.setEntry(new TransferableNode(null));
        
         if(items != null)
         {
                 for(TreeNode9 item : items)
                 {
                 SceneNode node= new SceneNode();
                 rootNode.addChild(node);
                 node.setEntry(new TransferableNode(item));
                 }

         }

    return rootNode;
        
                  
    }    
        
    public void setRecords(List<NodeData> values)
    {
        // The old list is emptied before being replaced, so a list obtained earlier from getItems
        // ends up empty rather than holding stale items.
        if(items != null)
            items.clear();
        records.clear();
        items = new ArrayList<TreeNode9>();
        if(values != null)
        {
         for(NodeData tn : values)
            {
                TreeNode9 item = new TreeNode9(tn);
                items.add(item);
                records.add(tn);
            }
        }
        
    }
    public List<NodeData> findByParent(ParentRef parent)
    {
        // A null parent returns null, while a parent with no matches returns an empty list.
        if(parent == null)return null;
        
        List<NodeData> items = null;
        items = new ArrayList<NodeData>();
        for(int i = 0; i < records.size(); i++)
        {
            NodeData record = records.get(i);
            // Compares by identity, so an equal but distinct ParentRef matches nothing.
            if(record.getParent() == parent)
                items.add(record);
        }

        return items;
    }        
    
}
