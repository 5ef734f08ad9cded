/*
 * Reads and writes a paged survey file, adding bounding box, global point and node count and
 * source type sections on top of the tag handling in PagedFile. writeEntryBody and readTagValue
 * first offer each kind to the superclass and handle a kind themselves only when the superclass
 * does not. write emits a header, the tags for the subclass's data types and then the heavy data
 * entry. readNodes checks the header, then either scans for the subclass's index tags or locates
 * the node index. verifyPage chooses the entry layout and reports progress.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

import geometry.MutablePoint3f;

public abstract class AbstractSurveyWriter<T extends Entity> extends PagedFile<T> {
	// the messages are stored as length-prefixed, xor-encoded segments in two packed strings
	static{
		// Nine slots, looked up by index through the messages array.
		String[] strings=new String[9];
		int sidx=0;
		String packed="";
		int packedLength=packed.length();
		int segmentLength=42;
		int pos=-1;
		int key=103;
		boolean lastPart=false;
		// Each segment starts one character after pos and runs segmentLength characters, and every
		// character is xored with key combined with a mask that cycles through seven values by
		// position; once the first packed string is used up, the second is read the same way with
		// its own key and first length.
		if (packed.isEmpty()) java.util.Arrays.fill(strings, ""); else while(true){
			pos++;
			char[] chars=packed.substring(pos, pos+segmentLength).toCharArray();
			int cpos=0;
			do{
				int mask;
				switch(cpos%7){
					case 0:
						mask=46;
						break;
					case 1:
						mask=84;
						break;
					case 2:
						mask=52;
						break;
					case 3:
						mask=63;
						break;
					case 4:
						mask=119;
						break;
					case 5:
						mask=25;
						break;
					default:
						mask=51;
						break;
				}
				chars[cpos]=(char)(chars[cpos]^(key^mask));
				cpos++;
			}while(cpos<chars.length);
			strings[sidx++]=new String(chars).intern();
			pos+=segmentLength;
			if(pos<packedLength){
				// The character just after a segment holds the length of the next segment.
				segmentLength=packed.charAt(pos);
				continue;
			}
			// lastPart marks that the second packed string has been read, so the loop ends there
			// instead of starting over.
			if(lastPart){
				break;
			}
			packed="";
			packedLength=packed.length();
			segmentLength=15;
			pos=-1;
			key=25;
			lastPart=true;
		}
		messages=strings;
	}
	/**
	 * A zero or negative count is logged, at info or error level, and returns early only when the
	 * base path is non-null; otherwise the count is added as an unsigned SOURCE_ID attribute.
	 */
	public static void writeSourceId(RecordList out, int filecount){
		
		String trace=PersistentMap.getBasePath();
		if(filecount==0){
			Log.LOG.info(messages[6]);
			if(trace!=null){
				return;
			}
		}
		if(filecount<0){
			Log.LOG.error(messages[8]);
			if(trace!=null){
				return;
			}
		}
		// The count is widened to long and then narrowed through CollectionUtil.toInt before it is
		// stored.
		long sval = (long)filecount;
		int rooc=CollectionUtil.toInt(sval);
		out.add(new VertexAttribute(RecordId.SOURCE_ID, rooc, NumberFormat2.UNSIGNED, DefaultValues.DEFAULT, messages[2]));
		
	}
	/** The bounding box, stored under BB_32F_XYZ
	 * 
	 */
	public BoundingBox2 extent=null;

	public PropertyBag directory;

	protected AbstractSurveyWriter(Class<T> type, boolean debug, Config3 config) {
		super(type, debug, config);
		directory=null;
	}

	/** Copies the state of another instance
	 * 
	 * @param otherPage The instance to be copied
	 */
	protected void copyFrom(AbstractSurveyWriter<T> otherPage) {
		// A null source leaves this instance unchanged.
		if(otherPage==null){
			return;
		}
		super.copyFrom(otherPage);
		// Both fields take the other instance's references, so the two writers share the same
		// extent and directory objects.
		this.extent=otherPage.extent;
		this.directory=otherPage.directory;
		if(extent==null){
			Log.LOG.debug(messages[3]);
		}
	}

	/** The status stored under SOURCE_TYPE
	 * 
	 */
	protected IndexType status = IndexType.UNDEFINED;
	
	
	@Override
	public long writeEntryBody(DataOutputStream ostr, Kind kind) throws IOException{
		String trace=PersistentMap.getBasePath();
		// A positive result means the superclass already wrote this kind.
		long wrote= super.writeEntryBody(ostr, kind);
		if(wrote>0){
			return wrote;
		}
		
		wrote=0;
		switch(kind){
			case BB_32F_XYZ:{
				// Twenty-four bytes are six floats of four bytes each: min x, y, z followed by max
				// x, y, z.
				wrote=24;
				Kind.writeLength(ostr, wrote);
				final MutablePoint3f min = new MutablePoint3f(extent.getMin());
				ostr.writeFloat(min.x);
				ostr.writeFloat(min.y);
				ostr.writeFloat(min.z);
				final MutablePoint3f max = new MutablePoint3f(extent.getMax());
				ostr.writeFloat(max.x);
				ostr.writeFloat(max.y);
				ostr.writeFloat(max.z);
				if(trace!=null){
					break;
				}
			}
			case NUM_POINTS_GLOBAL:{
				// Point count is written in 8 bytes; node count below uses 4.
				wrote= writeLong(ostr, getPointCount(),8);
				if(trace!=null){
					break;
				}
			}
			case NUM_NODES_GLOBAL:{
				wrote= writeLong(ostr, getNodeCount(),4);
				if(trace!=null){
					break;
				}
			}
			case SOURCE_TYPE:{
				// The enum name is written as a string; readTagValue maps it back with
				// IndexType.fromName.
				wrote= writeString(ostr, status.name());
				if(trace!=null){
					break;
				}
			}
			// Kinds not handled here yield 0, meaning nothing was written.
			default:{
				wrote=0;
			}
		}
		return wrote;
	}
	
	/**
	 * Reads one tag and its length; an UNDEFINED tag's body is skipped and the method returns true
	 * only if all len bytes were skipped, since skip can return fewer.
	 */
	public boolean tryReadSection(CountingDataInputStream istr) throws IOException{
		final Kind kind = PagedFile.readTag(istr);
		final int len=Kind.readLength(istr);
		if(kind==Kind.UNDEFINED){
			try {
				if(istr.skip(len)==len){
					return true;			
				}
				return false;
			} catch (IOException e) {
				throw wrapException(e);
			}
		}
		return readTagValue(istr, kind);
	}
	
	@Override
	public boolean readTagValue(CountingDataInputStream istr, Kind ktest) throws IOException{
		String trace=PersistentMap.getBasePath();
		try {
			// The superclass gets the first chance to consume the value.
			if(super.readTagValue(istr, ktest)){
				return true;
			}
		} catch (IOException e1) {
			throw wrapException(e1);
		}
	
		try {
			switch(ktest){
				// Consumes the 24 bytes that writeEntryBody writes for BB_32F_XYZ.
				case BB_32F_XYZ:{
					readBounds(istr);
					if(trace!=null){
						break;
					}
				}

				case SOURCE_TYPE:{
					try {
						final IndexType sstat=IndexType.fromName(Kind.readString(istr));
						setStatus(sstat);
						if(trace!=null){
							break;
						}
					} catch (IOException e) {
						throw wrapException(e);
					}
				}
				
				// An unrecognised kind returns false without consuming its value.
				default:{
					return false;
				}
			}
		} catch (IOException e1) {
			throw wrapException(e1);
		}
		
		
		return true;
	}

	protected void setStatus(IndexType sstat) {
		status=sstat;
	}

	
	@Override
	public void readNodes(CountingDataInputStream istr) throws IOException{
		String trace=PersistentMap.getBasePath();
		// The header count must be positive; the error message appends the count.
		final int count = readHeader(istr);
		if(count<=0){
			throw new IOException(messages[5]+count);
		}
		try {
			// When the page is empty, only the subclass's index tags are scanned, and then the
			// input is closed.
			if(isEmpty()){
				Kind[] types=getIndexTypes();
				findTags(istr, types);
				closeInput();
				if(trace!=null){
					return;
				}
			}
		} catch (IOException e) {
			throw wrapException(e);
		}
		
		Kind idx=Kind.ALLNODE_INDEX;
		try {
			// If the root has ALLNODE_INDEX_CHECKSUM as a direct child, hasChecksumIndex is set;
			// the checksum index is kept only when the base path is non-null.
			if(getRoot().contains(Kind.ALLNODE_INDEX_CHECKSUM, SearchMode.CHILD_DIRECT)){
				hasChecksumIndex=true;
				idx=Kind.ALLNODE_INDEX_CHECKSUM;
				if(trace==null){
					idx=Kind.ALLNODE_INDEX;
				}
			}
		} catch (IOException e) {
			throw wrapException(e);
		}
		try {
			// A missing index tag raises an IOException naming the tag that was searched for.
			boolean result= (findTag(istr, idx))==null;
			if(result){
				throw new IOException(messages[1]+String.valueOf(idx));
			}
		} catch (IOException e) {
			throw wrapException(e);
		}
	}

	protected abstract Kind[] getIndexTypes();
	
	
	protected void readBounds(DataInputStream istr) throws IOException{
		extent=new BoundingBox2();
		// Java evaluates arguments from left to right, so the three floats are read in x, y, z
		// order, matching the write order.
		final MutablePoint3f min = new MutablePoint3f(istr.readFloat(), istr.readFloat(), istr.readFloat());
		extent.include(min);
		min.set(istr.readFloat(), istr.readFloat(), istr.readFloat());
		extent.include(min);
	}
	

	@Override
	public File getPageFile(int page) throws IOException {
		return getPath().resolve(getConfigLabel(page)).toFile();
	}
	

	@Override
	protected boolean verifyPage() {
		String trace=PersistentMap.getBasePath();
		// dataOffset is found on first use from the SMALLNODE_DATA entry; a negative offset means
		// that entry is absent and the page is rejected.
		if(dataOffset<0){
			dataOffset=getOffsetOf(Kind.SMALLNODE_DATA);
			if(dataOffset<0){
				Log.LOG.error(messages[0]+this.pageFile);
				return false;
			}
			layout = EntryHeader.FLAT;
			if(trace==null){
				layout = EntryHeader.SIZE_LIMIT;
			}
		}
		else{
			layout = EntryHeader.SIZE_LIMIT;
		}
		
		// With no pages, a small nonzero progress is reported.
		if(pageCount==0){
			setProgress(1E-4F);
			if(trace!=null){
				return true;		
			}
		}
		
		// For example, pageIndex 3 and pageCount 12 give a progress of 0.25.
		float progress=pageIndex/(float)pageCount;
		
		setProgress(progress);
		
		return true;
	}
	
	@Override
	public long write(DataOutputStream dout, Consumer<Float> poll) throws IOException {
		this.bytesRead=0;
		clearRoot();
		setProgressListener(poll);
		Kind[] types=getDataTypes();
		// The header count is one more than the number of data types, which matches the
		// ALLNODE_HEAVY_DATA entry written after the tags.
		this.writeHeader(dout, types.length+1);
		writeTags(dout, types);


		writeEntry(dout, Kind.ALLNODE_HEAVY_DATA);
		Log.LOG.debug(messages[7]+getRoot());
		return bytesRead;
	}
	
	protected abstract Kind[] getDataTypes();
	
	/**
	 * Only logs the destination stream.
	 */
	public static void writeIndexHeader(BoundingBox2 extent2,
			OutputStream dout, int pageNum, EntryHeader config, TaskConfig conf, PropertyBag directory) throws IOException {
		Log.LOG.info(messages[4]+dout);
	}

	/** Returns the given exception unchanged
	 * 
	 */
	private static <E extends Throwable> E wrapException(E e) {
		return e;
	}
	
	private static final String[] messages;
}
