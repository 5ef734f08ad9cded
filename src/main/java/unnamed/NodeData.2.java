package unnamed;

import annotations2.RuntimeRetainedMarker;

import java.io.DataOutputStream;

public class NodeData
{
    
    public Object lookupValue(String text)
    {
        return DescriptorLookup.resolve(text, this);
    }
    
    @RuntimeRetainedMarker
    public Object lookupText(String text)
    {
        Object obj = lookupValue(text);
        if(obj == null)obj = new String("");
        return obj.toString();
    }
    private String name = "";

        @RuntimeRetainedMarker
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    
    private String label = "";
        @RuntimeRetainedMarker
    public String getLabel()
    {
        return label;
    }
    String value = "";
    ParentRef parent;
    private static final String SEPARATOR = ";";
    private static final String NEWLINE = "\n";

    @RuntimeRetainedMarker
    public String getValue()
    {
        return value;
    }
    
    @RuntimeRetainedMarker
    public String getParentName()
    {
        return parent.getName();
    }
    @RuntimeRetainedMarker
    public String getParentId()
    {
        return parent.getId();
    }
    
    public ParentRef getParent()
    {
        return parent;
    }


    
    private static String headers[];
    public NodeData(String name, String label, String value, ParentRef parent)
    {
        this.name = name;
        this.label = label;
        this.value = value;
        this.parent = parent;
    }
    
    public String serialize()
    {
        String buf = this.name;
        buf += SEPARATOR;
            buf += getParentId();
                buf += SEPARATOR;
                buf += getParentName();
                buf += SEPARATOR;
                buf += label;
                buf += SEPARATOR;
                buf += this.value;
                buf += SEPARATOR;
                buf += NEWLINE;
        return buf;
    }
    
    public boolean writeTo(DataOutputStream dos)
    {
        try
        {
            dos.writeBytes(serialize());
        }catch(Exception e)
        {
            Log.LOG.error(Log.getStackTrace(e));
        }
        return true;
    }
    
    public static void setHeaders(String[] values)
    {
        headers = values;
        
    }
    public static String[] getHeaders()
    {
        String[] retVal = null;
            retVal = headers;

        return retVal;
        
    }
}
