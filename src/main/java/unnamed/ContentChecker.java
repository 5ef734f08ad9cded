/*
 * Checks the document's items against a table file read from this document's path and reports the
 * result. isValid lists the items under the session document's root. checkAll matches each data
 * row to items by the row's first column and writes the row's other columns onto those items as
 * properties. report writes counts and names into the shared GroupedLog and then shows it through
 * AppContext. reload builds a status text from the path state and stores it through setName, which
 * also raises a change event for the name key.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import filter.Workspace;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ContentChecker extends FileDocument 
{
	private static final String   duplicateKey;
	private static final String   nameKey;
	private static final String   totalKey;
	private static final String   missingKey;
	private static final String   countKey;
	private static final String   missingEntryKey;
	private static final String   countFormat;
	
	private static final String   summaryKey;
	
	/**
	 * Exactly two keys, a path key and a name key; keys() exposes them in this order.
	 */
	private PropertyKey3[]  checks;
	
	@TypeUseMarker private final Workspace    context;	
	@TypeUseAnnotation GroupedLog  reporter;
	/**
	 * Holds checks[1], so each setName call raises its event against the name key.
	 */
	@TypeUseAnnotation private PropertyKey3  stringLogCheck;

	public ContentChecker()
	{
		this(null, null);
	}
	
	public ContentChecker(@TypeUseMarker Workspace context, @TypeUseMarker GroupedLog reporter)
	{
		checks = new PropertyKey3[] {
				PropertyKeyFactory.create(PropertyType.PATH, stringTable[14], FileDocument::getPath, FileDocument::open2, document -> AccessMode.ENABLED),
				PropertyKeyFactory.create(PropertyType.STRING_LOG, stringTable[12], FileDocument::getName, ContentChecker::setName, document -> AccessMode.ENABLED)
		};

		this.context = context;
		
		this.stringLogCheck = checks[1];
		
		// A null reporter is replaced here, so report and notifyFailure can always write to one.
		if(reporter == null)
			reporter = new GroupedLog();
		this.reporter = reporter;
	}
	
	@Override 
	public boolean setName(String name)
	{
		// The old value is read before super.setName replaces it, so the event can carry both the
		// old and the new name.
		String oldName = this.name;
		
		super.setName(name);
		
		onEvent(stringLogCheck, oldName, true);
		
		return true;
	}
	
	private static final String[]   stringTable;

	@Override
	public Stream<PropertyKey3> keys()
	{
		return Stream.of(checks);
	}

	public String getDisplayName()
	{
		return stringTable[11];
	}

	@Override
	protected String getFormatName()
	{
		return stringTable[5];
	}

	@Override
	protected String getTitleKey()
	{
		return stringTable[8];
	}

	
	@Override
	protected void reload()
	{		
		Path path = getPath();
		
		List<Messages> message = new ArrayList<>();
		
		// Only one of the path messages is added: unset, missing file, or a file the export check
		// rejects. The stringTable[6] message is added whenever a path is set.
		if(isPathUnset())
		{
			message.add(new Messages(stringTable[17]));
		}
		else 
		{
			if(!isFilePresent())
			{
				message.add(new Messages(stringTable[1], path));
			}
			else if(!ReportExporter2.FILE_CHECK.accepts(path))
			{
				message.add(new Messages(stringTable[18], path));
			}
			
			message.add(new Messages(stringTable[6]));
		}
		
		// The messages are joined with newlines and stored as the name, so setName also raises a
		// change event.
		setName(message.stream()
		.map(Messages::toString)
		.collect(Collectors.joining("\n"))); //$NON-NLS-1$
	}

	@Override
	protected boolean isValid()
	{
		List<Item2> items = listItems(context.getSession().getDocument().getRootNode());

		DataFile data = DataFile.read(getPath());

		LayerTable table = checkAll(items, data);
		
		// When checkAll finds the data is not multi-part, no properties were written, and the
		// dialog shows whatever the log already holds.
		if(!table.multiPart) 
		{
			notifyFailure();
			return false;
		}
		
		// Only items that matched a row and were not flagged are in table.items, so only they have
		// the modified flag cleared.
		for(Iterator<Item2> iterator2 = table.items.iterator(); iterator2.hasNext();)
		{
			Item2 item = iterator2.next();
			item.setFlag(ChangeType.METADATA_SET_MODIFIED, false);
		}
				
		report(table.getFirstName(), table);
		
		return true;
	}


	private List<Item2> listItems(ItemNode node)
	{
		return node.getContent().streamItems().toList();
	}

	
	public LayerTable checkAll(List<Item2> items, DataFile data)
	{
		LayerTable table = new LayerTable(this, data);
		
		if(!table.multiPart)
			return table;

		// The first cell of each row is an item name. Cell j is stored under header j, so header 0
		// is never used as a property name.
		List<String[]> listOfNames = data.getRows();
		String[] propertyNames = data.getHeaders().toArray(String[]::new);
		
		
		for(Iterator<String[]> iterator = listOfNames.iterator(); iterator.hasNext();)
		{
			String[] names = iterator.next();
			
			List<Item2> filtered = filterByName(items, table, names[0]);
			
			for(Iterator<Item2> iterator2 = filtered.iterator(); iterator2.hasNext();)
			{
				Item2 item = iterator2.next();
				
				for(int j = 1; j < names.length; j++)
				{
					PropertyKey3.setProperty(item, propertyNames[j], names[j]);
				}
				
			}
			
			// An item is added once for each row that names it. Two rows with name A both add the
			// A items, and countDuplicates later counts them.
			table.items.addAll(filtered);
		}
		
		return table;
	}

	private List<Item2> filterByName(List<Item2> items,
			LayerTable table, String name)
	{
		List<Item2> filtered = 
			items.stream()
		    .filter(item -> item.getName().equals(name)).toList();
		
		// A row name that matches no item is recorded in table.warnings, and report lists it.
		if(filtered.isEmpty())
		{				
			table.warnings.add(name);
		}
		
		// toList runs the filter eagerly, so each matching item is tested once and each flagged
		// one is named once in table.labels.
		return filtered
		
		    .stream()
		    .filter(item -> !collectFlagged(item, table.labels))
		    .toList();
	}

	/**
	 * Flagged items are named in the list and reported as true, so the caller drops them.
	 */
	private boolean collectFlagged(Item2 item, List<String> flagged)
	{
		if(item.isFlagged())
		{
			flagged.add(item.getName());
			
			return true;
		}
		return false;
	}
	
	private void report(String name, LayerTable table)
	{
		reporter.addEntry(nameKey, name);

		table.names
		.forEach(n -> 
		{
			// Names other than the first are logged under the duplicate key. The first name is
			// logged once, under the name key.
			if(!n.equals(name))
				reporter.addEntry(duplicateKey, n);
		});
				
		reporter.addEntry(totalKey, Integer.toString(table.items.size()));
		
		reporter.addEntry(missingKey, Integer.toString(table.warnings.size()));
		
		table.warnings.forEach(m -> 
		{
			reporter.addEntry(countKey, m);
		});
		
		Map<String, Integer> isDuplicate = countDuplicates(table.items);
		
		for(Iterator<Map.Entry<String, Integer>> iterator = isDuplicate.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry<String, Integer> entry = iterator.next();
			
			reporter.addEntry(missingEntryKey, String.format(countFormat, entry.getKey(), entry.getValue()));
		}
		
		reporter.addEntry(summaryKey, Integer.toString(table.labels.size()));
		
		// The collected log is always shown when report finishes.
		notifyFailure();
	}
	
	private Map<String, Integer> countDuplicates(List<Item2> items)
	{
		Map<String, Integer> result = new HashMap<>();

		Set<String> unique = new HashSet<>();

		for(Iterator<Item2> iterator = items.iterator(); iterator.hasNext();)
		{
			Item2 item = iterator.next();
			// HashSet.add returns false from the second sighting of a name on. For the names A, A,
			// A, the second sighting stores 2 and the third stores 3, so each value is the full
			// count. Names seen once never appear.
			if(!unique.add(item.getName()))
			{
				result.put(item.getName(), result.getOrDefault(item.getName(), 1) + 1);
			}
		}

		return result;
	}
	
	private void notifyFailure()
	{
		Messages summary = new Messages(stringTable[16]);
		
		Messages title = new Messages(stringTable[2]);
		
		AppContext.getInstance().showMessage(summary, title, reporter.dump());
	}

	static
	{
		// decode the string table, stored in two parts that use different salts
		String[] table = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u001f';
		int offset = -1;
		int salt = 32;
		boolean lastPart = false;
		// With no encoded text, every table entry is set to an empty string and the decode loop is
		// skipped.
		if (encoded.isEmpty()) java.util.Arrays.fill(table, ""); else while(true)
		{
			// The first character of each chunk is its length. Pre-incrementing offset skips that
			// length character, and the chunk is read from the characters after it.
			String chunk = encoded.substring(++offset, offset + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do
			{
				int key;
				switch(index % 7)
				{
					case 0:
						key = 40;
						break;
					case 1:
						key = 92;
						break;
					case 2:
						key = 65;
						break;
					case 3:
						key = 97;
						break;
					case 4:
						key = 79;
						break;
					case 5:
						key = 31;
						break;
					default:
						key = 9;
						break;
				}
				// Each character is XORed with the salt combined with a key, and the key cycles
				// with the character's position modulo 7.
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			}
			while(index < chars.length);
			table[count++] = new String(chars).intern();
			
			// The length of the next chunk is read at the new offset. When the text is used up,
			// the second part is set up with its own salt and chunk length. lastPart ends the loop
			// after that second pass.
			if((offset += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(offset);
				continue;
			}
			
			if(lastPart)
				break;
			
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0019';
			offset = -1;
			salt = 50;
			lastPart = true;
		}
		// The log keys and the count format below are built from this table, so the table must be
		// filled first.
		stringTable = table;
		
		duplicateKey = new Messages(stringTable[15]).toString();
		nameKey = new Messages(stringTable[10]).toString();
		totalKey = new Messages(stringTable[7]).toString();
		missingKey = new Messages(stringTable[13]).toString();
		countKey = new Messages(stringTable[4]).toString();
		missingEntryKey = new Messages(stringTable[3]).toString();
		countFormat = new Messages(stringTable[9]).toString();
		summaryKey = new Messages(stringTable[0]).toString();
	}

}
