/*
 * Loads, checks and records the product's license, and passes the resulting feature level to
 * FeatureManager. checkLicense is the entry point: it calls initialize to choose the license file
 * names and create the license directory, then loadLicense to read the text and parse it through
 * LicenseManager3, then shows dialogs based on the validation status and may open the survey
 * window. The license, its file paths and several DisplayMode fields are instance state shared by
 * these steps. initialize must run before loadLicense, because loadLicense reads the secondary and
 * active files that initialize sets. writeLicenseFile and autoActivate write a header block plus
 * the license text back to the secondary file.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseManager2 {
	public static final String SHARED_TEXT;
	public static final String SHARED_LABEL;
	public static final String SHARED_TITLE;
	public static final String SHARED_NAME;
	/**
	 * checkLicenseFileExists appends this to the base directory to form the path of the
	 * advanced-edition license file.
	 */
	private static String licenseFileSuffix;
	/**
	 * loadLicense parses this with DateTimeUtils.createFormatC and compares it with the license
	 * generation date.
	 */
	private static String buildDateText;
	private static Icon dialogIcon;
	/**
	 * Owner of the error dialog in writeLicenseFile; set by both initialize and checkLicense.
	 */
	private Component parentComponent = null;
	public boolean allowOnline = true;
	private License license;
	private File licenseFile = null;
	private ProductType product;
	/**
	 * Level last sent to FeatureManager through setLicenseType; checkLicense denies access when it
	 * is null or UNDEFINED.
	 */
	DisplayMode licenseType = DisplayMode.UNDEFINED;
	private boolean directoryReady = false;
	/**
	 * initialize sets both file objects; they stay null until it has run.
	 */
	private File activeLicenseFile = null;
	private File secondaryLicenseFile = null;
	private String licenseFilePath = null;
	private String licensedTo = "";
	private String licenseSourcePath = "";
	/**
	 * Level read from the secondary file's header. initialLicenseType comes from the advanced-file
	 * probe, and activeLicenseType is the level finally applied.
	 */
	private DisplayMode parsedLicenseType = null;
	private DisplayMode initialLicenseType = null;
	private DisplayMode activeLicenseType = null;
	private boolean generationDateKnown = false;
	/**
	 * Set only in loadLicense. When true, the secondary file is rewritten with the level encoded
	 * in the license itself.
	 */
	private boolean licenseNewerThanBuild = false;
	private String licenseContent;

	private boolean validating = false;
	private String activationKey = null;
	private String supportEmail = null;
	private String exportDirectory = null;
	private String backupPath = null;
	private String proxyHost = null;
	/**
	 * Set by the two-argument setLicense. Once it is true, writeLicenseFile returns true without
	 * touching the disk.
	 */
	private boolean licenseApplied;
	private static final String[] stringTable;

	public void setLicense(License license) {
		this.license = license;
	}

	public void setLicenseFile(File licenseFile) {
		this.licenseFile = licenseFile;
	}

	public File getLicenseFile() {
		return licenseFile;
	}

	public ProductType getProduct() {
		return product;
	}

	public boolean isDirectoryReady() {
		return directoryReady;
	}

	public File getActiveLicenseFile() {
		return activeLicenseFile;
	}

	public File getSecondaryLicenseFile() {
		return secondaryLicenseFile;
	}

	public String getLicensedTo() {
		return licensedTo;
	}

	public String getLicenseSourcePath() {
		return licenseSourcePath;
	}

	public DisplayMode getInitialLicenseType() {
		return initialLicenseType;
	}

	public DisplayMode getActiveLicenseType() {
		return activeLicenseType;
	}

	public void setActiveLicenseType(DisplayMode activeLicenseType) {
		this.activeLicenseType = activeLicenseType;
	}

	public boolean isGenerationDateKnown() {
		return generationDateKnown;
	}

	public License getLicense() {
		return license;
	}

	public DisplayMode getLicenseType() {
		return licenseType;
	}

	/**
	 * Each call also forwards the level to FeatureManager.applyLicence, so this call switches
	 * features on or off, not just the field.
	 */
	public void setLicenseType(DisplayMode licenseType) {
		this.licenseType = licenseType;
		FeatureManager.applyLicence(this.licenseType);
	}

	public String getLicenseContent() {
		return licenseContent;
	}

	/**
	 * Even with a license supplied here, initialize must still run before loadLicense, because the
	 * file fields are null until then.
	 */
	public LicenseManager2(ProductType productType, License license, File licenseFile) {
		this.product = productType;
		this.license = license;
		this.licenseFile = licenseFile;
	}

	public LicenseManager2(ProductType productType) {
		this.product = productType;
	}

	/**
	 * Uses a new JFrame as owner for every dialog, then initializes and loads the license. It
	 * returns false at once if a license is present but Environment.matchesDomain rejects the
	 * access key. Otherwise it returns true only when licenseType is known and the resolver's
	 * environment is non-null and activated. Trace: a valid license that needs no activation and
	 * has a nonzero number of activation days left leaves the checks block with no dialog, so the
	 * survey runs only if the caller requested it.
	 */
	public boolean checkLicense(PathResolver paths, boolean surveyRequested) {
		// a null environment value also runs the steps that normally are skipped
		String currentEnv = Environment.getKey();
		JFrame mainFrame = new JFrame();
		parentComponent = mainFrame;
		initialize(mainFrame, paths);
		boolean accessAllowed = true;
		license = loadLicense(mainFrame);
		boolean showSurvey = surveyRequested;

		// Breaking out of this block skips the remaining status dialogs and the offline-mode test
		// below.
		checks: {
			if (license != null) {
				String licenseBody = license.getLicenseString();
				boolean shorten = true;
				if (licenseBody == null) {
					licenseBody = stringTable[38];
					shorten = currentEnv == null;
				}
				if (shorten && licenseBody.indexOf("") > -1) {
					licenseBody = licenseBody.substring(0, licenseBody.indexOf("") + 1);
				}

				Log.LOG.info(stringTable[34] + licenseBody);

				// This domain test runs only when a license was loaded; returning false here also
				// skips the survey and the final access test.
				if (!Environment.matchesDomain(paths.getAccessKey())) {
					return false;
				}
				if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
					// A valid license that needs activation, or has zero activation days left,
					// gets a warning and forces the survey.
					if (!license.isActivationRequired() && license.getLicenseActivationDaysRemaining(null) != 0) {
						break checks;
					}
					showSurvey = true;
					Log.LOG.info(stringTable[53]);
					JOptionPane.showMessageDialog(mainFrame, Messages2.text(stringTable[9]),
							Messages2.text(stringTable[40]), JOptionPane.WARNING_MESSAGE);
					if (currentEnv != null) {
						break checks;
					}
				}
				if (license.getValidationStatus() == null) {
					Log.LOG.info(stringTable[36]);
					JOptionPane.showMessageDialog(mainFrame, Messages2.text(stringTable[1]),
							Messages2.text(stringTable[16]), JOptionPane.ERROR_MESSAGE);
					showSurvey = true;
					if (currentEnv != null) {
						break checks;
					}
				}
				ValidationStatus status = license.getValidationStatus();
				String message;
				String title;
				// Expired and maintenance-expired licenses put the formatted expiry date into the
				// message. Any other status gets a generic message with the status appended. When
				// the environment key is non-null, the break keeps the expiry text.
				report: {
					if (status == ValidationStatus.LICENSE_EXPIRED
							|| status == ValidationStatus.LICENSE_MAINTENANCE_EXPIRED) {
						String expiryDate = new SimpleDateFormat(stringTable[17])
								.format(license.getLicenseText().getLicenseExpireDate());
						message = Messages2.text(stringTable[25]) + " " + expiryDate + stringTable[50];
						title = Messages2.text(stringTable[29]);
						Log.LOG.info(stringTable[33] + expiryDate);
						if (currentEnv != null) {
							break report;
						}
					}
					message = Messages2.text(stringTable[55]) + license.getValidationStatus() + "";
					title = Messages2.text(stringTable[48]);
					Log.LOG.info(message);
				}
				Log.LOG.info(stringTable[52]);
				JOptionPane.showMessageDialog(mainFrame, message + Messages2.text(stringTable[35]),
						title, JOptionPane.WARNING_MESSAGE);
				showSurvey = true;
				if (currentEnv != null) {
					break checks;
				}
			}

			// Offline mode forces the survey even when no license was loaded.
			if (paths.isOfflineMode()) {
				showSurvey = true;
			}
		}

		if (showSurvey) {
			SurveyLauncher.runInWindow(mainFrame, paths);
		}

		// Access also needs an activated runtime environment, whatever the license status.
		boolean runtimeActive = paths.getEnvironment() != null && paths.getEnvironment().isActivated();
		if (getLicenseType() == null || getLicenseType() == DisplayMode.UNDEFINED || !runtimeActive) {
			accessAllowed = false;
			Log.LOG.info(stringTable[62]);
		}

		return accessAllowed;
	}

	/**
	 * Builds the names of the active and secondary license files from a prefix and an optional
	 * suffix, and makes sure the license directory exists. It returns false only when the
	 * directory was missing and mkdirs failed, after showing an error dialog. MYSURVEYADMIN starts
	 * with its own label as prefix. With a null environment key it falls through into default,
	 * which replaces that prefix and probes for the advanced file.
	 */
	public boolean initialize(Component parentComponent, PathResolver paths) {
		String currentEnv = Environment.getKey();
		this.parentComponent = parentComponent;
		initialLicenseType = DisplayMode.UNDEFINED;
		Path baseDir = FileUtils2.ROOT_PATH;
		Path licenseDir;
		String prefix;
		String suffix = "";

		switch (getProduct()) {
			case MYSURVEYADMIN:
				prefix = ProductType.MYSURVEYADMIN.getLabel();
				licenseDir = paths.getLicenseDirectory();
				if (currentEnv != null) {
					break;
				}
			default:
				prefix = paths.getLicensePrefix();
				licenseDir = paths.getLicenseDirectory();
				// Besides choosing the suffix, this probe sets initialLicenseType, which decides
				// which branch loadLicense reads from.
				if (checkLicenseFileExists(paths)) {
					suffix = stringTable[0];
				}
				break;
		}

		File licenseDirFile = licenseDir.toFile();
		// Set to true first, so that only a failed directory creation leaves it false.
		directoryReady = true;

		if (!licenseDirFile.exists() && !licenseDirFile.mkdirs()) {
			JOptionPane.showMessageDialog(parentComponent,
					Messages2.text(stringTable[20]) + licenseDir, Messages2.text(stringTable[21]),
					JOptionPane.ERROR_MESSAGE);
			directoryReady = false;
		}

		// The two files share prefix and suffix and differ only in the trailing name; they are
		// created even if the directory could not be made.
		activeLicenseFile = licenseDir.resolve(prefix + suffix + stringTable[3]).toFile();
		secondaryLicenseFile = licenseDir.resolve(prefix + suffix + stringTable[56]).toFile();
		return isDirectoryReady();
	}

	/**
	 * Stores the probed path in licenseFilePath, which loadLicense reads later. Only a hit changes
	 * initialLicenseType; a miss leaves its previous value.
	 */
	public boolean checkLicenseFileExists(PathResolver paths) {
		licenseFilePath = paths.getBaseDirectory() + licenseFileSuffix;
		if (new File(licenseFilePath).exists()) {
			initialLicenseType = DisplayMode.EDFAVANCEE;
			return true;
		}
		return false;
	}

	/**
	 * Reads license text from the advanced file when initialLicenseType is known, or else from the
	 * secondary file. It then parses the text with LicenseManager3, reconciles the level recorded
	 * in the file with the level in the license, and applies the result. If neither file was read,
	 * or an IOException occurred, it falls back to the active file. It returns null after logging
	 * if that fallback read fails.
	 */
	public License loadLicense(Component component) {
		String currentEnv = Environment.getKey();
		boolean licenseRead = false;
		licenseSourcePath = "";
		String licenseBody = "";
		boolean fromAdvancedFile = false;

		try {
			readLicense: {
				if (DisplayMode.isKnown(initialLicenseType)) {
					fromAdvancedFile = true;
					licenseRead = true;
					licenseSourcePath = licenseFilePath;
					licenseBody = FileUtils.readFileToString(new File(licenseFilePath));
					activeLicenseType = initialLicenseType;
					// The advanced-file branch keeps the advanced text unless a secondary file
					// exists to supply a header type or a body.
					if (!secondaryLicenseFile.exists()) {
						break readLicense;
					}
					String fileContent = FileUtils.readFileToString(secondaryLicenseFile);
					parsedLicenseType = DisplayMode.EDFSTANDARD;
					// Content starting with the marker carries a type header parsed by
					// DisplayMode.fromString. An unrecognised type falls back to EDFSTANDARD.
					if (fileContent.startsWith(stringTable[11])) {
						parsedLicenseType = DisplayMode.fromString(fileContent);
						if (!DisplayMode.isKnown(parsedLicenseType)) {
							parsedLicenseType = DisplayMode.EDFSTANDARD;
							if (currentEnv == null) {
								licenseBody = fileContent;
							}
						}
					} else {
						licenseBody = fileContent;
					}
					activeLicenseType = parsedLicenseType;
					Log.LOG.info(stringTable[30] + activeLicenseType.label() + stringTable[14]
							+ licenseSourcePath);
					if (currentEnv != null) {
						break readLicense;
					}
				}
				parsedLicenseType = DisplayMode.UNDEFINED;
				licenseSourcePath = secondaryLicenseFile.getAbsolutePath();
				// licenseRead is set only past this check, so a missing secondary file sends
				// control to the active-file fallback after the try.
				if (!secondaryLicenseFile.exists()) {
					break readLicense;
				}
				licenseRead = true;
				String fileContent = FileUtils.readFileToString(secondaryLicenseFile);
				if (fileContent.startsWith(stringTable[11])) {
					parsedLicenseType = DisplayMode.fromString(fileContent);
					// The body starts four characters after the last marker, or is empty if the
					// content ends within those four. Example: length 10 with the last marker at 6
					// gives 10 > 10 false, so the body is "".
					int kpos = fileContent.lastIndexOf(stringTable[11]);
					licenseBody = fileContent.length() > kpos + 4
							? fileContent.substring(kpos + 4) : "";
					if (currentEnv == null) {
						licenseBody = fileContent;
					}
				} else {
					licenseBody = fileContent;
				}
				activeLicenseType = parsedLicenseType;
				Log.LOG.info(stringTable[44] + activeLicenseType.label()
						+ stringTable[46] + licenseSourcePath);
			}

			if (licenseRead) {
				if (licenseBody.startsWith("")) {
					String[] lineArr = licenseBody.split(" ");
					// licensedTo is set only when the text splits into at least five
					// space-separated tokens and the second one matches the fixed table entry; it
					// is then built from tokens three and four.
					if (lineArr.length > 4 && lineArr[1].equals(stringTable[12])) {
						licensedTo = lineArr[2] + " " + lineArr[3];
					}
				}

				parse: {
					if (licenseBody.equals("")) {
						license = null;
						if (currentEnv != null) {
							break parse;
						}
					}
					check: {
						license = new LicenseManager3(licenseBody, product).fetchLicenseLogged(false);
						// Licenses read from the advanced file skip level reconciliation and both
						// date dialogs.
						if (fromAdvancedFile) {
							break check;
						}
						// The level encoded in the parsed license is compared with the level taken
						// from the file header; if they match, nothing more happens in this block.
						DisplayMode newLicenseType = LicenseManager3.resolveFeatureLevel(license);

						if (newLicenseType == activeLicenseType) {
							break check;
						}
						if (newLicenseType != null) {
							Log.LOG.error(stringTable[24] + activeLicenseType.label()
									+ stringTable[5] + newLicenseType.label() + "");
						}
						if (newLicenseType == null || currentEnv == null) {
							Log.LOG.error(stringTable[39]);
						}

						if (license == null || license.getLicenseText() == null) {
							Log.LOG.error(stringTable[61] + licenseBody);
							if (currentEnv != null) {
								break check;
							}
						}

						// If buildDateText fails to parse, buildDate stays at the current time.
						// generationDateKnown becomes true whenever the license carries a
						// generation time.
						Long dateTime = license.getLicenseText().getLicenseGenerationDateTime();
						if (dateTime != null) {
							Date genDate = new Date(dateTime);
							Log.LOG.error(stringTable[23] + genDate);
							Date buildDate = new Date();

							try {
								buildDate = DateTimeUtils.createFormatC().parse(buildDateText);
							} catch (ParseException e) {
								Log.LOG.error(stringTable[54] + buildDateText);
							}

							generationDateKnown = true;
							if (genDate.compareTo(buildDate) > 0 && currentEnv != null) {
								licenseNewerThanBuild = true;
							} else {
								licenseNewerThanBuild = false;
							}
						}

						// When the license is newer than the build, the active level switches to
						// the license's level and the secondary file is rewritten with that
						// header. Otherwise only the information dialog is shown.
						if (licenseNewerThanBuild) {
							String warningTitle = Messages2.text(stringTable[13]);
							JOptionPane.showMessageDialog(component,
									MessageFormat.format(
											Messages2.text(stringTable[59]),
											activeLicenseType, newLicenseType),
									warningTitle,
									JOptionPane.WARNING_MESSAGE,
									dialogIcon);
							Log.LOG.error(MessageFormat.format(stringTable[28], activeLicenseType, newLicenseType));
							activeLicenseType = newLicenseType;
							writeLicenseFile(secondaryLicenseFile, activeLicenseType.getValue(),
									license.getLicenseString());
							if (currentEnv == null) {
								String infoTitle = Messages2.text(stringTable[18]);
								JOptionPane.showMessageDialog(component,
										Messages2.text(stringTable[63]),
										infoTitle,
										JOptionPane.INFORMATION_MESSAGE,
										dialogIcon);
							}
						} else {
							String infoTitle = Messages2.text(stringTable[18]);
							JOptionPane.showMessageDialog(component,
									Messages2.text(stringTable[63]),
									infoTitle,
									JOptionPane.INFORMATION_MESSAGE,
									dialogIcon);
						}
					}

					// licenseContent always comes from the active file with its header removed,
					// whichever file supplied the license.
					if (activeLicenseFile.exists()) {
						licenseContent = stripLicenseHeader(
								FileUtils.readFileToString(activeLicenseFile));
					}
				}

				// A null license resets initial and active levels to UNDEFINED and passes that
				// level to FeatureManager.
				if (license == null) {
					setLicense(null);
					if (initialLicenseType != DisplayMode.UNDEFINED) {
						initialLicenseType = DisplayMode.UNDEFINED;
						activeLicenseType = DisplayMode.UNDEFINED;
					}
					setLicenseType(activeLicenseType);
				}
				// Applies the level, enables license features with the allowOnline setting, and
				// stores the license on this instance.
				if (license != null || currentEnv == null) {
					setLicenseType(activeLicenseType);
					LicenseManager3.applyAllFeatures(license, allowOnline);
					setLicense(license);
				}
				return license;
			}
		} catch (IOException e) {
			Log.LOG.warn(e);
		}

		// Fallback path: the level comes from the active file's raw content, and the license from
		// the same content with its header stripped.
		try {
			if (activeLicenseFile.exists()) {
				String rawContent = FileUtils.readFileToString(activeLicenseFile);
				parsedLicenseType = DisplayMode.fromString(rawContent);
				activeLicenseType = parsedLicenseType;
				licenseContent = stripLicenseHeader(rawContent);
				Log.LOG.info(stringTable[37] + activeLicenseType.label() + stringTable[46]
						+ activeLicenseFile);
				license = new LicenseManager3(
						licenseContent, 3, LicenseManager3.verbosity, this.getProduct()).fetchLicense();
				setLicenseType(activeLicenseType);
			}
			return license;
		} catch (IOException e) {
			Log.LOG.error(e);
			return null;
		}
	}

	/**
	 * Sets all three level fields and the feature level at once. It also sets licenseApplied,
	 * which turns every later writeLicenseFile call into a no-op that returns true.
	 */
	public void setLicense(License license, DisplayMode displayMode) {
		this.license = license;
		initialLicenseType = displayMode;
		activeLicenseType = displayMode;
		parsedLicenseType = displayMode;
		setLicenseType(displayMode);
		licenseApplied = true;
	}

	/**
	 * Overwrites the file (append is false) with the formatted header block on one line, followed
	 * by the license text. It returns false only when an IOException occurs, after logging it and
	 * showing an error dialog owned by parentComponent.
	 */
	public boolean writeLicenseFile(File licenseFile, String header, String licenseText) {
		Environment.getKey();
		try {
			if (licenseApplied) {
				return true;
			}
			try (FileWriter fileWriter = new FileWriter(licenseFile, false)) {
				PrintWriter printWriter = new PrintWriter(fileWriter);
				printWriter.println(formatLicenseBlock(header));
				printWriter.print(licenseText);
				printWriter.close();
				Log.LOG.info(stringTable[7] + header + stringTable[43]
						+ licenseFile.getAbsolutePath());
			}
			return true;
		} catch (IOException e) {
			Log.LOG.error(stringTable[58] + header + stringTable[49]
					+ licenseFile.getAbsolutePath());
			Log.LOG.error(e);
			String errorMessage = Messages2.text(stringTable[6])
					+ "\n" + licenseFile.getAbsolutePath();
			JOptionPane.showMessageDialog(parentComponent, errorMessage,
					Messages2.text(stringTable[32]), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Wraps the level header between two fixed table entries; loadLicense and stripLicenseHeader
	 * find the body by looking after the marker within such a block.
	 */
	public static String formatLicenseBlock(String licenseText) {
		return stringTable[15] + licenseText + stringTable[2];
	}

	/**
	 * Counts from the prefix length without checking that the text starts with the prefix. If the
	 * end marker is missing, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String extractLicenseBody(String fullText) {
		int startPos = stringTable[57].length();
		int endPos = fullText.indexOf(stringTable[31], startPos);
		return fullText.substring(startPos, endPos);
	}

	/**
	 * Returns "" for null input. Text that starts with the header marker loses everything up to
	 * four characters past the last marker, giving "" if nothing follows. Any other text is
	 * returned unchanged.
	 */
	public String stripLicenseHeader(String fullText) {
		String currentEnv = Environment.getKey();
		if (fullText == null) {
			return "";
		}
		if (fullText.startsWith(stringTable[45])) {
			int kpos = fullText.lastIndexOf(stringTable[11]);
			if (fullText.length() <= kpos + 4) {
				return "";
			}
			String result = fullText.substring(kpos + 4);
			if (currentEnv != null) {
				return result;
			}
		}
		return fullText;
	}

	public boolean isValidating() {
		return validating;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public String getExportDirectory() {
		return exportDirectory;
	}

	public void setExportDirectory(String val) {
		this.exportDirectory = val;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String val) {
		this.backupPath = val;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String val) {
		this.proxyHost = val;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String val) {
		this.supportEmail = val;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String val) {
		this.activationKey = val;
	}

	/**
	 * Returns "" when there is no license, no license text, no value for the field, or a field not
	 * listed below, so callers never receive null.
	 */
	public String getUserField(UserField field) {
		if (license == null) {
			return "";
		}
		LicenseText licenseText = license.getLicenseText();
		if (licenseText == null) {
			return "";
		}
		switch (field) {
			case USER_NAME:
				return licenseText.getUserFullName() != null
						? licenseText.getUserFullName() : "";
			case USER_MAIL:
				return licenseText.getUserEMail() != null
						? licenseText.getUserEMail() : "";
			case USER_COMPANY:
				return licenseText.getUserCompany() != null
						? licenseText.getUserCompany() : "";
			default:
				return "";
		}
	}

	/**
	 * Resets generationDateKnown and activeLicenseType before parsing, but does not store the
	 * parsed license on this instance. A null argument fails at trim.
	 */
	public License parseLicenseString(String licenseString) {
		generationDateKnown = false;
		activeLicenseType = DisplayMode.UNDEFINED;
		licenseString = licenseString.trim();
		return new LicenseManager3(licenseString, 3, LicenseManager3.verbosity, this.getProduct()).fetchLicense();
	}

	/**
	 * Lets LicenseValidator try automatic activation. The result is kept only if activation
	 * completed or was not required; otherwise nothing changes. It then re-derives the level from
	 * the activated license, applies it, and writes the secondary file. That write is skipped if
	 * licenseApplied is already set.
	 */
	public void autoActivate() {
		License activeLicense = getLicense();
		if (activeLicense == null) {
			return;
		}
		License activatedLicense = LicenseValidator.autoActivate(activeLicense);
		if (activatedLicense.isActivationCompleted() || !activatedLicense.isActivationRequired()) {
			setLicense(activatedLicense);
			DisplayMode newLicenseType = LicenseManager3.resolveFeatureLevel(activatedLicense);

			if (newLicenseType != getActiveLicenseType()) {
				Log.LOG.error(stringTable[41] + getActiveLicenseType().label()
						+ stringTable[42] + newLicenseType.label() + "");
				Log.LOG.error(stringTable[51] + newLicenseType.label());
				setActiveLicenseType(newLicenseType);
			}
			setLicenseType(getActiveLicenseType());
			String licenseString = stringTable[47];
			if (activatedLicense.isActivationCompleted()) {
				// license here is the activated license stored by setLicense above; a fixed table
				// entry is written instead when activation was not completed.
				licenseString = license.getLicenseString();
			}
			writeLicenseFile(getSecondaryLicenseFile(), getActiveLicenseType().getValue(),
					licenseString);
			LicenseManager3.applyAllFeatures(license, allowOnline);
		}
	}

	// Decodes the string table: each chunk is XOR-ed with the block key and a 7-value mask
	static {
		// Holds the 64 entries that stringTable indexes throughout the class.
		String[] decodedStrings = new String[64];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 6;
		int pos = -1;
		int key = 110;
		boolean lastBlock = false;

		if (data.isEmpty()) java.util.Arrays.fill(decodedStrings, ""); else while (true) {
			pos++;
			char[] charBuf = data.substring(pos, pos + chunkLength).toCharArray();
			int charIdx = 0;
			do {
				int mask;
				switch (charIdx % 7) {
					case 0:
						mask = 82;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 122;
						break;
					case 3:
						mask = 83;
						break;
					case 4:
						mask = 73;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 9;
						break;
				}
				charBuf[charIdx] = (char) (charBuf[charIdx] ^ (key ^ mask));
				charIdx++;
			} while (charIdx < charBuf.length);
			decodedStrings[count++] = new String(charBuf).intern();

			// After each chunk, the character at the new position gives the next chunk's length.
			// When the data runs out, one second block is processed with its own key and starting
			// length, and then the loop ends.
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = "".length();
			chunkLength = 25;
			pos = -1;
			key = 52;
		}

		// The public constants, the file suffix, the build date text and the 24-pixel dialog icon
		// are all taken from the decoded table.
		stringTable = decodedStrings;
		SHARED_TEXT = stringTable[60];
		SHARED_NAME = stringTable[4];
		SHARED_TITLE = stringTable[26];
		SHARED_LABEL = stringTable[10];
		licenseFileSuffix = stringTable[19];
		buildDateText = stringTable[8];
		dialogIcon = IconLoader.loadIcon(stringTable[27], stringTable[22], 24);
	}
}
