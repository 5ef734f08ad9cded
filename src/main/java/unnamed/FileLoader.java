package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
Class: FileLoader
------------------------------
The FileLoader class provides static methods for loading files from disk.
------------------------------
*/

public class FileLoader {

    /*
	------------------------------
	Method: readFileBytes(path,decode)
	Arguments: path - path of file to read
			   decode - whether the file should be decoded
	Returns: the file's bytes, decoded if requested, or null if the file could not be opened
	------------------------------
	*/

	public static byte[] readFileBytes(String path,boolean decode) {
		File file=new File(path);
		InputStream inStream=null;
		try {
			inStream=new BufferedInputStream(new FileInputStream(file));
		}catch(FileNotFoundException e) {
			Log.LOG.debug(Log.stackTraceOf(e));
		}
		if(inStream==null) {
			return null;
		}
        byte[] rawBytes=null;
		try {
			rawBytes=new byte[inStream.available()];
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
		try {

			inStream.read(rawBytes);
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
        byte[] dataBytes=null;
		if (decode) {
			try {

				dataBytes = Codec.decode(rawBytes);
			} catch (Exception e) {
				Log.LOG.debug(strings[1]+path+strings[4]);
			}
		}
        else{
            dataBytes = rawBytes;
        }
        try{
			inStream.close();
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
        return dataBytes;
	}

    /*
	------------------------------
	Method: readFileRange(path,offset,maxLength,decode)
	Arguments: path - path of file to read
			   offset - byte offset to begin reading at
               maxLength - size of byte range to read
			   decode - whether the file should be decoded
	Returns: the range's bytes, decoded if requested, or null if the file could not be opened
	------------------------------
	*/

	public static byte[] readFileRange(String path,long offset,int maxLength,boolean decode) {
		File file=new File(path);
		InputStream inStream=null;
		try {
			inStream=new BufferedInputStream(new FileInputStream(file));
		}catch(FileNotFoundException e) {
			Log.LOG.debug(Log.stackTraceOf(e));
		}
		if(inStream==null) {
			return null;
		}
        byte[] rawBytes=null;
   		rawBytes=new byte[maxLength];
		try {
            inStream.skip(offset);
			inStream.read(rawBytes);
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
        byte[] dataBytes=null;
		if (decode) {
			try {

				dataBytes = Codec.decode(rawBytes);
			} catch (Exception e) {
				Log.LOG.debug(strings[3]+path+strings[0]);
			}
		}
        else{
            dataBytes = rawBytes;
        }
        try{
			inStream.close();
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
        return dataBytes;
	}

    /*
	------------------------------
	Method: readFile(file,decode)
	Arguments: file - the file to read
			   decode - whether the file should be decoded
	Returns: the file's bytes, decoded if requested, or null if the file could not be opened
	------------------------------
	*/

	public static byte[] readFile(File file,boolean decode) {
		InputStream inStream=null;
		try {
			inStream=new BufferedInputStream(new FileInputStream(file));
		}catch(FileNotFoundException e) {
			Log.LOG.debug(Log.stackTraceOf(e));
		}
		if(inStream==null) {
			return null;
		}
		byte[] rawBytes=null;
		try {
			rawBytes=new byte[inStream.available()];
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
		try {
			inStream.read(rawBytes);
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
        byte[] dataBytes=null;
		if (decode) {
			try {

				dataBytes = Codec.decode(rawBytes);
			} catch (Exception e) {
				Log.LOG.debug(strings[1]+file.getName()+strings[4]);
			}
		}
        else{
            dataBytes = rawBytes;
        }
        try{
			inStream.close();
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
        return dataBytes;
	}

    /*
	------------------------------
	Method: readAll(inStream)
	Arguments: inStream - the IO stream to read streaming bytes from
	Returns: all bytes remaining in the stream
	------------------------------
	*/

    public static byte[] readAll(InputStream inStream) throws IOException {
        int BUFFER_SIZE=1024;

        if(inStream instanceof ByteArrayInputStream) {
            int size=inStream.available();
            byte[] buffer=new byte[size];
            inStream.read(buffer,0,size);
            return buffer;
        }
        ByteArrayOutputStream outStream=new ByteArrayOutputStream();
        byte[] data=new byte[BUFFER_SIZE];
        int count;
        while((count=inStream.read(data,0,BUFFER_SIZE))!=-1) {
            outStream.write(data,0,count);
        }
        return outStream.toByteArray();
    }

    /*
	------------------------------
	Method: readFileAll(path)
	Arguments: path - the path of the file to read
	Returns: all bytes of the file, or null if it could not be opened
	------------------------------
	*/

	public static byte[] readFileAll(String path) throws IOException {
		File file=new File(path);
		InputStream inStream=null;
		try {
			inStream=new BufferedInputStream(new FileInputStream(file));
		}catch(FileNotFoundException e) {
			Log.LOG.debug(Log.stackTraceOf(e));
		}
		if(inStream==null) {
			return null;
		}
		byte[] bytes=readAll(inStream);
		try {
			inStream.close();
		}catch(IOException IOE) {
			Log.LOG.debug(Log.stackTraceOf(IOE));
		}
		return bytes;
	}

    /*
	------------------------------
	Method: readFileDecoded(path,decode)
	Arguments: path - the path of the file to read
               decode - whether the bytes should be decoded
	Returns: the file's bytes, decoded if requested
	------------------------------
	*/

    public static byte[] readFileDecoded(String path,boolean decode) throws IOException {
        byte[] rawBytes=readFileAll(path);

        if(rawBytes==null) {
            return null;
        }

        byte[] data = null;

        if (decode) {
            try {
                data = Codec.decode(rawBytes);
            } catch(Exception err) {Log.LOG.debug(Log.stackTraceOf(err));}
        }else{data=rawBytes;}
        return data;
    }

    /*
	-------------------------------
	Method: buildFileName(key,url,date)
	Arguments: key - optional key whose prefix starts the name
			   url - source the rest of the name is built from
			   date - whether a formatted date is added after the prefix
	Returns: formatted file name
	-------------------------------
	*/

	public static String buildFileName(@TypeUseMarker PathKey key,@TypeUseAnnotation String url,boolean date) {
		String fileName="";

		if(key!=null) {
			fileName=fileName+key.getPrefix();
		}

		if(date) {
			SimpleDateFormat sdf=new SimpleDateFormat(strings[2]);
			Date dt=new Date();
			fileName=fileName+""+sdf.format(dt).replace("","");
		}
		if(!fileName.isEmpty()) {
			fileName=fileName+"";
		}
		fileName=fileName+FileUtil.toPath(url).toString();
		fileName=FileUtil.sanitize(fileName);
		return fileName;
	}

    private static final String[] strings;

    // XOR-decoded at class load from two length-prefixed sources
    static {
        final String[] table=new String[5];
        int tableIndex=decodeSegments(table,0,"",'1',88);
        decodeSegments(table,tableIndex,"",'\u0019',40);
        strings=table;
    }

    private static int decodeSegments(String[] table,int tableIndex,String encoded,int firstLength,int key) {
        if (encoded.isEmpty()) { Arrays.fill(table, tableIndex, table.length, ""); return table.length; }
        int position=0;
        int length=firstLength;
        while(true) {
            char[] chars=encoded.substring(position,position+length).toCharArray();
            for(int i=0;i<chars.length;i++) {
                int mask;
                switch(i%7) {
                    case 0: mask=53; break;
                    case 1: mask=10; break;
                    case 2: mask=127; break;
                    case 3: mask=85; break;
                    case 4: mask=24; break;
                    case 5: mask=67; break;
                    default: mask=12; break;
                }
                chars[i]=(char)(chars[i]^(key^mask));
            }
            table[tableIndex++]=new String(chars).intern();
            position+=length;
            if(position>=encoded.length()) {
                return tableIndex;
            }
            length=encoded.charAt(position);
            position++;
        }
    }
}
