/*
 * Builds an item tree from a mesh file described by a Document4. createDocument gathers the file,
 * context, transform and flags from the document and creates a dated ItemNode. It then asks
 * loadPages for meshes and converts each one to an Item2, either inserting it into the document's
 * data set or attaching it under the node's root item. An AssetBuilder then runs over that root.
 * loadPages reads the file with ObjFileLoader, and when its logging flag is set it splits every
 * loaded group into its own mesh with compacted vertex and normal arrays; otherwise it returns one
 * whole-scene mesh.
 */
package unnamed;

import java.util.Arrays;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.NormalVector;
import geometry.Vector3Float;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class DocumentExporter
{
	private AppContext options;
	
	private String baseName = "";
	private String baseSuffix = "";
	private boolean enabled = true;
	private boolean logging = false;
	private boolean strict = false;
	private GroupedLog options2 = new GroupedLog();
	private static final String[] STRINGS;
	
	// Decodes the packed string table, chunk by chunk
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001c';
		int offset = -1;
		
		if (packed.isEmpty()) { Arrays.fill(decoded, ""); STRINGS = decoded; } else while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 77;
						break;
					case 1:
						key = 86;
						break;
					case 2:
						key = 85;
						break;
					case 3:
						key = 48;
						break;
					case 4:
						key = 59;
						break;
					case 5:
						key = 47;
						break;
					default:
						key = 13;
						break;
				}
				// Each char is combined with a key that cycles through seven values by its
				// position within the chunk.
				chars[pos] = (char) (chars[pos] ^ (36 ^ key));
				pos++;
			}
			while (pos < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			// After a chunk, the char at the new offset gives the next chunk's length, and the
			// offset++ at the top of the loop skips that length char.
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
			}
			else
			{
				STRINGS = decoded;
				break;
			}
		}
	}
	
	public GroupedLog getOptions()
	{
		return options2;
	}
	
	public DocumentExporter(AppContext options, GroupedLog options2)
	{
		this.options = options;
		// A null log keeps the GroupedLog created by the field initializer.
		if (options2 != null) this.options2 = options2;
	}
	
	public void setLogging(boolean value)
	{
		logging = value;
	}
	
	public String getBaseName()
	{
		return baseName;
	}
	
	public String getBaseSuffix()
	{
		return baseSuffix;
	}
	
	public Item3 createDocument(Document4 doc)
	{
		// This local shadows the field; when set, items that went into the data set are not also
		// attached under the root.
		boolean strict = FlagSource.primaryFlag();
		File inputFile = doc.getFile();
		ItemNode context = doc.getContext();
		Matrix4Double eventSource = doc.getEventSource();
		boolean isRunning = doc.isRunning();
		boolean markDirty = doc.isDirty();
		boolean isStrict = doc.isStrict();
		
		String baseName = FilenameUtils.removeExtension(inputFile.getName());
		boolean markReadable = doc.isReadable();
		boolean markHidden = doc.isHidden();
		boolean markActive = doc.isActive();
		boolean logging = false;
		
		// Only a Boolean user-data value is read; anything else leaves logging false, so loadPages
		// returns a single whole-scene mesh.
		if (doc.getUserData() instanceof Boolean)
		{
			logging = (Boolean)doc.getUserData();
		}
		
		setLogging(logging);
		
		Document3 doc3 = context.getDocument();
		
		Date eventDate = new Date();
		// All partition items below share this one eventDate for their creation and modification
		// times.
		ItemNode n3 = ItemNode.create(options, baseName, context, markReadable, markHidden, eventDate);
		Item3 rootItem = n3.getRootItem();
		
		// The document's active flag becomes loadPages' recalculateNormals argument, which turns
		// on loader smoothing.
		List<Mesh> data = loadPages(inputFile, eventSource, logging, markActive);
		
		// A null list means the load failed; the AssetBuilder still runs and the empty root is
		// returned.
		if (data != null)
		{
			for (Mesh partitionGeometry : data)
			{
				if (partitionGeometry == null)
				{
					continue;
				}
				
				try {
					
					if (!logging)
					{
						partitionGeometry.attributes.set(STRINGS[1], (Object) "");
					}
					// This uses the field strict, not the local flag read above.
					Item2 partitionItem = partitionGeometry.toItem(true, options, doc3, false, this.strict);
					partitionItem.setTitle(baseName, false);
					partitionItem.setCreationDate(eventDate);
					partitionItem.setModificationDate(eventDate, false);
					
					// Insertion needs the readable flag plus a document that has a data set;
					// otherwise the item only goes under the root.
					if (markReadable && doc3 != null && doc3.getDataSet() != null)
					{
						doc3.getDataSet().insertItem(partitionItem, n3, new Filter2(false, false, false), markHidden, -1, null);
						
						// Without the primary flag the item falls through and is added under the
						// root as well as into the data set.
						if (strict)
						{
							continue;
						}
					}
					
					rootItem.addItem(partitionItem);
				}
				catch (Exception e)
				{
					// A failure on one mesh is logged with the base name, and the loop moves on to
					// the next mesh.
					Log.LOG.error(STRINGS[0] + baseName);
				}
			}
		}
		
		new AssetBuilder(rootItem, inputFile, FileValidator.OBJ, markReadable, markHidden, true, isStrict, false, context, eventSource, isRunning, markDirty, null, true, null, null, null).build();
		
		return rootItem;
	}
	
	public static Item3 createEmptyDocument(String baseName)
	{
		Date eventDate = new Date();
		// Uses the default AppContext because no exporter instance exists here.
		Item3 rootItem = new Item3(AppContext.getDefault());
		rootItem.setName(baseName, false);
		rootItem.setCreationDate(eventDate);
		rootItem.setModificationDate(eventDate, false);
		
		return rootItem;
	}
	
	/**
	 * Returns null if loading throws, an empty list when splitting finds no group list, or else
	 * one mesh per kept group, or one for the whole file.
	 */
	public static List<Mesh> loadPages(File file, Matrix4Double eventSource, boolean logging, boolean recalculateNormals)
	{
		boolean strict = FlagSource.secondaryFlag();
		ObjFileLoader loader = new ObjFileLoader();
		
		loader.setCallback(eventSource);
		loader.setSmooth(recalculateNormals);
		
		try {
			loader.load(file.getPath());
		} catch (Exception e) {
			Log.LOG.error(STRINGS[2] + file);
			return null;
		}
		
		loader.setVerbose(false);
		
		List<Mesh> partitions = new ArrayList<Mesh>();
		if (logging)
		{
			if (loader.getGroupList() == null) return partitions;
			
			Vector3Float[] positions = loader.getPositions();
			Vector3Float[] normals = loader.getNormals();
			
			for (MeshPart part1 : loader.getGroupList())
			{
				// Groups without parts are skipped unless the secondary flag is set, in which case
				// they yield a mesh with no vertices.
				if (CollectionUtil.isEmpty(part1.parts) && !strict)
				{
					continue;
				}
				
				Mesh partGeometry = new Mesh(null);
				MeshPart part2 = new MeshPart(part1.name);
				partGeometry.parts = new ArrayList<MeshPart>();
				partGeometry.parts.add(part2);
				// the part's own positions and normals, gathered while its faces are renumbered
				List<MutablePoint3d> partPositions = new ArrayList<MutablePoint3d>();
				List<Vector3Float> partNormals = new ArrayList<Vector3Float>();
				
				// These maps take loader-wide indices to part-local ones; for example,
				// firstIndices 7, 3, 7 give vertices [p7, p3] and local indices 0, 1, 0.
				HashMap<Integer, Integer> positionIndexMapping = new HashMap<Integer, Integer>();
				HashMap<Integer, Integer> normalIndexMapping = new HashMap<Integer, Integer>();
				
				for (IndexSelection group1 : part1.parts)
				{
					IndexSelection group2 = new IndexSelection();
					part2.addPart(group2);
					
					for (int index : group1.firstIndices)
					{
						// The -1 sentinel is safe because every local index is at least 0.
						int index2 = positionIndexMapping.getOrDefault(index, -1);
								
						if (index2 == -1)
						{
							partPositions.add(new MutablePoint3d(positions[index].x, positions[index].y, positions[index].z));
							index2 = partPositions.size() - 1;
							positionIndexMapping.put(index, index2);
						}
								
						group2.addFirstIndex(index2);
					}
								
					// Normal indices are renumbered separately, so a part's normal numbering can
					// differ from its position numbering.
					if (normals != null)
					{
						for (int index : group1.thirdIndices)
						{
							int index2 = normalIndexMapping.getOrDefault(index, -1);
									
							if (index2 == -1)
							{
								partNormals.add(normals[index]);
								index2 = partNormals.size() - 1;
								normalIndexMapping.put(index, index2);
							}
									
							group2.addThirdIndex(index2);
						}
					}
				}
						
				partGeometry.vertices = partPositions.toArray(new MutablePoint3d[0]);
				partGeometry.normals = normals != null ? partNormals.toArray(new Vector3Float[0]) : null;
				// Called only after vertices and normals are assigned.
				partGeometry.finishBuild();
				partitions.add(partGeometry);
			}
		}
		else
		{
			partitions.add(loader.toSceneData());
		}
		
		return partitions;
	}
}
