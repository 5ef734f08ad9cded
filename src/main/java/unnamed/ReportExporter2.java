package unnamed;

import java.util.Arrays;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.apache.logging.log4j.Logger;
import org.jogamp.vecmath.Tuple3f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Point3;

public class ReportExporter2
{
	private static final String[] stringTable;
	
	static
	{
		// Unpacks the encoded string table: each entry is preceded by its length and XOR-masked
		String[] decoded = new String[134];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char entryLength = '\u0005';
		int position = -1;
		int key = 25;
		boolean lastBlock = false;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			position++;
			char[] chars = packed.substring(position, position + entryLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 116;
						break;
					case 1:
						mask = 90;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 59;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 17;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += entryLength) < packedLength)
			{
				entryLength = packed.charAt(position);
				continue;
			}
			if(lastBlock)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			entryLength = '\b';
			position = -1;
			key = 18;
			lastBlock = true;
		}
		stringTable = decoded;
	}
	
	private static final Locale DEFAULT_LOCALE = Locale.FRENCH;
	private static final int PRECISION = 5;
	public static final Messages lengthDf = new Messages(stringTable[24]);
	public static final Messages surfaceDf = new Messages(stringTable[50]);
	public static final Messages volumeDf = new Messages(stringTable[103]);
	public static final Messages timeDf = new Messages(stringTable[63]);
	public static final Messages massDf = new Messages(stringTable[131]);
	public static final Messages angleDf = new Messages(stringTable[90]);
	public static final Messages percentDf = new Messages(stringTable[111]);
	public static final Messages speedDf = new Messages(stringTable[19]);
	public static final Messages densityDf = new Messages(stringTable[11]);
	public static final Messages forceDf = new Messages(stringTable[109]);
	public static final Messages pressureDf = new Messages(stringTable[81]);
	public static final Messages energyDf = new Messages(stringTable[47]);
	public static final Messages powerDf = new Messages(stringTable[46]);
	public static final Messages flowDf = new Messages(stringTable[85]);
	public static final Messages areaDf = new Messages(stringTable[112]);
	public static final Messages ratioDf = new Messages(stringTable[15]);
	public static final Messages countDf = new Messages(stringTable[17]);
	public static final Messages loadDf = new Messages(stringTable[75]);
	public static final Messages rateDf = new Messages(stringTable[71]);
	public static final String titleKey = stringTable[39];
	public static final String headerKey = stringTable[132];
	public static final String footerKey = stringTable[77];
	public static final String nameKey = stringTable[0];
	public static final String labelKey = stringTable[89];
	public static final String EMPTY_TEXT = "";
	public static final String BLANK_TEXT = "";
	public static final String NO_TEXT = "";
	public static final String NEWLINE = "\n";
	public static final String sectionKey = stringTable[100];
	public static final String LINE_SEPARATOR = System.lineSeparator();
	public static final String TAB = "\t";
	public static final String detailKey = stringTable[99];
	public static final FileExtension groupTextExtension = new FileExtension(stringTable[118]);
	public static final FileExtension textFileExtension = new FileExtension(stringTable[58]);
	public static final FileExtension groupHeaderExtension = new FileExtension(stringTable[67]);
	public static final FileExtension extension92 = new FileExtension(stringTable[92]);
	public static final FileExtension extension18 = new FileExtension(stringTable[18]);
	public static final FileExtension extension124 = new FileExtension(stringTable[124]);
	public static final FileExtension extension106 = new FileExtension(stringTable[106]);
	public static final FileExtension extension1 = new FileExtension(stringTable[1]);
	public static final FileExtension extension69 = new FileExtension(stringTable[69]);
	public static final FileExtension extension26 = new FileExtension(stringTable[26]);
	public static final FileExtension extension78 = new FileExtension(stringTable[78]);
	public static final FileExtension extension32 = new FileExtension(stringTable[32]);
	public static final FileExtension extension115 = new FileExtension(stringTable[115]);
	public static final FileExtension extension97 = new FileExtension(stringTable[97]);
	public static final FileExtension extension10 = new FileExtension(stringTable[10]);
	public static final FileExtension extension130 = new FileExtension(stringTable[130]);
	public static final FileExtension extension125 = new FileExtension(stringTable[125]);
	public static final FileExtension extension37 = new FileExtension(stringTable[37]);
	public static final FileExtension extension117 = new FileExtension(stringTable[117]);
	public static final FileExtension extension23 = new FileExtension(stringTable[23]);
	public static final FileExtension extension95 = new FileExtension(stringTable[95]);
	public static final FileExtension extension51 = new FileExtension(stringTable[51]);
	public static final FileExtension extension45 = new FileExtension(stringTable[45]);
	public static final FileExtension extension4 = new FileExtension(stringTable[4]);
	public static final FileExtension extension20 = new FileExtension(stringTable[20]);
	public static final FileExtension extension62 = new FileExtension(stringTable[62]);
	public static final FileExtension extension108 = new FileExtension(stringTable[108]);
	public static final FileExtension extension79 = new FileExtension(stringTable[79]);
	public static final FileExtension extension41 = new FileExtension(stringTable[41]);
	public static final FileExtension extension102 = new FileExtension(stringTable[102]);
	public static final FileExtension extension64 = new FileExtension(stringTable[64]);
	public static final FileExtension extension59 = new FileExtension(stringTable[59]);
	public static final FileExtension extension9 = new FileExtension(stringTable[9]);
	public static final FileExtension extension25 = new FileExtension(stringTable[25]);
	public static final FileExtension extension72 = new FileExtension(stringTable[72]);
	public static final FileExtension extension35 = new FileExtension(stringTable[35]);
	public static final FileExtension extension120 = new FileExtension(stringTable[120]);
	public static final FileExtension extension74 = new FileExtension(stringTable[74]);
	public static final FileExtension extension76 = new FileExtension(stringTable[76]);
	// The kinds of file read through the CAD plug-in. Which entry of the hidden string table each
	// of them was is not known any more (every entry is empty here), so they are paired with the
	// kinds above in their order.
	public static final FileExtension extensionA1 = extension64;
	public static final FileExtension extensionA2 = extension59;
	public static final FileExtension extensionB = extension9;
	public static final FileExtension extensionC = extension25;
	public static final FileExtension extensionD = extension72;
	public static final FileExtension extensionE = extension35;
	public static final FileExtension extensionF1 = extension120;
	public static final FileExtension extensionF2 = extension74;
	public static final FileExtension extensionG1 = extension76;
	public static final FileExtension extensionG2 = extension102;
	public static final FileExtension extensionH = extension41;
	public static final FileExtension extensionI = extension79;
	// The kinds of file the program checks files against, paired with the kinds above in their
	// order for the same reason.
	public static final FileExtension validator = extension92;
	public static final FileExtension fileAccess = extension18;
	public static final FileExtension registry = extension124;
	public static final FileExtension FILE_CHECK = extension106;
	public static final FileExtension archiveChange = extension1;
	public static final FileExtension defaultExtension = extension69;
	public static final FileExtension attrX = extension26;
	public static final FileExtension attrI = extension78;
	public static final FileExtension attrAt = extension32;
	public static final FileExtension primaryExtension = new FileExtension(stringTable[27]);
	public static final FileExtension fallbackExtension = new FileExtension(stringTable[28]);
	public static final FileExtension activeAttr = Compositor.isEnabled() ? primaryExtension : fallbackExtension;
	public static final ElementType2[] defaultTypes = { ElementType2.DEFAULT };
	
	private ReportExporter2() { }
	
	public static boolean saveXmlDocument(File file, Document2 document2, MapScale scale)
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			
			Element element = document.createElement(stringTable[12]);
			document.appendChild(element);
			
			if(document2 instanceof Item3)
			{
				Item3 item3 = (Item3)document2;
				item3.forEachGroup((Consumer<Item3>) child ->
				{
					Element item = document.createElement(child.getName());
					element.appendChild(item);
				});
			}
			
			for(Item2 group : Item3.itemsOf(document2))
			{
				Element item = document.createElement(group.getTypeKey());
				element.appendChild(item);
			}
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(stringTable[126], stringTable[87]);
			transformer.setOutputProperty(stringTable[61], EMPTY_TEXT);
			return true;
		}
		catch(ParserConfigurationException | TransformerException ex)
		{
			Log.LOG.debug(Log.stackTrace(ex));
		}
		return false;
		
	}
	private static Charset charset()
	{
		return Charset.forName(stringTable[54]);
	}
	public static BufferedWriter openWriter(Path path) throws IOException
	{
		File aiRegular = resolveFile(path);
		Charset stDefaultCharset = charset();
		return new BufferedWriter(new FileWriter(aiRegular, stDefaultCharset));
	}
	private static File resolveFile(Path path)
	{
		return new File(textFileExtension.applyExtension(path.toString(), true));
	}
	public static BufferedReader openReader(Path path) throws IOException
	{
		File aiRegular = resolveFile(path);
		Charset stDefaultCharset = charset();
		return new BufferedReader(new FileReader(aiRegular, stDefaultCharset));
	}
	public static List<String> readLines(Path path) throws IOException
	{
		Charset stDefaultCharset = charset();
		return Files.readAllLines(path, stDefaultCharset);
	}
	public static boolean writeGroupFiles(Path path, Map<String, List<Item2>> map)
	{
		for(Map.Entry<String, List<Item2>> entry : map.entrySet())
		{
			String groupKey = entry.getKey();
			List<Item2> properties = entry.getValue();
			Log.LOG.info(stringTable[60], groupKey);
			boolean serialized = GroupWriter.write(path, groupKey, properties, ChangeMode.FULL);
			if(!serialized)
			{
				Log.LOG.error(stringTable[133], groupKey);
				return false;
			}
		}
		return true;
	}
	public static <K> void putFormatted(K key, Object value, Map<K, String> map)
	{
		final Locale locale = DEFAULT_LOCALE;
		int precision = PRECISION;
		String formatted = formatValue(value, locale, precision);
		map.put(key, formatted);
	}
	public static String formatValue(Object value, Locale locale, int maxPrecision)
	{
		if(value == null)
		{
			return null;
		}
		String str;
		if(value instanceof Measure)
		{
			Measure<?> qValue = (Measure<?>) value;
			str = formatQuantity(qValue, locale, maxPrecision);
		}
		else if(value instanceof Color)
		{
			Color color = (Color) value;
			str = ColorFormat.format(color);
		}
		else if(value instanceof Number)
		{
			Number number = (Number) value;
			if(ColorFormat.isIntegral(number))
			{
				str = number.toString();
			}
			else
			{
				str = ListItem.format(number, maxPrecision, 1, locale);
			}
		}
		else if(value instanceof TypedValue)
		{
			TypedValue typedValue = (TypedValue) value;
			str = typedValue.toString();
		}
		else if(value instanceof String)
		{
			return (String) value;
		}
		else if(value instanceof Boolean || value instanceof Path || value.getClass().isEnum())
		{
			return value.toString();
		}
		else
		{
			Log.LOG.error(stringTable[116], value);
			str = value.toString();
		}
		return CollectionUtil.normalize(str);
	}
	private static String formatQuantity(Measure<?> value, Locale locale, int maxPrecision)
	{
		Category2 category = value.getCategory();
		return switch(category)
		{
			case LENGTH -> value.to(Unit.METRE).format(maxPrecision, locale);
			case SURFACE -> value.to(SquareMetreUnit.METRE2).format(maxPrecision, locale);
			case VOLUME -> value.to(CubicMetreUnit.METRE3).format(maxPrecision, locale);
			case ANGLE -> value.to(RadialPivot.RADIAN).format(maxPrecision, locale);
			case TIME -> value.to(TimeUnit2.SECONDS).format(maxPrecision, locale);
			default -> value.format(maxPrecision, locale);
		};
	}
	public static Map<String, List<Item2>> groupSourceByName(Document2 source)
	{
		List<Item2> children = Item3.itemsOf(source);
		return groupByName(children);
	}
	public static Map<String, List<Item2>> groupByName(List<Item2> children)
	{
		Map<String, List<Item2>> map = new HashMap<>();
		if(children != null)
		{
			for(Item2 child : children)
			{
				String entityId = child.getTypeKey();
				List<Item2> counterMap = map.get(entityId);
				if(counterMap == null)
				{
					counterMap = new ArrayList<>();
					map.put(entityId, counterMap);
				}
				counterMap.add(child);
			}
		}
		return map;
	}
	public static boolean writeDetailedReport(File file, Document2 document2, ArrayList<Color> colors, MapScale scale)
	{
		List<String> lineList = new ArrayList<>();
		AppContext app = AppContext.getInstance();
		String appName = app.getAppName();
		String appVersion = app.getAppVersion();
		lineList.add(stringTable[2] + appName + stringTable[33] + appVersion + "");
		lineList.add("");
		SimpleDateFormat sdf = new SimpleDateFormat(stringTable[93]);
		String dateStr = sdf.format(new Date());
		lineList.add(dateStr);
		lineList.add(stringTable[123]);
		lineList.add(stringTable[121]);
		lineList.add(stringTable[129]);
		lineList.add(stringTable[113]);
		lineList.add(stringTable[16]);
		lineList.add("" + document2.getName());
		document2.appendLines(lineList, 0, document2, colors, scale);
		lineList.add(stringTable[29]);
		lineList.add(stringTable[36]);
		lineList.add("");
		String outputContent = String.join("\n", lineList);
		try(BufferedWriter bw = new BufferedWriter(new FileWriter(file)))
		{
			bw.write(outputContent);
			return true;
		}
		catch(IOException ex)
		{
			Logger semanticLogger = Log.LOG;
			String trace = Log.stackTrace(ex);
			semanticLogger.error(stringTable[40] + trace);
		}
		return false;
	}
	public static boolean isAllowedType(Options4 type)
	{
		return !FileValidator.MSZ.equals(type) && !FileValidator.VSZ.equals(type) ? false : true;
	}
	/** Whether files of the kind can be imported: a format of the program or a registered handler reads them. */
	public static boolean isAllowedFile(FileExtension kind)
	{
		return Storage.GROUP.resolve(kind) != null;
	}
	public static boolean isAllowedGz(Change change)
	{
		return !FileValidator.MSZ.matches(change) && !FileValidator.MSZ2.matches(change)
				&& !FileValidator.VSZ.matches(change) ? false : true;
	}
	public static boolean writeSummaryReport(File file, Document2 document2, MapScale scale)
	{
		int initialCapacity = 64;
		ArrayList<Color> colors = new ArrayList<>(initialCapacity);
		colors.add(null);
		return writeDetailedReport(file, document2, colors, scale);
	}
	public static void writeReport(File file, Document2 document2, MapScale mapScale, boolean isExplicitSave)
	{
		writeFullReport(file, document2, mapScale, isExplicitSave);
	}
	public static boolean writeFullReport(File file, Document2 document2, MapScale mapScale, boolean isExplicitSave)
	{
		boolean reportWritten = false, metadataWritten = true;
		SimpleDateFormat sdf = new SimpleDateFormat(stringTable[13]);
		List<String> lineList = new ArrayList<>();
		String productInfo = AppConfig.defaultProductInfo();
		AppConfig appConfig = AppConfig.current();
		if(appConfig != null)
		{
			productInfo = appConfig.getProductName() + "" + appConfig.getProductVersion();
		}
		lineList.add(stringTable[43]);
		String appName = AppContext.getInstance().getAppName();
		lineList.add(stringTable[30] + appName);
		lineList.add(stringTable[83]);
		lineList.add(stringTable[42]);
		String dateStr = sdf.format(new Date());
		lineList.add(stringTable[105] + dateStr);
		lineList.add(stringTable[8] + productInfo);
		lineList.add(stringTable[66]);
		lineList.add(stringTable[14]);
		document2.appendReportLines(lineList, 0, document2, mapScale, stringTable[82], isExplicitSave);
		String outputContent = String.join("\n", lineList);
		try(BufferedWriter bw = new BufferedWriter(new FileWriter(file)))
		{
			bw.write(outputContent);
			reportWritten = true;
		}
		catch(IOException ex)
		{
			Logger semanticLogger = Log.LOG;
			String trace = Log.stackTrace(ex);
			semanticLogger.error(stringTable[110] + trace);
		}
		List<Feature2> featureList = new ArrayList<>();
		Item3 activeContainer = null;
		if(document2 instanceof Feature2)
		{
			activeContainer = ((Feature2) document2).getParentGroup();
			featureList.add((Feature2) document2);
		}
		else if(document2 instanceof Item3)
		{
			Item3 group = (Item3) document2;
			group.forEachItem(child ->
			{
				if(child instanceof Feature2)
				{
					featureList.add((Feature2) child);
				}
			});
			activeContainer = group;
		}
		if(!CollectionUtil.isEmpty((Collection<?>) featureList) && activeContainer != null)
		{
			String unitSymbol = "";
			String indentStr = "\t";
			boolean featureDataWritten = false;
			List<String> coordOutput = new ArrayList<>();
			coordOutput.add(stringTable[86]);
			String coordAppName = AppContext.getInstance().getAppName();
			coordOutput.add(stringTable[49] + coordAppName);
			coordOutput.add(stringTable[114]);
			coordOutput.add(stringTable[3]);
			String coordDateStr = sdf.format(new Date());
			coordOutput.add(stringTable[5] + coordDateStr);
			coordOutput.add(stringTable[56] + productInfo);
			coordOutput.add(stringTable[21]);
			for(Feature2 curveView : featureList)
			{
				if(!curveView.isExportable())
				{
					continue;
				}
				List<?> points = curveView.getPoints(false);
				if(!CollectionUtil.isEmpty((Collection<?>) points) && points.size() >= 2)
				{
					featureDataWritten = true;
					var coordReference = curveView.getParentGroup().getTransform();
					var coordTarget = activeContainer.getTransform();
					String coordTransformed = formatPoint(new Point3(coordReference.m03 - coordTarget.m03, coordReference.m13 - coordTarget.m13, coordReference.m23 - coordTarget.m23), curveView.getPathKey(), mapScale, null);
					String coordNameRaw = curveView.getName();
					String coordNameFormatted = coordNameRaw.replaceAll(" ", "");
					String coordTypePrefix = stringTable[65];
					String coordEntry = coordTypePrefix + coordNameFormatted + indentStr;
					String coordLabelKey = stringTable[22];
					coordEntry = coordEntry + coordLabelKey + unitSymbol + coordTransformed + unitSymbol;
					String label = stripNewlines(curveView.getDescription());
					if(!CollectionUtil.isBlank(label))
					{
						String cleanLabel = label.replace(unitSymbol, "");
						String coordLabelTag = stringTable[55];
						coordEntry = coordEntry + indentStr + coordLabelTag + unitSymbol + cleanLabel + unitSymbol;
					}
					coordOutput.add(coordEntry);
					int coordSize = points.size();
					if(curveView.isClosed())
					{
						coordSize++;
					}
					for(int coordPos = 0; coordPos < coordSize - 1; coordPos++)
					{
						Point3 coordStart = new Point3((Tuple3f) points.get(coordPos));
						Point3 coordEnd = new Point3((Tuple3f) points.get((coordPos + 1) % points.size()));
						String coordVectorStart = formatPoint(coordStart, curveView.getPathKey(), mapScale, null);
						String coordVectorEnd = formatPoint(coordEnd, curveView.getPathKey(), mapScale, null);
						String coordDiameter = formatScaled(2.0f * curveView.getRadius(false), mapScale);
						coordOutput.add(stringTable[127] + indentStr + stringTable[6] + coordVectorStart + indentStr
								+ stringTable[68] + coordVectorEnd + indentStr + stringTable[44] + unitSymbol
								+ coordDiameter + unitSymbol);
					}
				}
			}
			if(featureDataWritten)
			{
				String basePath = FileUtil.removeExtension(file.getAbsolutePath());
				File coordFile = new File(basePath + stringTable[94]);
				String coordOutputContent = String.join("\n", coordOutput);
				try(BufferedWriter coordWriter = new BufferedWriter(new FileWriter(coordFile)))
				{
					coordWriter.write(coordOutputContent);
				}
				catch(IOException ex)
				{
					Logger coordLogger = Log.LOG;
					String coordTrace = Log.stackTrace(ex);
					coordLogger.error(stringTable[80] + coordTrace);
					metadataWritten = false;
				}
			}
		}
		return reportWritten && metadataWritten;
	}
	public static String formatLabel(String label, int id, Document2 document2, boolean isExplicitSave)
	{
		String labelStr = EMPTY_TEXT;
		labelStr = labelStr + CollectionUtil.clean(CollectionUtil.isBlank(label) ? Item2.defaultName(id) : label);
		if(isExplicitSave && document2 instanceof Item3)
		{
			Item3 parentItem = (Item3) document2;
			labelStr = parentItem.getPathPrefix(document2, isExplicitSave) + labelStr;
		}
		return labelStr.replaceAll(" ", EMPTY_TEXT);
	}
	public static String stripNewlines(String input)
	{
		return input != null ? CollectionUtil.clean(input.replace(NEWLINE, EMPTY_TEXT)) : EMPTY_TEXT;
	}
	public static String formatPoint(Point3 rawPoint, PathKey pathKey, MapScale scale, String label)
	{
		MutablePoint3d transformedPoint = CoordinateSystemUtil.transformVectorByMatrix(new Point3(rawPoint), scale);
		float x = (float) transformedPoint.x * 1000.0f;
		float y = (float) transformedPoint.y * 1000.0f;
		float z = (float) transformedPoint.z * 1000.0f;
		String xStr = String.format(Locale.US, stringTable[70], Float.valueOf(x));
		String yStr = String.format(Locale.US, stringTable[70], Float.valueOf(y));
		String zStr = String.format(Locale.US, stringTable[70], Float.valueOf(z));
		String str6 = CollectionUtil.isBlank(label)
				? EMPTY_TEXT
				: stringTable[52] + label;
		return stringTable[53] + xStr + stringTable[101] + yStr + stringTable[48] + zStr + stringTable[34] + str6;
	}
	public static String formatSegment(Matrix4 segment, MapScale scale, PathKey pathKey)
	{
		MapScale localScale = scale;
		MapScale scaledScale = TransformUtil.multiply(new Object[] { localScale, segment });
		MapScale segmentScale = TransformUtil.compose(new MapScale[] { pathKey.getTransform(false), scaledScale });
		return CoordinateSystemUtil.formatRotationFull(new Matrix4(segmentScale), true, false);
	}
	public static String formatMetres(double value)
	{
		double metres = Geometry2.toMetres(value);
		return String.format(Locale.US, stringTable[91], Double.valueOf(metres)) + stringTable[119];
	}
	public static String formatScaled(double metres, Matrix4Double scale)
	{
		double millimetres = (scale != null ? scale.getScale() : 1.0) * metres * 1000.0;
		return String.format(Locale.US, stringTable[70], Double.valueOf(millimetres)) + stringTable[107];
	}
	public static String unitSymbolFor(String typeLabel)
	{
		String upperLabel = typeLabel.toUpperCase();
		if(upperLabel.equals(stringTable[104]))
		{
			return stringTable[38];
		}
		if(upperLabel.equals(stringTable[88]))
		{
			return stringTable[73];
		}
		if(upperLabel.equals(stringTable[73]))
		{
			return stringTable[128];
		}
		return stringTable[38];
	}
	public static boolean writeGroupFilesChecked(Path targetDir, Map<String, List<Item2>> filesMap)
	{
		for(Map.Entry<String, List<Item2>> entry : filesMap.entrySet())
		{
			if(!writeGroupText(targetDir, entry.getKey(), entry.getValue()))
			{
				return false;
			}
		}
		return true;
	}
	public static boolean writeGroupFilesStrict(Path targetDir, Map<String, List<Item2>> filesMap)
	{
		for(Map.Entry<String, List<Item2>> entry : filesMap.entrySet())
		{
			if(!writeGroupWithHeader(targetDir, entry.getKey(), entry.getValue()))
			{
				return false;
			}
		}
		return true;
	}
	public static boolean runDiff(File oldFile, Path newPath)
	{
		File file = oldFile;
		final String EXT_OLD = stringTable[84];
		Path oldPath = file.toPath().resolve(EXT_OLD);
		if(CollectionUtil.isEmptyPath(newPath) || !newPath.toFile().exists())
		{
			Logger logger = Log.LOG;
			String str2 = String.valueOf(newPath);
			logger.error(stringTable[31] + str2);
			return false;
		}
		if(!FileUtil.prepare(oldPath, true))
			return false;
		int exitCode = CommandRunner.run(newPath.toString(), file.toString(), oldPath.toString());
		return exitCode == 0;
	}
	public static boolean writeGroupText(Path targetDir, String extension, List<Item2> items)
	{
		String lineSep = stringTable[7];
		String delimiter = stringTable[96];
		if(items.isEmpty())
		{
			return true;
		}
		Item2 firstChild = items.get(0);
		if(!firstChild.hasTextExport())
		{
			return true;
		}
		String typeName = extension;
		String fileName = groupTextExtension.applyExtension(typeName, true);
		File outputFile = targetDir.resolve(fileName).toFile();
		try(BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile)))
		{
			String header = HeaderFormat.INSTANCE.prefix();
			String timestamp = DateTimeUtils.formatNow();
			String headerLine = header + lineSep + timestamp + NEWLINE;
			writer.write(headerLine);
			var columns = firstChild.getColumnNames();
			String columnsLine = HeaderFormat.INSTANCE.prefix() + CollectionUtil.join(TAB, columns) + delimiter;
			writer.write(columnsLine);
			for(Item2 item : items)
			{
				item.writeText(writer);
			}
			return true;
		}
		catch(IOException ex)
		{
			Logger logger = Log.LOG;
			String trace = Log.stackTrace(ex);
			logger.error(stringTable[57] + trace);
		}
		return false;
	}
	public static boolean writeGroupWithHeader(Path targetDir, String extension, List<Item2> items)
	{
		if(items.isEmpty())
		{
			return true;
		}
		Item2 firstItem = items.get(0);
		if(!firstItem.hasHeaderExport())
		{
			return true;
		}
		File outputFile = targetDir.resolve(groupHeaderExtension.applyExtension(extension, true)).toFile();
		try(BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile)))
		{
			String commentPrefix = CommentFormat.INSTANCE.prefix();
			String timestamp = DateTimeUtils.formatNow();
			String commentText = CommentFormat.INSTANCE.format(stringTable[122], timestamp);
			writer.write(commentPrefix + commentText + NEWLINE);
			writer.write(NEWLINE);
			for(Item2 item : items)
			{
				item.writeWithHeader(writer);
			}
			return true;
		}
		catch(IOException ex)
		{
			Logger logger = Log.LOG;
			String trace = Log.stackTrace(ex);
			logger.error(stringTable[98] + trace);
		}
		return false;
	}
	public static boolean writeSerialized(File file, Document2 document2, MapScale projectionContext)
	{
		try(FlagSource flagSource = new FlagSource(file))
		{
			List<Item2> childList = Item3.itemsOf(document2);
			if(childList != null)
			{
				for(Item2 child : childList)
				{
					child.writeTo(flagSource, projectionContext);
				}
			}
			return true;
		}
		catch(IOException ex)
		{
			Log.LOG.debug(Log.stackTrace(ex));
		}
		return false;
	}
	public static boolean writeFullReportAlt(File file, Document2 document2, MapScale scale, boolean forceApply)
	{
		return writeFullReport(file, document2, scale, forceApply);
	}
	public static boolean writeUnsupported(File file, Document2 document2, MapScale scale)
	{
		return false;
	}
}
