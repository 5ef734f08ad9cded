/*
 * Holds one record's values, placed in the column order of a Dataset, with lookup by name or index
 * and a text form. values is sized from dataset.names when the row is built, and each slot stays
 * null until package code fills it. getByName turns the name into an index through names.indexOf.
 */
package unnamed;

public class Row {

	final Number[] values;
	final Dataset schema;
	
	public Row(Dataset dataset) {
		schema = dataset;
		values = new Number[dataset.names.size()];
	}

	/**
	 * An unknown name gives index -1, so the array access throws ArrayIndexOutOfBoundsException;
	 * with duplicate names, the first match wins.
	 */
	public Number getByName(String name) { return values[schema.names.indexOf(name)]; }
	public Number getByIndex(int index)  { return values[index]; }
	
	@Override
	public String toString() {
		// encodedLength only sets the starting capacity; the buffer grows as needed.
		StringBuffer sb = new StringBuffer(schema.encodedLength);
		sb.append(STRINGS[1]);
		
		// Writes name, separator and value for each column, with STRINGS[2] between pairs; an
		// unfilled slot is written as "null".
		for(int i=0; i<schema.columnCount(); i++) {
			if(i>0) sb.append(STRINGS[2]);
			sb.append(schema.names.get(i));
			sb.append(STRINGS[0]);
			sb.append(values[i]);
		}
		
		return sb.toString() + STRINGS[3];
	}
	/**
	 * Filled by the same chunked XOR scheme the other classes use.
	 */
	private static final String[] STRINGS;
	static {
		String[] decoded=new String[4];
		int count=0;
		String packed="";
		int packedLength="".length();
		int chunkLength=3;
		int key=71;
		boolean last=false;
		int pos=-1;
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while(true){
			pos++;
			char[] chars=packed.substring(pos,pos+chunkLength).toCharArray();
			int n=0;
			// each character is XOR-ed with the key and a 7-entry table
			do{
				chars[n]=(char)(chars[n]^(key^(n%7==0?53:(n%7==1?101:(n%7==2?36:
						(n%7==3?113:(n%7==4?18:(n%7==5?59:124))))))));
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
			chunkLength=2;
			key=66;
			pos=-1;
		}
		STRINGS = decoded;
	}

}
