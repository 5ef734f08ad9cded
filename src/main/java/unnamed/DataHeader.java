/*
 * Describes one deprecated data element by its element kind, number format, size and label. write
 * serialises these as a short type code, a short format code, an int size and then the label, and
 * read restores them in the same order. toString fills a template decoded at class load with the
 * label, size, format and type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@Deprecated
public class DataHeader extends DataCodec{
	
	protected ElementKind type;

	public ElementKind getType() {
		return type;
	}
	
	private static final String formatTemplate;

	// the template is stored xor-encoded, with a mask depending on the character position
	static{
		char[] chars="".toCharArray();
		int pos=0;
		// The guard is needed because the do-while body would otherwise index into an empty array.
		if (chars.length > 0) do{
			int mask;
			switch(pos%7){
				case 0:
					mask=94;
					break;
				case 1:
					mask=75;
					break;
				case 2:
					mask=107;
					break;
				case 3:
					mask=17;
					break;
				case 4:
					mask=38;
					break;
				case 5:
					mask=33;
					break;
				default:
					mask=48;
					break;
			}
			// Each character is xored with 99 combined with a mask chosen by its position modulo
			// seven.
			chars[pos]=(char)(chars[pos]^(99^mask));
			pos++;
		}while(pos<chars.length);
		formatTemplate=new String(chars).intern();
	}
	
	@Override
	public String toString(){
		return (String.format(formatTemplate, getLabel(), Integer.valueOf(getSize()), getKind(), getType()));	
	}
	
	public DataHeader(DataInputStream istr) throws IOException {
		super(istr);
	}
	
	public DataHeader(ElementKind intype, int insize, NumberFormat2 infmt, String inLabel) {
		setFields(intype, insize, infmt, inLabel);
	}
	
	public DataHeader(ElementKind intype, int insize, NumberFormat2 infmt) {
		// Builds a header with a null label.
		this(intype, insize, infmt, null);
	}
	
	

	private void setFields(ElementKind intype, int insize, NumberFormat2 infmt,
			String inLabel) {
		this.type=intype;
		this.size=insize;
		this.kind=infmt;
		this.label = inLabel;
	}

	@Override
	public int write(DataOutputStream ostr) throws IOException {
		ostr.writeShort(type.getCode());	
		ostr.writeShort(kind.getCode());
		ostr.writeInt(size);
		// The eight bytes of fixed fields are added to the byte count that writeUtf reports for
		// the label.
		return 2+2+4+writeUtf(ostr, getLabel(),false);
	}
	
	@Override
	protected void read(DataInputStream istr) throws IOException {
		// The fields are read in exactly the order write emits them: type code, format code, size,
		// then label.
		type=ElementKind.fromCode(istr.readShort());
		kind=NumberFormat2.fromCode(istr.readShort());
		size=istr.readInt();
		label=readUtf(istr);
	}

}
