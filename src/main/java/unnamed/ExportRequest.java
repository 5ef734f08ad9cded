/*
 * Holds one export's payload, Document3 mode, append flag, format, encoding and output path as
 * public fields, stored as given and unchecked.
 */
package unnamed;

import annotations2.TypeUseMarker;

import java.nio.file.Path;

public class ExportRequest {
		public Object payload;
		public boolean append;
		public String format;
		public String encoding;
		public Document3 mode;
		public Path output;
		
		/**
		 * In this argument list, mode comes before append, unlike the field order.
		 */
		public ExportRequest(Object payload, Document3 mode, boolean append, String format, String encoding, @TypeUseMarker Path output) {
			this.payload = payload;
			this.append = append;
			this.format = format;
			this.encoding = encoding;
			this.mode = mode;
			this.output = output;
		}
	}
