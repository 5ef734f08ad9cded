/*
 * Defines an abstract export job bound to a Document4 context, which the getters read through and
 * which subclasses turn into an Item3 via buildDocument. Static helpers mirror a TreeNode3 tree
 * into Item3 items and ItemNode nodes, recording each source node's result in a PropertyStore for
 * later lookup. export builds the result with PageLoader.buildResult, then walks every source node
 * and attaches its extra entries either to the mapped item or to the context's data set. It counts
 * entries in total and per type id, and logs those counts together with the per-index stats array.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.Logger;

public abstract class ExportJob
{
	/**
	 * Assigned false in the static initializer; when true, export attaches every node's entries to
	 * the result item instead of the item mapped for that node.
	 */
	protected static boolean useRootNode;
	@TypeUseAnnotation
	protected Document4 document;
	/**
	 * logStatistics reports pageCount, pageCount minus failedCount, and failedCount; for example,
	 * 10 and 3 log 10, 7 and 3.
	 */
	protected int pageCount = 0;
	protected int failedCount = 0;
	public boolean enabled = false;
	public boolean closed;
	protected ColorPalette style = null;
	/**
	 * Starts as the no-op listener and is replaced only through setProgressListener.
	 */
	protected BiConsumer<Long, Long> progressListener = BaseSceneLoader.NO_PROGRESS;
	
	/**
	 * Like the other getters, this resolves through the context on each call rather than caching,
	 * so it reflects the context's current state.
	 */
	public Document3 getOutputSink()
	{
		return getContext().getHandler();
	}
	
	public AppContext getTreeSink()
	{
		return getContext().getAppContext();
	}
	
	public @TypeUseAnnotation Document4 getContext()
	{
		return document;
	}
	
	public void setStyle(ColorPalette value)
	{
		style = value;
	}
	
	public File getFile()
	{
		return getContext().getFile();
	}
	
	public int getCount()
	{
		return pageCount;
	}
	
	public int getSkipped()
	{
		return failedCount;
	}
	
	public GroupedLog getWriter()
	{
		return getContext().getStyle();
	}
	
	public Log2 getOutputConsole()
	{
		return getContext().getReporter();
	}
	
	/**
	 * Always returns false in this class; the method is public and non-final.
	 */
	public boolean isCancelled()
	{
		return false;
	}
	
	/**
	 * Installs a listener only when the context has settings; it turns done and total into a whole
	 * percent, so 250 of 1000 gives 25.
	 */
	protected void bindProgress(Document4 rc)
	{
		ProgressTask st = rc.getSettings();
		if(st != null)
		{
			setProgressListener((done, total) ->
			{
				int pp = (int) (100.0F * done / total);
				st.getStorage().setProgressValue(pp);
			});
		}
	}
	
	/**
	 * A null listener resets to the no-op one; a non-null listener is kept only while the flag is
	 * null and is otherwise replaced by the no-op one.
	 */
	void setProgressListener(BiConsumer<Long, Long> list)
	{
		String check = DocumentParser.getFlag();
		if(list != null)
		{
			progressListener = list;
			if(check == null)
				return;
		}
		progressListener = BaseSceneLoader.NO_PROGRESS;
	}
	
	public ExportJob(Document4 ctx)
	{
		document = ctx;
		closed = false;
	}
	
	protected void logStatistics()
	{
		logMessage(GroupedLog.warnTag, new Messages(STRINGS[14]).toString() + pageCount);
		logMessage(GroupedLog.warnTag,
			new Messages(STRINGS[5]).toString() + (pageCount - failedCount));
		logMessage(GroupedLog.warnTag,
			new Messages(STRINGS[10]).toString() + failedCount);
	}
	
	/**
	 * Recurses depth-first, attaching each item to its parent before the children are built. Each
	 * item is stored in props under the node's own setting value. The id setting is unboxed from
	 * Integer, so a missing id throws NullPointerException.
	 */
	protected static Item3 buildNode(TreeNode3 rootNode, Item3 parent, GroupedLog writer,
		PropertyStore props)
	{
		String check = DocumentParser.getFlag();
		if(rootNode == null)
			return null;
		PropertyStore settings = rootNode.getSettings();
		int id = (Integer) settings.getValue(STRINGS[18]);
		Item3 ti = new Item3(null);
		ti.setName(rootNode.getName(), false);
		ti.setId(id);
		Color iconColor = (Color) rootNode.getSettings()
			.getValue(STRINGS[8]);
		if(iconColor != null)
		{
			ti.setColor(iconColor);
		}
		if(parent != null)
			parent.addChild(ti);
		props.put(
			rootNode.getSettings()
				.getValue(STRINGS[20]),
			ti);
		if(rootNode.getChildren() != null)
		{
			Iterator<TreeNode3> iterator = rootNode.getChildren()
				.iterator();
			// with the flag set, the first child is taken before hasNext is checked
			boolean skipCheck = check != null;
			while(skipCheck || iterator.hasNext())
			{
				skipCheck = false;
				TreeNode3 node = iterator.next();
				buildNode(node, ti, writer, props);
			}
		}
		return ti;
	}
	
	
	protected static ItemNode addNode(TreeNode3 rootNode, DelegatingEntry parentNode,
		ItemNode curNode, Color iconColor, GroupedLog writer, PropertyStore settings, int[] stats,
		int id)
	{
		String check = DocumentParser.getFlag();
		if(rootNode == null)
			return null;
		Item3 ti = new Item3(null);
		ti.setName(rootNode.getName(), false);
		// stats[0] is a running total advanced by id on every node, so starting at 0 with id 5 the
		// preorder ids are 5, 10, 15.
		stats[0] += id;
		ti.setId(stats[0]);
		if(iconColor != null)
		{
			ti.setColor(iconColor);
			// When the flag is set, the default color wins even over a supplied color.
			if(check != null)
			{
				ti.setColor(ColorPalette.defaultColor);
			}
		} else if(iconColor == null)
		{
			ti.setColor(ColorPalette.defaultColor);
		}
		// One Date instance serves as both the creation and modification time.
		Date todayDate = new Date();
		ti.setStatus(0);
		ti.setCreated(todayDate);
		ti.setModified(todayDate, false);
		if(curNode != null)
			curNode.getItem().addChild(ti);
		ItemNode node = new ItemNode(parentNode);
		node.setItem(ti);
		if(curNode != null)
			curNode.addChild(node);
		// Maps the source node to the item as value and the node as attribute; export reads the
		// same pairs through getValue and getAttribute.
		settings.putWithAttribute(rootNode, ti, node);
		if(rootNode.getChildren() != null)
		{
			Iterator<TreeNode3> iterator = rootNode.getChildren()
				.iterator();
			// with the flag set, the first child is taken before hasNext is checked
			boolean skipCheck = check != null;
			while(skipCheck || iterator.hasNext())
			{
				skipCheck = false;
				TreeNode3 node0 = iterator.next();
				// Every descendant keeps the same top-level parentNode, while the newly created
				// node becomes the next curNode.
				addNode(node0, parentNode, node, iconColor, writer, settings, stats, id);
			}
		}
		return node;
	}
	
	/**
	 * A null root returns null; otherwise the whole tree hangs under the entry's own root node.
	 */
	public static DelegatingEntry buildTree(TreeNode3 root, Color iconColor, GroupedLog writer,
		PropertyStore settings, int[] stats, int id)
	{
		DelegatingEntry ke = new DelegatingEntry(false, null);
		if(root == null)
			return null;
		addNode(root, ke, ke.getRoot(), iconColor, writer, settings, stats, id);
		return ke;
	}
	
	public static void saveDocument(Item3 document, String filePath) throws IOException
	{
		Log.LOG.info(STRINGS[2]);
		ResultWriter.write(document, new File(filePath));
	}
	
	/**
	 * System.console() is null without an interactive console, in which case this returns without
	 * waiting.
	 */
	public static void pauseConsole()
	{
		Console cmd = System.console();
		if(cmd != null)
		{
			cmd.format(STRINGS[7]);
			cmd.readLine();
		}
	}
	
	public Item3 export(AppContext streamProcessor, TreeNode3 root, ItemNode selectedNode,
		Color iconColor, boolean filter, boolean selectionPriority,
		@TypeUseAnnotation Log2 console, int[] stats, boolean cacheInfo,
		Filter2 filterText)
	{
		String check = DocumentParser.getFlag();
		Logger LOG = Log.LOG;
		LOG.debug(STRINGS[19]);
		PropertyStore it = new PropertyStore();
		// The lookup result decides below whether entries go into the context's data set.
		PathKey pp = AppContext3.lookup(selectedNode);
		Item3 lf = PageLoader.buildResult(null, root, streamProcessor, selectedNode, iconColor, filter, selectionPriority, console, it);
		if(filter)
		{
			LOG.debug(STRINGS[21]);
			if(check != null)
			{
				Log.LOG.debug(STRINGS[6]);
			}
		} else
		{
			Log.LOG.debug(STRINGS[6]);
		}
		PropertyStore ft = new PropertyStore();
		AtomicInteger ai = new AtomicInteger(0);
		root.forEachNode((n) ->
		{
			String nodeCheck = DocumentParser.getFlag();
			List<Item2> nl = n.getExtras();
			// Nodes without extras add nothing to the counts.
			if(nl == null)
				return;
			Item3 li;
			ItemNode kn;
			if(!useRootNode)
			{
				// Takes the item and node stored in it under this source node.
				li = (Item3) it.getValue(n);
				kn = (ItemNode) it.getAttribute(n);
				if(nodeCheck != null)
				{
					li = lf;
					kn = li.getNode();
				}
			} else
			{
				li = lf;
				kn = li.getNode();
			}
			Iterator<Item2> entries = nl.iterator();
			// with the flag set, the first entry is taken before hasNext is checked
			boolean skipCheck = nodeCheck != null;
			while(skipCheck || entries.hasNext())
			{
				skipCheck = false;
				Item2 node = entries.next();
				// idx numbers entries across all nodes, and every 5000th one is logged as
				// progress.
				int idx = ai.incrementAndGet();
				// Entries go straight to the item unless filtering is on and pp is a Document3
				// with a data set, in which case they are inserted under kn.
				if(!filter || !(pp instanceof Document3) || ((Document3) pp).getDataSet() == null)
				{
					li.addEntry(node);
				} else
				{
					((Document3) pp).getDataSet()
						.insertItem(node, kn, filterText, selectionPriority, -1, null);
					if(nodeCheck != null)
					{
						li.addEntry(node);
					}
				}
				// Tallies entries per type id, so three entries of type 4 leave 4 mapped to 3.
				ft.put(node.getTypeId(), ft.getInt(node.getTypeId(), 0) + 1);
				if(idx % 5000 == 0)
				{
					Log.LOG.debug(idx + STRINGS[13]);
				}
			}
		});
		// Index 0 is logged as the total; from index 1 on, only positive counts are logged, each
		// with its index.
		if(stats != null)
		{
			logMessage(GroupedLog.warnTag,
				new Messages(STRINGS[3]) + STRINGS[4]
					+ stats[0]);
			// with the flag set, the first index is used before the bound is checked
			for(int i = 1, skipCheck = check != null ? 1 : 0; skipCheck != 0 || i < stats.length; ++i)
			{
				skipCheck = 0;
				if(stats[i] > 0)
				{
					logMessage(GroupedLog.warnTag,
						new Messages(STRINGS[1]) + STRINGS[0]
							+ i + STRINGS[11] + stats[i]);
				}
			}
		}
		logMessage(GroupedLog.warnTag,
			new Messages(STRINGS[9]) + STRINGS[15]
				+ ai.get());
		Iterator<?> iterator = ft.entrySet().iterator();
		// with the flag set, the first entry is taken before hasNext is checked
		boolean skipCheck = check != null;
		while(skipCheck || iterator.hasNext())
		{
			skipCheck = false;
			Map.Entry<?, ?> count = (Map.Entry<?, ?>) iterator.next();
			int groupId = (Integer) count.getKey();
			int groupCount = (Integer) count.getValue();
			logMessage(GroupedLog.warnTag, new Messages(STRINGS[16]) + STRINGS[17]
				+ Item2.getTypeName(groupId)
				+ STRINGS[12] + groupCount);
		}
		return lf;
	}
	
	/**
	 * Every report in this class goes through the context's reporter.
	 */
	public void logMessage(String tag, String message)
	{
		getOutputConsole().log(tag, message);
	}
	
	public abstract Item3 buildDocument();
	
	private static final String[] STRINGS;

	
	// decodes the class's string table
	static
	{
		String[] decoded = new String[22];
		int indi = 0;
		String encodingFix = "";
		int len = encodingFix.length();
		char ch = 2;
		int cur = -1;
		int key = 57;
		boolean secondBlock = false;
		if (encodingFix.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			cur++;
			char[] curSel = encodingFix.substring(cur, cur + ch).toCharArray();
			int curSel2 = 0;
			// at least one character is always processed
			do
			{
				int mask;
				// The mask depends on the position within the chunk modulo 7 and is XORed with
				// key, so the same character maps differently at different positions.
				switch(curSel2 % 7)
				{
					case 0:
						mask = 77;
						break;
					case 1:
						mask = 79;
						break;
					case 2:
						mask = 87;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 111;
						break;
				}
				curSel[curSel2] = (char) (curSel[curSel2] ^ (key ^ mask));
				curSel2++;
			} while(curSel2 < curSel.length);
			decoded[indi++] = new String(curSel).intern();
			// The character after each chunk gives the length of the next chunk.
			if((cur += ch) < len)
			{
				ch = encodingFix.charAt(cur);
				continue;
			}
			// A second block with its own key is processed once the first is exhausted; the loop
			// ends after that block.
			if(secondBlock)
				break;
			encodingFix = "";
			len = encodingFix.length();
			ch = '\t';
			cur = -1;
			key = 95;
			secondBlock = true;
		}
		STRINGS = decoded;
		useRootNode = false;
	}
}
