/*
 * Keeps a tree of ResourceNode objects built from a list of GroupNode values, and turns the report
 * events it receives through its on* callbacks into TextPropertyHolder events for registered
 * Expandable listeners. Some handlers change the tree before notifying: onB rebuilds it through
 * populate, onS adds a child and onU removes one. The others only forward values under different
 * keys. Every key comes from the shared stringTable, which is filled once when the class loads.
 * The constructor calls populate, so rootNode is set before any handler or getRoot can run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ProjectContext implements ColumnListener, ListenerBroadcaster
{

  private PropertyBag properties = new PropertyBag();

  public PropertyBag getProperties()
  {
    return properties;
  }
  
  
    /**
     * Holds the Expandable listeners; addListener keeps at most one entry per listener instance.
     */
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * Replaced as a whole on each populate call, so references taken earlier keep pointing at the
     * old tree.
     */
    protected ResourceNode rootNode = null;
    public ResourceNode getRootNode()
    {
      return rootNode;
    }
    
      protected AppContext context;
	public AppContext getContext()
	{
		return context;
	}
	
    
    protected Project5 owner = null;
    public Project5 getOwner()
    {
        return owner;
    }
    @Override
    public SceneNode getRoot()
    {
	// Builds the menu from whichever root populate last installed.
	return rootNode.createMenu(true);
    }    

    @Override
    public void setTable(DraggableTreeTable table)
    {
        // Only tables that also implement Expandable are subscribed; any other table is ignored. A
        // table already registered is not added a second time.
        if(table instanceof Expandable)
        {
            addListener((Expandable)table);
        }
    }
    
    
    public ProjectContext(Project5 owner, AppContext context, List<GroupNode> list)
    {
      this.owner = owner;
      this.context = context;
      // populate runs last so that rootNode exists before getRoot or any event handler reads it.
      populate(list);
    }
    
    public void addListener(Expandable listener)
    {
        // Linear scan by identity (==, not equals) over a snapshot array; adding the same instance
        // twice is a no-op, so it still receives each event once.
        boolean contains = false;
        Expandable[] listeners = listenerList.getListeners(Expandable.class);
        int i = 0;
        while(i < listeners.length)
        {
            if(listeners[i] == listener)
            {
                contains = true;
                break;
            }
            i++;
        }
        
        if(!contains)
        {
            listenerList.add(Expandable.class, listener);
        }
    }
    
    public void removeListener(Expandable listener)
    {
        listenerList.remove(Expandable.class, listener);
    }
    
    public Expandable[] getListeners()
    {
         return listenerList.getListeners(Expandable.class);
    }
    
    public void populate(List<GroupNode> list)
    {
        // Discards the previous tree. The new root has a null source and one child per GroupNode,
        // in list order. For example, a list of three gives a root with three children, while a
        // null or empty list gives a root with none.
        rootNode = new ResourceNode(this);
        rootNode.setSource((GroupNode)null);
        if(list != null)
        {
            for(GroupNode e : list)
            {
                ResourceNode node = new ResourceNode(this);
                node.setSource(e);
                rootNode.addChildNode(node);
            }
        }
    }
    
        /**
         * Property keys shared by all handlers. In most handlers, index 8 carries the source
         * Project5 in both the incoming and the outgoing event, and index 0 carries this context.
         */
        private static final String stringTable[];

    @Override
    public void onA(ReportPropertyHolder event)
    {
        // Unlike the other handlers, this one reads the source from key 2 and stores this context
        // under key 9.
        Project5 source = (Project5)event.get(stringTable[2]);
        // No event object is built when nobody is registered. getListeners returns a new array on
        // each call, so a listener added during the loop does not get this event.
        if(getListeners() != null && getListeners().length > 0)
        {
                TextPropertyHolder changeEvent = new TextPropertyHolder();
                changeEvent.set(stringTable[9], this);
                changeEvent.set(stringTable[8], source);
                for(Expandable cl : getListeners())
                {
                    cl.onNodeChanged(changeEvent);
                }
        }
    }
    
    
    @Override
    public void onB(ReportPropertyHolder event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);
        // Raw cast of the list stored under key 3. The tree is rebuilt before listeners are told,
        // so they see the new root; a null list leaves a root with no children.
        ArrayList<GroupNode> records = (ArrayList)event.get(stringTable[3]);
        this.populate(records);
        
        if(getListeners() != null && getListeners().length > 0)
        {
                    TextPropertyHolder changeEvent = new TextPropertyHolder();
                    changeEvent.set(stringTable[0], this);
                    changeEvent.set(stringTable[8], source);
                    for(Expandable cl : getListeners())
                    {
                        cl.onNodeChanged(changeEvent);
                    }
        }
    }
    @Override
    public void onC(ReportPropertyHolder event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                TextPropertyHolder changeEvent = new TextPropertyHolder();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                // Copies the incoming value from key 5 into the outgoing event under key 6.
                changeEvent.set(stringTable[6], event.get(stringTable[5]));
                for(Expandable cl : getListeners())
                {
                    cl.onNodeChanged(changeEvent);
                }
        }
    }    
    @Override
    public void onD(ReportPropertyHolder event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                TextPropertyHolder changeEvent = new TextPropertyHolder();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                // Copies the incoming value from key 10 into the outgoing event under key 1.
                changeEvent.set(stringTable[1], event.get(stringTable[10]));
                for(Expandable cl : getListeners())
                {
                    cl.onNodeChanged(changeEvent);
                }
        }
    }        
    
    @Override
    public void onE(ReportPropertyHolder event){}
    @Override
    public void onS(ReportPropertyHolder event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        GroupNode child = (GroupNode)event.get(stringTable[4]);
        // A missing child returns before the tree is touched, so listeners get no event at all.
        if(child == null)return;
        rootNode.addChild(child);
        
        if(getListeners() != null && getListeners().length > 0)
        {
                TextPropertyHolder changeEvent = new TextPropertyHolder();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                // Reads key 4 again instead of reusing child; both refer to the same object.
                changeEvent.set(stringTable[4], event.get(stringTable[4]));
                for(Expandable cl : getListeners())
                {
                    cl.onNodeAdded(changeEvent);
                }
        }
    }    
    
    
    @Override
    public void onT(ReportPropertyHolder event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                TextPropertyHolder changeEvent = new TextPropertyHolder();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                // Leaves the tree unchanged and only passes the value from key 4 on as key 7 to
                // onNodeMoved.
                changeEvent.set(stringTable[7], event.get(stringTable[4]));
                for(Expandable cl : getListeners())
                {
                    cl.onNodeMoved(changeEvent);
                }
        }
    }   
    @Override
    public void onU(ReportPropertyHolder event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        GroupNode child = (GroupNode)event.get(stringTable[4]);
        if(child == null)return;
        // The node is removed before listeners are told, so they see the tree without it.
        rootNode.removeNode(child);
        
        if(getListeners() != null && getListeners().length > 0)
        {
                TextPropertyHolder changeEvent = new TextPropertyHolder();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                changeEvent.set(stringTable[4], event.get(stringTable[4]));                 
                for(Expandable cl : getListeners())
                {
                    cl.onNodeRemoved(changeEvent);
                }
        }
    }

    /**
     * This and the following handlers up to onR ignore their events.
     */
    @Override
    public void onF(ReportPropertyHolder event){}
    @Override
    public void onG(ReportPropertyHolder event){}
    @Override
    public void onH(ReportPropertyHolder event){}
    @Override
    public void onI(ReportPropertyHolder event){}
    @Override
    public void onJ(ReportPropertyHolder event){}
    @Override
    public void onK(ReportPropertyHolder event){}
    @Override
    public void onL(ReportPropertyHolder event){}
    @Override
    public void onM(ReportPropertyHolder event){}
    @Override
    public void onN(ReportPropertyHolder event){}
    @Override
    public void onO(ReportPropertyHolder event){}
    @Override
    public void onP(ReportPropertyHolder event){}
    @Override
    public void onQ(ReportPropertyHolder event){}
    @Override
    public void onR(ReportPropertyHolder event){}
    @Override
    public void onV(ReportPropertyHolder event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                TextPropertyHolder changeEvent = new TextPropertyHolder();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                for(Expandable cl : getListeners())
                {
                    cl.onNodeChanged(changeEvent);
                }
        }
    }   
    
    @Override
    public void onW(ReportPropertyHolder event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                TextPropertyHolder changeEvent = new TextPropertyHolder();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                for(Expandable cl : getListeners())
                {
                    // Tells listeners to reload without repopulating; the tree is unchanged by
                    // this handler.
                    cl.onNodesReloaded(changeEvent);
                }
        }
    }         
    
    	
static
{
    // decodes the packed string table, made of two length-prefixed parts
    String[] table = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\t';
    int index = -1;
    int key = 2;
    boolean lastPart = false;
    // The loop reads parts from the packed text: the first part is 9 characters long, and each
    // later length is the character right after the previous part. Each character is XORed with
    // key ^ mask, where the mask cycles through seven values by position mod 7. After the first
    // run ends, a second run with key 12 keeps filling the same table.
    if (packed.isEmpty()) java.util.Arrays.fill(table, ""); else while(true)
    {
        index++;
        char[] chars = packed.substring(index, index + partLength).toCharArray();
        int j = 0;
        do
        {
            int mask;
            switch(j % 7)
            {
            case 0:
                mask = 118;
                break;
            case 1:
                mask = 12;
                break;
            case 2:
                mask = 103;
                break;
            case 3:
                mask = 52;
                break;
            case 4:
                mask = 40;
                break;
            case 5:
                mask = 113;
                break;
            default:
                mask = 52;
                break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while(j < chars.length);
        table[count++] = new String(chars).intern();
        if((index += partLength) < packedLength)
        {
            partLength = packed.charAt(index);
            continue;
        }
        if(lastPart)
        {
            break;
        }
        lastPart = true;
        packed = "";
        packedLength = packed.length();
        partLength = '\t';
        index = -1;
        key = 12;
    }
    // Assigned once, after all 11 slots have been written.
    stringTable = table;
}
  
    
}
