/*
 * Turns rows of a tabular data file into Record objects and inserts them under nodes of the owner
 * document's tree, logging each stage to a GroupedLog. isValid drives a run: it clears the log,
 * calls importFile, then publishes the log dump. importFile reads the file at getPath, rejects
 * empty files and unrecognised header rows, builds one record per row that has either 8 or 21
 * cells, and stores the records. Rows of any other width are skipped and described in the report
 * buffer, which is logged after the record count.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.MutablePoint3d;

import java.net.URI;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Imports records from a tabular data file.
 */
public class FileImporter extends FileDocument {

	/**
	 * The document the records are attached to; when it is null, createRecord builds standalone
	 * points and records.
	 */
	@TypeUseMarker
	private Document3 owner;
	@TypeUseAnnotation
	private PropertyKey3 reportStep;
	@TypeUseAnnotation
	private GroupedLog log;
	/**
	 * Collects one text entry for each row that createRecord rejects; importFile logs it only when
	 * it is not blank.
	 */
	private StringBuilder report;
	/**
	 * Expected column ids for the 8-cell and 21-cell layouts; validateHeaders compares the header
	 * count with their lengths to pick a layout.
	 */
	public static String[] shortHeaders;
	public static String[] longHeaders;
	public static final NumberFormat numberFormat;

	private static final String[] lookupStrings;

	static {
		// Decodes the string table: each chunk is preceded by its length and XOR-masked.
		String[] strings = new String[49];
		// The loop reads each chunk's length from the character after the previous chunk. When the
		// first table runs out, it switches once to a second table with its own start length and
		// key, and stops after that one.
		int count = 0;
		String table = "";
		int tableLength = table.length();
		char chunkLength = 8;
		int key = 122;
		int pos = -1;
		boolean secondTable = false;
		if (table.isEmpty()) Arrays.fill(strings, ""); else while (true) {
			pos++;
			char[] chars = table.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 65;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((pos += chunkLength) < tableLength) {
				chunkLength = table.charAt(pos);
				continue;
			}
			if (secondTable)
				break;
			secondTable = true;
			table = "";
			tableLength = table.length();
			chunkLength = 30;
			key = 120;
			pos = -1;
		}
		lookupStrings = strings;
		// The three positions at indices 2 to 4 line up with the coordinate cells that
		// createRecord reads for the short layout.
		shortHeaders = new String[] { strings[1], strings[12], "", "", "", strings[3], strings[21], strings[35] };
		longHeaders = new String[] { strings[7], strings[37], strings[29], strings[30], strings[32], strings[10], strings[31],
				strings[43], strings[28], strings[38], strings[22], strings[19], strings[24], strings[9], strings[36], strings[14], strings[6],
				strings[44], strings[34], strings[2], strings[39] };
		numberFormat = NumberFormat.getInstance(Locale.US);
		unmatchedKey = strings[42];
		startKey = strings[5];
		headerKey = strings[45];
		failureKey = strings[15];
		failureDetailKey = strings[33];
		columnKey = strings[8];
		errorKey = strings[11];
		emptyKey = strings[16];
		countKey = strings[26];
		reportHeaderKey = strings[27];
	}

	private static String unmatchedKey;
	private static String startKey;
	private static String headerKey;
	private static String failureKey;
	private static String failureDetailKey;
	private static String columnKey;
	private static String errorKey;
	private static String emptyKey;
	private static String countKey;


	private PropertyKey3[] steps;
	private static String reportHeaderKey;


	public FileImporter(@TypeUseMarker Document3 owner, @TypeUseAnnotation GroupedLog log) {
		// Two accessors are built: one for the path, and one for the name whose setter is setName.
		// The second is kept as reportStep so that setName can fire change events under it.
		steps = new PropertyKey3[] {
				Accessor.create(PropertyType.PATH, lookupStrings[0], FileDocument::getPath, FileDocument::open2, document -> AccessMode.ENABLED),
				Accessor.create(PropertyType.STRING_LOG, lookupStrings[48], FileDocument::getName, FileImporter::setName, document -> AccessMode.ENABLED)
				};
		
		this.owner = owner;
		// A null log is replaced with a new one so that every later addEntry call has a target.
		if (log == null)
			this.log = new GroupedLog();
		else
			this.log = log;
		report = new StringBuilder();
		reportStep = steps[1];
	}

	public FileImporter() {
		this(null, null);
	}

	private void buildRecords(Document3 ig, String source[][], List<Record> recs) throws ParseException {
		// Rows for which createRecord returns null are dropped. A ParseException stops the loop
		// but leaves the records already added in recs, and importFile still stores those.
		for (String row[] : source) {
			Record record = createRecord(ig, row);
			if (record != null)
				recs.add(record);
		}
	}

	/**
	 * Stores modified records in 'owner' document.
	 */
	private void storeRecords(Document3 document, List<Record> records) {
		// insert the records into the tree
		Item3 rootNode = document.getTree().getRoot();
		ItemNode rootItem = rootNode != null ? rootNode.getNode() : null;

		for (Record record : records) {
			String strPath = (String) record.get(lookupStrings[25]);
			// A record without a path value gets an empty path array.
			String[] path = CollectionUtil.isEmpty(strPath) ? new String[0] : strPath.split("");
			ItemNode targetNode = rootItem != null ? rootItem.resolve(path, true, true, true, true) : null;
			record.put(lookupStrings[25], false);
			// set parent item of record
			record.setParent(resolveParent(rootItem, targetNode), (String) null);
		}

		// notify listeners new records are added
		rootItem.getListeners().fire(ChangeType.STRUCTURE_MODIFIED, rootItem, false, null);
	}

	/**
	 * Returns the item of the target node, or of the root node if there is no target node.
	 */
	private @TypeUseMarker Item3 resolveParent(@TypeUseMarker ItemNode rootNode, @TypeUseMarker ItemNode targetNode) {
		return rootNode != null ? (targetNode != null ? targetNode.getItem() : rootNode.getItem()) : null;
	}

	/**
	 * Attempt to create a record from the given fields.
	 */
	private Record createRecord(Document3 document, String fields[]) throws ParseException {
		String id = "";
		double dx = 0.0f, dy = 0.0f, dz = 0.0f;
		String name = "";
		StringBuilder description = new StringBuilder();
		String link = "";
		String category = "";
		
		// For example, an 8-cell row takes its coordinates from cells 2, 3 and 4 and its
		// description from cell 7. A 21-cell row takes them from cells 3 to 5 and cell 16. Any
		// other width, such as 10 cells, is added to the report and yields null.
		if (fields.length == 8) {
			// Short layout with fixed column ordering.
			String clean[] = fields[0].trim().split("");
			// The id is only the last piece of the split first cell, not the whole cell.
			id = clean[clean.length - 1];
			name = fields[1].trim();
			
			dx = parseNumber(fields[2].trim());
			dy = parseNumber(fields[3].trim());
			dz = parseNumber(fields[4].trim());

			category = fields[5].trim();
			link = fields[6].trim();
			description.append(fields[7].trim());
		} else if (fields.length == 21) {
			// Long layout with fixed column ordering.
			id = fields[0].trim();
			name = fields[2].trim();
			description.append(fields[16].trim());
			link = fields[17].trim();
			
			dx = parseNumber(fields[3].trim());
			dy = parseNumber(fields[4].trim());
			dz = parseNumber(fields[5].trim());
			
			category = fields[19].trim();
		} else {
			appendReport(fields);
			return null;
		}

		MutablePoint3d mp;
		Record rec;
		// With an owner, the point comes from document.newPoint and the record is built with the
		// application context and that document. Without an owner, as in parseRecord, both are
		// built with their plain constructors.
		if (document != null) {
			mp =  document.newPoint(dx, dy, dz, true);
			rec = new Record(AppContext.getInstance(), document);
		} else {
			mp = new MutablePoint3d(dx, dy, dz);
			rec = new Record();
		}
					
		// Created and modified both get the same Date instance.
		Date date = new Date();
		rec.setCreated(date);
		rec.setModified(date);
		rec.setId(id, false);
		rec.setPoint(mp, null, false);
		rec.setDescription(description.toString(), false, false);
		// The link text is stored as a TypedValue tagged with URI.class.
		rec.setValue(new TypedValue(link, URI.class), false);
		rec.setCategory(category, false, true);
		rec.set(lookupStrings[23], (Object) name, false);
		
		return rec;
	}

	/**
	 * Parses one row without an owner document, so the result is not placed in any tree. Rows of
	 * the wrong width still return null and are added to the report.
	 */
	public Record parseRecord(String fields[]) throws ParseException {
		return createRecord(null, fields);
	}

	/**
	 * Appends an entry in the report for the given fields.
	 */
	private void appendReport(String[] fields) {
		// The entry is labelled with the trimmed first cell and then shows the whole row joined
		// into one line.
		String joined = String.join("", fields);

		StringBuilder sb = new StringBuilder("\n");
		sb.append(Messages.format(headerKey)).append(fields[0].trim()).append("\n");
		sb.append(Messages.format(reportHeaderKey)).append("\n").append(joined).append("\n");
		report.append(sb);
	}

	private double parseNumber(@TypeUseMarker String text) {
		// Delegates to TokenizerFactory.orDefault with 0 as the default value and converts the
		// result to double.
		return TokenizerFactory.orDefault(text, 0.d).doubleValue();
	}

	@Override
	public boolean setName(String name) {
		String old = this.name;
		super.setName(name);
		// the report is shown again only when it changed: showing it reloads it, which sets it again
		if (!Objects.equals(old, name)) {
			onEvent(reportStep, old, true);
		}
		return true;
	}

	private boolean importFile() {
		Path path = getPath();
		DataFile file = DataFile.read(path);
	
		// The start entry is logged before the empty check, so even an empty file leaves an entry
		// naming the path that was tried.
		log.addEntry(Messages.format(startKey), path.toString());

		List<Record> records = new ArrayList<>();
		
		if (isEmptyFile(file))
			return false;
		
		String cells[][] = file.getCells();
		List<String> headers = file.getHeaders();
		// validate headers
		if (!validateHeaders(headers, shortHeaders, longHeaders, log))
			return false;
		
		// A ParseException is logged and printed but not rethrown. The import still stores the
		// rows built before it and returns true.
		try {
			buildRecords(owner, cells, records);
		} catch (ParseException ex) {
			log.addEntry(Messages.format(errorKey), ex.toString());
			ex.printStackTrace();
		}
		
		if (!records.isEmpty())
			storeRecords(owner, records);
		
		log.addEntry(Messages.format(countKey), Integer.toString(records.size()));

		if (!CollectionUtil.isBlank(report)) {
			log.addEntry(Messages.format(unmatchedKey), report.toString());
			log.addEntry(Messages.format(failureKey), Messages.format(failureDetailKey));
		}

		return true;
	}

	public boolean validateHeaders(List<String> headerIds, String[] shortIds, String[] longIds, GroupedLog log) {
		// The header count picks the layout. 8 headers are compared with shortIds directly, 21
		// headers pass through the buffer first, and any other count logs the failure and returns
		// false.
		if (headerIds.size() == shortHeaders.length) {
			return checkColumns(headerIds, shortIds, log);
		}
		if (headerIds.size() == longHeaders.length) {
			// expand header row given long columns
			String buffer[] = new String[longIds.length];
			// Position i keeps the header found at i only when longIds[i] occurs somewhere in the
			// header row; otherwise buffer[i] stays null.
			for (int i = 0; i < buffer.length; i++) {
				if (headerIds.contains(longIds[i]))
					buffer[i] = headerIds.get(i);
			}
			return checkColumns(Arrays.asList(buffer), longIds, log);
		}
		
		log.addEntry(Messages.format(failureKey), Messages.format(failureDetailKey));
		return false;
	}

	/**
	 * Compares each header with the expected column id and logs the mismatches.
	 */
	private boolean checkColumns(List<String> headerIds, String[] columnIds, GroupedLog log) {
		boolean valid = true;
		// Every column is checked instead of stopping at the first mismatch, so the log lists each
		// wrong column id before the single failure entry.
		for (int i = 0; i < columnIds.length; i++) {
			if (!CollectionUtil.matches(headerIds.get(i), columnIds[i], true)) {
				log.addEntry(Messages.format(columnKey), columnIds[i]);
				valid = false;
			}
		}
		
		if (!valid)
			log.addEntry(Messages.format(failureKey), Messages.format(failureDetailKey));
		
		return valid;
	}
	
	private boolean isEmptyFile(DataFile file) {
		boolean isEmpty = CollectionUtil.isEmpty(file.getCells());
		if (isEmpty)
			log.addEntry(Messages.format(errorKey), Messages.format(emptyKey));
		return isEmpty;
	}

	@Override
	protected boolean isValid() {
		// The log is cleared first so the published dump holds only this run's entries.
		// publishResult runs whether the import succeeded or not.
		log.clear();
		boolean valid = importFile();
		publishResult();
		return valid;
	}
	
	private void publishResult() {
		Messages title = new Messages(lookupStrings[13]);
		Messages status = new Messages(lookupStrings[47]);
		AppContext.getInstance().publish(title, status, log.dump());
	}

	@Override
	protected void reload() {
		Path path = getPath();
		List<Messages> warnings = new ArrayList<>();
		// With OK enabled, a single message is shown. Otherwise at most one path-specific message,
		// chosen by isFilePresent and then fileAccess.exists, comes before the closing message.
		if (isOkEnabled()) {
			warnings.add(new Messages(lookupStrings[41]));
		} else {
			if (!isFilePresent())
				warnings.add(new Messages(lookupStrings[18], path));
			else if (!ReportExporter2.fileAccess.exists(path))
				warnings.add(new Messages(lookupStrings[4], path));
			warnings.add(new Messages(lookupStrings[17]));
		}
		// The messages are joined with newlines and passed through setName, which fires a change
		// event only when the text differs from the current name.
		setName(warnings
				.stream()
				.map(Messages::toString)
				.collect(Collectors.joining("\n")));
	}

	@Override
	public Stream<PropertyKey3> keys() {
		// Exposes the two accessors built in the constructor, in path-then-name order.
		return Stream.of(steps);
	}

	public String getDescription() {
		return lookupStrings[20];
	}

	@Override
	protected String getTitleKey() {
		return lookupStrings[46];
	}

	@Override
	protected String getFormatName() {
		return lookupStrings[40];
	}
}
