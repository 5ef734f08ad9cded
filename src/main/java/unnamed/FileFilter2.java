package unnamed;

import java.util.Arrays;

import annotations2.Nullable;
import app.image.Frame2;
import app.image.Encoder;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

public class FileFilter2 {

	public static final FileFilter fileFilter = new ExtensionFileFilter();
	private static final String[] strings;
	
	static {
		// Decodes the string table
		final String[] decoded = new String[22];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0002';
		int pos = -1;
		int key = 104;
		boolean lastPart = false;
		if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 99; break;
					case 1: mask = 6; break;
					case 2: mask = 63; break;
					case 3: mask = 84; break;
					case 4: mask = 62; break;
					case 5: mask = 40; break;
					default: mask = 42; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart) break;
			encoded = "";
			encodedLength = "".length();
			partLength = '\t';
			pos = -1;
			key = 20;
			lastPart = true;
		}
		strings = decoded;
	}
	
	/**
	 * Replaces the value of the given key in a settings file while preserving everything else.
	 * The original file is kept as a backup.
	 *
	 * @param file Settings file to rewrite
	 * @param key Key to find in the file
	 * @param newValue New value to write
	 * @param insertAtAnchor Whether to insert the key before the anchor line if it has not been found yet
	 * @return {@code true} if the file was rewritten, {@code false} if an error occurred
	 */
	public static boolean replaceSettingInFile(File file, String key, String newValue, boolean insertAtAnchor) {
		
		String defaultExt = "";
		String ext = FilenameUtils.getExtension(file.getName());
		String fileName = FilenameUtils.removeExtension(file.getAbsolutePath());

		FileReader fileReader;
		BufferedReader bufferedReader;
		PrintWriter printWriter = null;
		String anchorLine = strings[8];
		String currentLine;
		boolean foundKey;
		File origFile;
		File orgFileSave;
		
		try {
			foundKey = false;
			
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			
			try {
				printWriter = new PrintWriter(new FileWriter(fileName + strings[1]));
			} catch (IOException e) {
				Log.LOG.debug(Log.formatException(e));
			}

			if (printWriter != null) {
				currentLine = bufferedReader.readLine();
				while (true) {
					if (currentLine == null) {
						if (!foundKey) {
							printWriter.println(key + strings[19] + newValue);
						}
						while (currentLine != null) {
							printWriter.println(currentLine);
							currentLine = bufferedReader.readLine();
						}
						break;
					}
					if (foundKey) {
						printWriter.println(currentLine);
					}
					else if (currentLine.contains(strings[18])) {
						if (currentLine.split(strings[0])[0].toUpperCase().equals(key.toUpperCase())) {
							foundKey = true;
							printWriter.println(key + strings[10] + newValue);
						}
						else printWriter.println(currentLine);
					} else if (insertAtAnchor && currentLine.toUpperCase().equals(anchorLine)) {
						printWriter.println(key + strings[19] + newValue);
						foundKey = true;
						printWriter.println(anchorLine);
					} else printWriter.println(currentLine);
					currentLine = bufferedReader.readLine();
				}
			}
			bufferedReader.close();
			fileReader.close();
			printWriter.close();
			
			origFile = FileUtil.fileAt(fileName + strings[21]);
			if (origFile.exists()) origFile.delete();
			orgFileSave = FileUtil.fileAt(fileName + "" + ext);
			orgFileSave.renameTo(origFile);
			origFile = FileUtil.fileAt(fileName + strings[5]);
			origFile.renameTo(orgFileSave);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			JOptionPane.showMessageDialog(null, e.getMessage(), strings[16], JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Checks whether the attribute has both required display mode flags.
	 *
	 * @param att Attribute to check
	 * @return {@code true} if both flags are set
	 */
	public static boolean hasRequiredFlags(Attribute att) {
		if (att.hasFlag(DisplayMode2.DEPTH_Z) && att.hasFlag(DisplayMode2.DEPTH_Z2)) return true;
		return false;
	}
	
	/**
	 * Converts an image to the intended display mode.
	 *
	 * @param displayMode Display mode.
	 * @param rawImage Raw image to convert.
	 * @param format Target image format.
	 * @return The converted image.
	 */
	public static BufferedImage convertImage(DisplayMode2 displayMode, BufferedImage rawImage, ImageFormat format) {
		ImageLayout imgLayout = displayMode.getLayout();
		BufferedImage convImg;
		switch (displayMode.getFormat()) {
			case DEPTH:
				if (imgLayout == ImageLayout.ORIG || imgLayout.getWidth() == rawImage.getWidth())
					 convImg = rawImage;
				else {
					Frame2 frame = Frame2.fromImage(rawImage, Encoder.DEFAULT_VERSION);
					convImg = (frame == null) ? null : frame.scaleTo(imgLayout.getWidth(), false).toImage();
				}
				break;
			case COLOR:
				// drop alpha if jpg
				if (format == ImageFormat.JPG) {
					rawImage = ImageUtil.stripAlpha(rawImage);
				}
			case GRAY:
				if (imgLayout == ImageLayout.ORIG)
					 convImg = rawImage; // No need to resize in original layout
				else convImg = ImageUtil.resize(rawImage, imgLayout.getResizeWidth(), imgLayout.getResizeHeight());
				if (displayMode.getFormat() == ColorMode2.GRAY) convImg = ImageUtil.toGray(convImg, false);
				break;
			default:
				Log.LOG.error(strings[4] + displayMode);
				return null;
		}
		return convImg;
	}
	
	/**
	 * Formats the time elapsed between two nanosecond timestamps.
	 *
	 * @param start Start timestamp.
	 * @param end End timestamp.
	 * @return Formatted duration.
	 */
	public static String formatElapsed(long start, long end) {
		return ((int)((end - start) * 1e-6)) + strings[7];
	}

	/**
	 * Scans all files in the given directory and its directories that seem to be depth maps for the given scan mode.
	 *
	 * @param rootDirectory Directory to read the values from
	 * @param scanMode Scan mode to use
	 * @return A list of attributes that have been collected
	 */
	public static List<Attribute> scanFiles(File rootDirectory, ScanMode scanMode) {
		return collectFiles(rootDirectory, null, scanMode);
	}
	
	/**
	 * Scans all files in the given directory and its directories that seem to be depth maps using {@link ScanMode#SCAN_ONLY scan-only mode}.
	 *
	 * @param rootDirectory Directory to scan for files in
	 * @return A list of collected attributes
	 */
	public static List<Attribute> scanFilesDefault(File rootDirectory) {
		return scanFiles(rootDirectory, ScanMode.SCAN_ONLY);
	}
	
	public static List<Attribute> appendScannedFiles(File file, List<Attribute> allAttributes) {
		return collectFiles(file, allAttributes, ScanMode.SCAN_ONLY);
	}
	
	/**
	 * Scans all files in the given directory and its directories that seem to be depth maps for the given scan mode.
	 *
	 * @param rootDirectory File directory to search through
	 * @param allAttributes List to collect the files in, or {@code null} to create and collect them in a new list
	 * @param scanMode Scan mode to use
	 * @return A list of attributes that have been collected
	 */
	public static List<Attribute> collectFiles(File rootDirectory, @Nullable List<Attribute> allAttributes, ScanMode scanMode) {
		File[] directoryContents;
		if (allAttributes == null) allAttributes = new ArrayList<>();
		if (rootDirectory != null && rootDirectory.isDirectory()) {
			directoryContents = rootDirectory.listFiles(fileFilter);
		} else {
			Log.LOG.error(strings[14]);
			directoryContents = null;
		}
		if (directoryContents == null) {
			Log.LOG.error(strings[15]);
		} else {
			for (File file : directoryContents) {
				if (file.isDirectory()) {
					collectFiles(file, allAttributes, scanMode);
				} else {
					Attribute attribute = new Attribute(file.toPath(), null, true);
					if (matchesScanMode(attribute, scanMode)) allAttributes.add(attribute);
				}
			}
		}
		return allAttributes;
	}
	
	/**
	 * Checks whether an attribute is in the given scan mode.
	 * <p>In {@link ScanMode#BOTH both} modes, or if no mode is given, every usable attribute is accepted.
	 * <p>In {@link ScanMode#SCAN_ONLY scan-only} mode, the attribute must be valid and non-UHD.
	 * <p>In {@link ScanMode#UHD_ONLY UHD-only} mode, the attribute must be valid and UHD.
	 *
	 * <table border="1">
	 *     <caption>Mode Acceptances</caption>
	 *     <tr><th>&nbsp;</th>        <th>UHD</th>        <th>non-UHD</th>        <th>non-valid</th>                            </tr>
	 *     <tr><th>scan only</th>    <td style="color: red">x</td>      <td style="color: green">√</td>    <td style="color: red">x</td>            </tr>
	 *     <tr><th>UHD only</th>      <td style="color: green">√</td>    <td style="color: red">x</td>      <td style="color: red">x</td>            </tr>
	 *     <tr><th>scan + UHD</th>   <td style="color: green">√</td>    <td style="color: green">√</td>    <td style="color: red">x</td>            </tr>
	 * </table>
	 *
	 * @param attribute Attribute to check
	 * @param scanMode Scan mode
	 * @return Return {@code true} if the attribute is usable according to the scan mode, {@code false otherwise}.
	 */
	public static boolean matchesScanMode(@Nullable Attribute attribute, @Nullable ScanMode scanMode) {
		return attribute != null && attribute.isUsable() && (scanMode == null || scanMode == ScanMode.BOTH || (attribute.isUhd() && scanMode != ScanMode.SCAN_ONLY) || (!attribute.isUhd() && scanMode != ScanMode.UHD_ONLY));
	}
	
	/**
	 * Rewrites the setting line of the given file with the new value.
	 * The original file is kept as a backup.
	 *
	 * @param path Path to the file whose setting is to change
	 * @param newValue Value to write to the file
	 * @return {@code true} if the value was successfully written to the file, {@code false} otherwise
	 */
	public static boolean rewriteFileLines(final Path path, final int newValue) {
		boolean foundKey = false;
		String inputLine = "";
		final String SETTING_KEY = strings[6];
		final String SETTING_LINE = strings[11] + newValue;
		final String fileName = FilenameUtils.removeExtension(path.getFileName().toString());
		final Path dir = path.getParent();
		final File targetFile = dir.resolve(fileName + strings[5]).toFile();
		final File origFile = dir.resolve(fileName + strings[12]).toFile();
		boolean result;
		try (BufferedReader br = new BufferedReader(new FileReader(path.toFile()))) {
			try (PrintWriter out = new PrintWriter(new FileWriter(targetFile))) {
				while ((inputLine = br.readLine()) != null) {
					if (inputLine.startsWith(SETTING_KEY)) {
						if (foundKey) {
							if (Log.LOG != null) Log.LOG.error(strings[17] + path + strings[13]);
						} else foundKey = true;
						out.println(SETTING_LINE);
					} else out.println(inputLine);
				}
				if (!foundKey) {
					if (Log.LOG != null) Log.LOG.error(strings[20] + path + strings[2]);
					result = false;
				} else result = true;
			}
		} catch (Exception e2) {
			if (Log.LOG != null) Log.LOG.error(strings[9] + path + " " + e2.getMessage());
			return false;
		}
		if (!result) return false;
		try {
			// Swap the files (back up the original and use the new file)
			Files.move(path, origFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(targetFile.toPath(), path, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e1) {
			if (Log.LOG != null) Log.LOG.error(strings[3] + path + " " + e1.getMessage());
			return false;
		}
		return true;
	}
}
