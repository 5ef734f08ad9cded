/*
 * Abstract contract for encoders that turn frames into results, either alone, against a reference
 * source, or as a batch built from reference, previous and current data, each narrowed by a mode
 * filter; the constants give the default format, level and version.
 */
package app.image;

import java.util.List;

import encoding.Input;
import encoding.Result;
import encoding.Source;
import unnamed.ImageFormat;
import unnamed.ModeFilter;

public abstract class Encoder {

	public static final ImageFormat DEFAULT_FORMAT=ImageFormat.PNG;
	public static final int DEFAULT_LEVEL=2;
	public static final FormatVersion DEFAULT_VERSION=FormatVersion.FORMAT_V1;
	
	public abstract Result encode(final Input frame, ModeFilter filter);
	
	public abstract Result encodeWith(Source reference,final Input target, ModeFilter filter);
	
	public abstract List<Result> encodeAll(Source reference,Source previous,Result current, ModeFilter filter);

}
