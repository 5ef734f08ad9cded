/*
 * Implements ElementType2 as an inert handler: it has no storage kind, is disabled, rejects every
 * input and output change and returns no reader. Its label text comes from the STRINGS table that
 * the static initializer builds. That initializer then builds the one-entry defaults option array
 * from the first string. Exporting writes nothing; it only records an entry in the supplied log
 * and reports failure.
 */
package unnamed;

import java.util.Arrays;

import java.io.File;

import geometry.Matrix4Double;

/**
 * A trivial handler that accepts no input or output, has no reader and
 * exports nothing.
 */
public final class NullHandler implements ElementType2 {

	private static final String[] STRINGS;
	@Override public String getLabel() { return null; }
	@Override public Messages getSource() { return MESSAGES;}

	/**
	 * Holds exactly one FileExtension, built from STRINGS[0] in the static initializer; getOptions
	 * hands out this shared array itself.
	 */
	protected static final FileExtension[] defaults;
	@Override public FileExtension[] getOptions() { return defaults; }

	@Override public String getTitle() { return STRINGS[2]; }
	@Override public Storage getKind() { return Storage.NONE; }
	@Override public boolean isVolatile() { return false; }
	@Override public boolean isReadOnly() { return false; }
	@Override public String toString() { return STRINGS[3]; }
	@Override public boolean acceptsInput(Change info) { return false; }
	@Override public boolean acceptsOutput(Change info) { return false; }
	@Override public Item3 createReader(Document4 document) { return null; }
	@Override
	public boolean exportTo(File target, Document2 document, GroupedLog results, Matrix4Double transform) {
		// The log entry is the only trace of the attempt, and returning false tells the caller
		// nothing was exported.
		results.addEntry(STRINGS[4], STRINGS[1]);
		return false;
	}
	@Override public boolean isEnabled() { return false; }
	static {
		String[] decoded=new String[5];
		int count=0;
		String packed="";
		int packedLength="".length();
		int chunkLength=9;
		int key=7;
		boolean last=false;
		int pos=-1;
		// When packed has content, it is cut into chunks. The length of each later chunk is read
		// from the character that follows the previous chunk. Once the first packed string is used
		// up, one more pass runs with a second string, chunk length and key.
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars=packed.substring(pos,pos+chunkLength).toCharArray();
			int n=0;
			// each character is XOR-ed with the key and a 7-entry table
			do{
				chars[n]=(char)(chars[n]^(key^(n%7==0?110:(n%7==1?51:(n%7==2?114:
						(n%7==3?42:(n%7==4?91:(n%7==5?76:26))))))));
				n++;
			}while(n<chars.length);
			decoded[count++]=new String(chars).intern();
			pos+=chunkLength;
			if(pos<packedLength){chunkLength=packed.charAt(pos);continue;}
			if(last) break;
			// the remaining strings come from a second packed string with its own key
			last=true;
			packed="";
			packedLength="".length();
			chunkLength=19;
			key=108;
			pos=-1;
		}
		// STRINGS must be assigned before defaults is built, because the FileExtension below reads
		// STRINGS[0].
		STRINGS=decoded;
		defaults=new FileExtension[] 
				{ 
				new FileExtension(STRINGS[0]),
				};
	}
}
