/*
 * Keeps a static set of scene listeners, picks which layers get a progress task, and ranks nearby
 * attributes. buildResult filters the parallel node and property lists by their boolean flags and
 * wraps each chosen layer in its own ItemImpl inside one TaskChain. selectNearest keeps the
 * attributes that lie behind the given axis and inside their own angle, sorts them into near,
 * medium and far groups, and returns names up to a limit. All state is static, including the label
 * table filled once when the class loads.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackRegistry  {

	/**
	 * Copy-on-write list, so a listener added or removed during a notification does not break an
	 * iteration in progress; each iterator walks a snapshot.
	 */
	private static List <SceneListener> listeners;
	
	static
    {
        listeners= new CopyOnWriteArrayList<SceneListener>();
    }

    /**
     * Duplicates are judged by equals, so the same listener is never notified twice per event.
     */
    public static void addListener(SceneListener l) {
        if(listeners.contains(l) == false )	{
            listeners.add(l);
        }
    }
        
    /** The viewer is told of the changes of the scene's models; same as {@link #addListener(SceneListener)}. */
    public static void attach(SceneViewer viewer) {
        addListener(viewer);
    }

    public static void removeListener(SceneListener l) {
        if(listeners.contains(l) == false )	{
            return;
        }
        listeners.remove(l);
    }

    /**
     * A listener that throws stops delivery to the listeners after it, because the exception is
     * not caught here.
     */
    private static void notifyListeners(ModelEvent e) {
		if (CollectionUtil.isEmpty(listeners)) {
			return;
		}
		Iterator <SceneListener> i = listeners.iterator();
		while (i.hasNext() )
		{
			SceneListener listener = i.next();
			listener.onModelChanged(e);
		}	
	}
	
    

	/**
	 * nodes and infos are parallel lists, and infos must hold at least as many entries as nodes.
	 * Returns null when no node passes the flag checks.
	 */
	public static TaskChain buildResult(List <Layer> nodes, List <PropertyStore> infos,
				    					String configStr, PropertyStore limits,
				    					GroupedLog errorHandler) {
		List <Layer> result = new ArrayList <Layer> ();
		List <PropertyStore> infoList = new ArrayList <PropertyStore> ();
		String msg;
		boolean doGroup = false;
	
		for (int i = 0; i < nodes.size(); i++) {
			Layer node = nodes.get(i);
			PropertyStore info = infos.get(i);
			// A dual node is chosen if either of its two indexed flags is set. Any other node uses
			// a single flag instead.
			boolean [] groupType = new boolean[2];
			if (node.isDual()) {
				for (int j = 0; j < 2; j++) {
					groupType[j] = info.getBoolean(labelTable[9]+j, false);
				}
				
				for (int j = 0; j < 2; j++) {
					if (groupType[j]) {
						doGroup = true;
						break;
					}
				}

			}
			else if (info.getBoolean(labelTable[2], false) ) {
				doGroup = true;
			}
			if (node.getType().equals(labelTable[1])) {
				if (info.getBoolean(labelTable[5], false)) doGroup = true;
			}
			// doGroup is reset here so that one chosen node does not carry its choice over to the
			// next one.
			if (doGroup) {
				result.add(node);
				infoList.add(info);
				doGroup = false;
			}
		}
		if (result.size() == 0) return null;
		List<ProgressTask> items = new ArrayList<ProgressTask>();
		List<String> groupTexts = new ArrayList<String>();
		if (!CollectionUtil.isEmpty(result) ) {
			for (int i = 0; i < result.size(); i++) {
				Layer sliceNode = result.get(i);
				PropertyStore info = infoList.get(i);
				// Every chosen node adds a group text, even if its item is left out below.
				msg = sliceNode.getName()+labelTable[0];
				groupTexts.add(msg);
				ProgressTask item = createItem(sliceNode, info, null, configStr, limits, errorHandler);
				if (item != null) {
					msg = sliceNode.getName()+labelTable[7];
					item.setLabel(msg);
					items.add(item);
				}

			}
		}
		return new TaskChain(items, groupTexts, ViewConfig.retryCount);
	}
	/**
	 * Wraps one layer and its properties in one-element lists. The caller's configStr arrives here
	 * as groupName, and the name is null.
	 */
	private static ProgressTask createItem(Layer node, PropertyStore info, String name,
								 String groupName, PropertyStore limits, 
								 GroupedLog errorHandler) {
		List <Layer> nodes = new ArrayList <Layer> ();
		nodes.add(node);
		List <PropertyStore> infos = new ArrayList <PropertyStore> ();
		infos.add(info);
		return createItems(nodes, infos, name, groupName, limits,
				           errorHandler);
	}

	private static ProgressTask createItems(List <Layer> nodes, List <PropertyStore> infos,
								  String name, String groupName,
								  PropertyStore limits, GroupedLog errorHandler) {
		return new ItemImpl(null, name, nodes, infos, groupName,
							limits, errorHandler);
	}
	
	/**
	 * With the debug flag off, every attribute is accepted. With it on, an attribute is kept if
	 * its label is empty, if no filter is given, or if a filter matches one of its label parts
	 * while ignoring case.
	 */
	public static ArrayList <String> selectNearest(String infoStr, MutablePoint3f point, 
								   Vector3Float axis, ArrayList <String> selected, int limit,
								   InfoList infoList,
								   GroupedLog errorHandler) {
		Set <Attribute> attrs = infoList.getAttributes();
		String label;
		List <String> matches; 
		PropertyStore veryClose = new PropertyStore();
		PropertyStore medium = new PropertyStore();
		PropertyStore far = new PropertyStore();
		boolean found = false;
		Vector3Double attachAxis;
		
		for (Attribute attr:attrs) {
			boolean accepted = false;
			label = attr.getProperty(labelTable[3]);
			matches=new ArrayList <String>();
			if (ViewConfig.showDebug) {
				if (label!=null && !label.equals("")){
					if (label.contains("")) {
						String [] labels = label.split("");
						for (String part: labels) {
							if (!matches.contains(part.trim())) matches.add(part.trim());
						}
					}
					else if (!matches.contains(label))
						matches.add(label);
				}
				if (matches==null || matches.size()==0) accepted = true;
				else if (selected != null && selected.size() > 0) {
					for (String filter: selected) {
						for (String typeName: matches) {
							if (filter.equalsIgnoreCase(typeName)) {
								accepted = true;
								break;
							}
						}
					}
				}
				else accepted = true;
			}
			else accepted = true;
			
			if (accepted) {
				MutablePoint3d location = attr.getLocation();
				// Vector from the attribute's location to the point. Its length is taken before
				// normalizing, so the distance stays in scene units.
				attachAxis = new Vector3Double(point.x - location.x,
						point.y - location.y, point.z - location.z);
				double distanceFromAxis = attachAxis.length();
				attachAxis.normalize();
				double scalarProd = VectorMath.dot(axis, attachAxis);
				// Only attributes the axis points back toward, with a negative dot product, are
				// kept. A NaN product fails the test and is also skipped.
				if (!(scalarProd < 0.)) continue;
				double angle = attr.getAngle();
				// The normalized direction to the point must give a dot product with the
				// attribute's own direction greater than the sine of its angle.
				if (!(VectorMath.dot(attr.getDirection(), attachAxis) > Math.sin(angle))) continue;

				found = true;
			
				// Sort the attribute into a group by distance and by how directly it faces the axis
				if (distanceFromAxis < ViewConfig.minZoom) {
					// A near or mid-range attribute whose product does not reach the medium limit
					// goes into no group, but it still counts as found.
					if (scalarProd < -ViewConfig.cosLimitA) {
						veryClose.putWithAttribute(attr.getName(),Math.abs(scalarProd),distanceFromAxis);
					}
					else if (scalarProd < -ViewConfig.cosLimitB) {
						medium.putWithAttribute(attr.getName(),Math.abs(scalarProd),distanceFromAxis);
					}
				}
				else if (distanceFromAxis < ViewConfig.maxZoom) {
					if (scalarProd < -ViewConfig.cosLimitC) {
						veryClose.putWithAttribute(attr.getName(),Math.abs(scalarProd),distanceFromAxis);
					}
					else if (scalarProd < -ViewConfig.cosLimitB) {
						medium.putWithAttribute(attr.getName(),Math.abs(scalarProd),distanceFromAxis);
					}	
				}
				else far.putWithAttribute(attr.getName(),Math.abs(scalarProd),distanceFromAxis);

			}

		}
		// The log entry is written only when no attribute passed both direction tests and an error
		// handler was given.
		if (!found) {
			label = labelTable[4]+infoStr+labelTable[6];
			if (errorHandler != null) {
				errorHandler.addEntry(labelTable[8], label);
			}
		}
		ArrayList <String> result = new ArrayList <String> (); 
		ArrayList <Double> dist = new ArrayList <Double> ();
		// Groups are appended in order; within a group the names are kept sorted by value
		for (PropertyStore s: new PropertyStore [] { veryClose, medium, far }) {
			// Insertion only scans the current group, so a name never moves ahead of a name from
			// an earlier group.
			int groupStart = result.size();
			for (int k = 0; k < s.getCount(); k++) {
				String key = (String) s.getKey(k);
				double d = ((Double) s.getAttribute(key)).doubleValue();
				boolean placed = false;
				// The very first name is added without the limit check below.
				if (result.size() == 0) {
					result.add(key);
					dist.add(Double.valueOf(d));
					continue;
				}
				// The name goes before the first entry in its group with a larger stored value;
				// equal values go after. For example, with group values 2.0 and 5.0, a new 3.0 is
				// placed just before 5.0.
				for (int index = groupStart; index < result.size(); index++) {
					double criterion = ((Double) s.getAttribute(result.get(index))).doubleValue();
					if (d < criterion) {
						result.add(index, key);
						placed = true;
						break;
					}
				}
				if (!placed) {
					result.add(key);
				}
				// Returns as soon as the list reaches the limit, so any later names and groups are
				// dropped.
				if (result.size() >= limit) return result; 
			}
			
		}

		
		
		return result;
	}
	/**
	 * Ten entries, filled once by the static block below when the class is initialized, before any
	 * static method here can read them.
	 */
	private final static String [] labelTable;

	// Decodes the label strings from their packed, masked form
	static
	{
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char pieceLength = '\u001d';
		int pos = -1;
		int key = 121;
		boolean lastPart = false;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 103;
						break;
					case 2:
						mask = 4;
						break;
					case 3:
						mask = 49;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 57;
						break;
					default:
						mask = 30;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += pieceLength) < packedLength) {
				pieceLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			pieceLength = '\n';
			pos = -1;
			key = 31;
			lastPart = true;
		}
		labelTable = decoded;
	}
	
}
