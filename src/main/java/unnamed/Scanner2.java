/*
 * Scans a directory tree from a given path and rebuilds a tree of MapLayer nodes under one fixed
 * root layer. load clears the root, walks the tree with a LoggingGlobFileCollector, builds one
 * layer per directory holding matches plus their ancestor directories, links them to parents by
 * name, then attaches one leaf layer per matched file. Listeners and a PropertyBag are kept for
 * callers, and the message table built in the static block supplies the collector's argument and
 * the log text.
 */
package unnamed;

import annotations2.TypeUseMarker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class Scanner2 {

    /**
     * The same instance is handed to every caller, so changes made through getState are shared.
     */
    private PropertyBag state = new PropertyBag();
    public PropertyBag getState() {
        return this.state;
    }

    private final EventListenerList listeners = new EventListenerList();
    private String rootPath;
    private MapLayer root;
    private AppContext config;
    /**
     * Set once by the static initializer; load reads entries 0 to 2.
     */
    private static final String[] messages;

    // decodes the message table
    static {
        // One slot per decoded chunk, filled in order through count.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 16;
        int offset = -1;
        // With empty packed text all slots are filled with empty strings; otherwise chunks are
        // decoded until the offset passes the end of the text.
        if (packed.isEmpty()) { Arrays.fill(decoded, ""); messages = decoded; } else while (true) {
            // Steps over the length character read after the previous chunk; starting at -1 puts
            // the first chunk at 0 to 15, its length character at 16 and the next chunk at 17.
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven values by position within the chunk, and each
                // character is XORed with 20 XOR that key.
                switch (index % 7) {
                    case 0:
                        key = 108;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 115;
                        break;
                    case 4:
                        key = 32;
                        break;
                    case 5:
                        key = 93;
                        break;
                    default:
                        key = 26;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (20 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                // The character at the new offset is read as the next chunk's length, not as data.
                chunkLength = packed.charAt(offset);
                continue;
            }
            messages = decoded;
            break;
        }
    }
    
    public String getRootPath() {
    	return rootPath;
    }
    
    public MapLayer getRoot()  {
    	return root;
    }
    
    public AppContext getConfig() {
        return config;
    }

    /**
     * Skips a listener that is already registered, compared by identity, because EventListenerList
     * would otherwise store it twice.
     */
    public void addListener(ModelListener listener) {
        for (ModelListener l : listeners.getListeners(ModelListener.class)) {
            if (l == listener) {
                return;
            }
        }
        listeners.add(ModelListener.class, listener);
    }

    public void removeListener(ModelListener listener) {
        listeners.remove(ModelListener.class, listener);
    }
    
    public ModelListener[] getListeners() {
        return listeners.getListeners(ModelListener.class);
    }    
    
    public Scanner2(AppContext config) {
    	this.config = config;
        // The root is created once with this scanner as owner; later loads only clear and refill
        // it.
        this.root = new MapLayer(this);
    }
    
    /**
     * Builds a new tree from the root on every call.
     */
    public SceneNode getTree() {
        return this.root.createMenu(true);
    }
    
    public boolean load(@TypeUseMarker Path path) {
        try {
            // A null path returns false before the root is cleared, so the previous tree is kept.
            if(path == null) {
    		return false;
    	    }
           
            File file = path.toFile();
            
    	    // Cleared before the walk, so an IOException from walkFileTree returns false with the
    	    // root already empty.
    	    root.clearChildren();
    	    rootPath = file.getAbsolutePath();

    	    List<String> paths = new ArrayList<String>();
    	    List<String> relpaths = new ArrayList<String>();
    	    List<String> requiredDirPaths = new ArrayList<String>();
    	 
            LoggingGlobFileCollector globfc =
    	       new LoggingGlobFileCollector(messages[1]);
    	    
    	   // A missing path is only logged; load carries on with no matches and still returns
    	   // true.
    	   if (!file.exists()) {
    	        Log.LOG.info(messages[2] + file + messages[0]);
    	   } else {
    	        Files.walkFileTree(path, globfc);
    	   }
    		
           for (String p : globfc.matches) {
    	    	  p = p.replace("", "");
    	    	  File gf = new File(p);
    	    	  // Strips the root prefix: with root /data and match /data/a/b.txt this gives
    	    	  // /a/b.txt, and the next step drops the leading separator to give a/b.txt.
    	    	  String relpath = gf.getAbsolutePath().substring(rootPath.length());
    	    	  if (relpath.startsWith(File.separator)) {
          	    	    relpath = relpath.substring(1);
          	  }
          	  paths.add(p);
          	  relpaths.add(relpath);
          	  String relPathName = relpath.substring(0, relpath.lastIndexOf(gf.getName()));
          	  if (relPathName.endsWith(File.separator)) {
          	      relPathName = relPathName.substring(0, relPathName.length() - 1);
          	  }
          	  // Each directory is listed once, in the order it was first seen.
          	  if (!requiredDirPaths.contains(relPathName)) {
          	      requiredDirPaths.add(relPathName);
          	  }
           }
    	
    	// mark all directories and parents as required
    	List<MapLayer> requiredDirLayers = new ArrayList<MapLayer>();
    	// Keyed by getName2 and shared by directory and file layers for parent lookups.
    	Map<String, MapLayer> layers = new HashMap<String, MapLayer>();
    	
    	for (String reqDirPath: requiredDirPaths) {
    	    MapLayer reqLayer = new MapLayer(this);
    	    String absPath = reqDirPath.replace("", "");
    	    
    	    // separate from path to key name
    	    String reqDirName = null;
    	    String dirName = absPath;
            // Splits at the last occurrence of the separator literal into a parent part and a last
            // segment; without a split the parent name stays null and the layer becomes top level.
            if (absPath.contains("")) {
    	    	int sidx = absPath.lastIndexOf("");
    	    	dirName = absPath.substring(sidx + 1);
    	    	reqDirName = absPath.substring(0, sidx);
    	    }
    	    reqLayer.setName(absPath);
    	    reqLayer.setParentName(reqDirName);
    	     
    	    reqLayer.initialize(dirName, null, false);
    	    requiredDirLayers.add(reqLayer);
    	    layers.put(reqLayer.getName2(), reqLayer);
    	    
    	    // A top-level directory has no ancestors to create.
    	    if(reqDirName == null) {
    		continue;
    	    }
            
    	    List<String> dirPaths = new ArrayList<String>();
    	    List<String> dirNames = new ArrayList<String>();
    	    List<String> subdirNames = new ArrayList<String>();
    	    
            String[] pathParts = reqDirName.split("");
            // For each i, dirPath joins parts 0 to i and dirName2 joins parts 0 to i-1 (null when
            // i is 0), so each prefix records its own parent prefix.
            for (int i = 0; i < pathParts.length; i++) {   
                 String dirPath = null;
                 String dirName2 = null;
                 for (int j = 0; j <= i; j++) {
                     dirPath = dirPath == null ? pathParts[j] : (dirPath + "") + pathParts[j];
                     if (j < i) dirName2 = dirName2 == null ? pathParts[j] : (dirName2 + "") + pathParts[j];
                 }
                 dirPaths.add(dirPath);
                 dirNames.add(dirName2);
                 subdirNames.add(pathParts[i]);
            }
               
            for (int k = 0; k < dirPaths.size(); k++) {
            	String p = dirPaths.get(k); 
            	String subdirName = subdirNames.get(k);
  		MapLayer reqLayer2 = layers.get(p);
                // An ancestor is created only if it is not already in the map, so shared ancestors
                // are built once.
                if (reqLayer2 == null) {		    
            	    reqLayer2 = new MapLayer(this);
    	    	    reqLayer2.setName(p);
    	    	    reqLayer2.setParentName(dirNames.get(k));
    	    	     
    	    	    reqLayer2.initialize(subdirName, null, false);
    	    	    requiredDirLayers.add(reqLayer2);
    	    	    layers.put(reqLayer2.getName2(), reqLayer2);
                }
            }
       }
          
       // Linking starts only after all directory layers exist, so a parent is found no matter
       // which order the layers were created in.
       for (MapLayer layer: requiredDirLayers) {
           if(layer.getParentName() == null) {
               root.addChild(layer);
               continue;
           }
             	    
           // Attaches the layer only when its parent name matches a key; otherwise it stays out of
           // the tree.
           MapLayer pLayer = layers.get(layer.getParentName());
           if(pLayer != null) {
      	    	pLayer.addChild(layer);
           }
      }
       
      for(int i = 0; i < paths.size(); i++) {
    	   String fp = paths.get(i);
    	   fp = fp.replace("", "");
        	
      	    // The file's full path becomes the second argument to initialize.
      	    String fakeLayerName = fp;
      	    
      	    String relPath = relpaths.get(i);
      	    relPath = relPath.replace("", "");
      	    String dirName = null;
      	    String keyName = relPath;
      	    if(relPath.contains("")) {
      	    	int sidx = relPath.lastIndexOf("");
      	    	keyName = relPath.substring(sidx + 1);
      	    	dirName = relPath.substring(0, sidx);
      	    }
      	    // The key name is cut at the last occurrence of the literal.
      	    if(keyName.contains("")) {
      	    	keyName = keyName.substring(0, keyName.lastIndexOf(""));
      	    }
      	    
              MapLayer layer = new MapLayer(this);
              layer.setName(relPath);
      	    layer.initialize(keyName, fakeLayerName, false);
              layer.setParentName(dirName);
      	    layers.put(layer.getName2(), layer);
            
      	    // A file with a directory part goes under that directory's layer if it is found; a
      	    // file without one goes directly under the root.
      	    if(dirName != null) {
      	    	MapLayer parent = layers.get(layer.getParentName());
      	                if(parent != null) {
      	                    parent.addChild(layer);
      	    	    }
 		    continue;
      	    }
              
              root.addChild(layer);
      }
      
      return true;
      
     } catch(IOException ex) {
	 // The exception is logged at debug level only, and the caller sees false.
	 Log.LOG.debug(Log.formatException(ex));
	 return false;
     }
    }
}
