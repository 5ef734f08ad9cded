package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ProjectContext implements ColumnListener
{

  private PropertyBag properties = new PropertyBag();

  public PropertyBag getProperties()
  {
    return properties;
  }
  
  
    private final EventListenerList listenerList = new EventListenerList();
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
    public SceneNode buildMenu()
    {
	return rootNode.createMenu(true);
    }    
    
    
    public ProjectContext(Project5 owner, AppContext context, List<Element6> list)
    {
      this.owner = owner;
      this.context = context;
      populate(list);
    }
    
    public void addListener(Expandable listener)
    {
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
    
    public void populate(List<Element6> list)
    {
        rootNode = new ResourceNode(this);
        rootNode.setSource((Element6)null);
        if(list != null)
        {
            for(Element6 e : list)
            {
                ResourceNode node = new ResourceNode(this);
                node.setSource(e);
                rootNode.addChildNode(node);
            }
        }
    }
    
        private static final String stringTable[];

    @Override
    public void onActivated(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[2]);
        if(getListeners() != null && getListeners().length > 0)
        {
                ChangeEvent4 changeEvent = new ChangeEvent4();
                changeEvent.set(stringTable[9], this);
                changeEvent.set(stringTable[8], source);
                for(Expandable cl : getListeners())
                {
                    cl.notifyChanged(changeEvent);
                }
        }
    }
    
    
    @Override
    public void onReloaded(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);
        ArrayList<Element6> records = (ArrayList)event.get(stringTable[3]);
        this.populate(records);
        
        if(getListeners() != null && getListeners().length > 0)
        {
                    ChangeEvent4 changeEvent = new ChangeEvent4();
                    changeEvent.set(stringTable[0], this);
                    changeEvent.set(stringTable[8], source);
                    for(Expandable cl : getListeners())
                    {
                        cl.notifyChanged(changeEvent);
                    }
        }
    }
    @Override
    public void onAttributeChanged(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                ChangeEvent4 changeEvent = new ChangeEvent4();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                changeEvent.set(stringTable[6], event.get(stringTable[5]));
                for(Expandable cl : getListeners())
                {
                    cl.notifyChanged(changeEvent);
                }
        }
    }    
    @Override
    public void onPropertyChanged(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                ChangeEvent4 changeEvent = new ChangeEvent4();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                changeEvent.set(stringTable[1], event.get(stringTable[10]));
                for(Expandable cl : getListeners())
                {
                    cl.notifyChanged(changeEvent);
                }
        }
    }        
    
    @Override
    public void onOpened(ColumnEvent event){}
    @Override
    public void onChildAdded(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        Element6 child = (Element6)event.get(stringTable[4]);
        if(child == null)return;
        rootNode.addChild(child);
        
        if(getListeners() != null && getListeners().length > 0)
        {
                ChangeEvent4 changeEvent = new ChangeEvent4();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                changeEvent.set(stringTable[4], event.get(stringTable[4]));
                for(Expandable cl : getListeners())
                {
                    cl.notifyRemoved(changeEvent);
                }
        }
    }    
    
    
    @Override
    public void onChildMoved(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                ChangeEvent4 changeEvent = new ChangeEvent4();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                changeEvent.set(stringTable[7], event.get(stringTable[4]));
                for(Expandable cl : getListeners())
                {
                    cl.notifyMoved(changeEvent);
                }
        }
    }   
    @Override
    public void onChildRemoved(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        Element6 child = (Element6)event.get(stringTable[4]);
        if(child == null)return;
        rootNode.removeNode(child);
        
        if(getListeners() != null && getListeners().length > 0)
        {
                ChangeEvent4 changeEvent = new ChangeEvent4();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                changeEvent.set(stringTable[4], event.get(stringTable[4]));                 
                for(Expandable cl : getListeners())
                {
                    cl.notifyUpdated(changeEvent);
                }
        }
    }

    @Override
    public void onClosed(ColumnEvent event){}
    @Override
    public void onSaved(ColumnEvent event){}
    @Override
    public void onLoaded(ColumnEvent event){}
    @Override
    public void onSelected(ColumnEvent event){}
    @Override
    public void onDeselected(ColumnEvent event){}
    @Override
    public void onRenamed(ColumnEvent event){}
    @Override
    public void onCleared(ColumnEvent event){}
    @Override
    public void onSorted(ColumnEvent event){}
    @Override
    public void onFiltered(ColumnEvent event){}
    @Override
    public void onLocked(ColumnEvent event){}
    @Override
    public void onUnlocked(ColumnEvent event){}
    @Override
    public void onShown(ColumnEvent event){}
    @Override
    public void onHidden(ColumnEvent event){}
    @Override
    public void onRefreshed(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                ChangeEvent4 changeEvent = new ChangeEvent4();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                for(Expandable cl : getListeners())
                {
                    cl.notifyChanged(changeEvent);
                }
        }
    }   
    
    @Override
    public void onReset(ColumnEvent event)
    {
        Project5 source = (Project5)event.get(stringTable[8]);        
        
        if(getListeners() != null && getListeners().length > 0)
        {
                ChangeEvent4 changeEvent = new ChangeEvent4();
                changeEvent.set(stringTable[0], this);
                changeEvent.set(stringTable[8], source);
                for(Expandable cl : getListeners())
                {
                    cl.notifyReset(changeEvent);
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
    while(true)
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
    stringTable = table;
}
  
    
}
