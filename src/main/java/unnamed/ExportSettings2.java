/*
 * Holds export options as public mutable fields. The copy constructor copies every field, but
 * references such as settings, filters and document stay shared with the source.
 */
package unnamed;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class ExportSettings2
{
	public boolean overwrite = false;
	public ItemNode settings;
	public Color color;
	public Filter2 policy;
	
	public Path sourcePath = null;
	public Path targetPath = null;
	public Map<String, List<ZipEntryPair>> filters;
	public boolean showProgress = true;
	public boolean autoOpen = true;
	public File outputFile;
	public Item3 document;
	/**
	 * Integer.MAX_VALUE minus one.
	 */
	public int maxItems = 2147483646;
	public boolean skipHidden = false;
	public boolean flatten = false;
	public boolean verifyChecksums = false;
	
	public ExportSettings2()
	{
		
	}
	
	public ExportSettings2(ExportSettings2 options)
	{
		String[] flags = StringFlags.getFlags();
		overwrite = options.overwrite;
		settings = options.settings;
		color = options.color;
		policy = options.policy;
		sourcePath = options.sourcePath;
		targetPath = options.targetPath;
		filters = options.filters;
		showProgress = options.showProgress;
		autoOpen = options.autoOpen;
		outputFile = options.outputFile;
		document = options.document;
		maxItems = options.maxItems;
		skipHidden = options.skipHidden;
		flatten = options.flatten;
		verifyChecksums = options.verifyChecksums;
		// When no string flags are available, FlagState is reset to a two-slot array of null
		// states.
		if (flags == null)
		{
			FlagState.setStates(new FlagState[2]);
		}
	}
}
