/*
 * Checks a license for an installed product, showing a Swing error dialog and stopping at the
 * first check that fails. The validated flag becomes true only when the main constructor reaches
 * its end: either no installation is present or every check passed. That constructor finds a
 * license file in the install directory and loads it into a LicenseManager2 record through
 * loadLicense. It then checks the project identity, validation status, days left before expiry,
 * volume serial and user name, and asks for an activation key when the record requires one.
 * loadLicense fetches a License from the file text, accepts only two activation states, and copies
 * custom features into the record. All dialog texts, titles and the license file extension come
 * from a static string table filled when the class loads.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.ValidationStatus;

import annotations2.TypeUseMarker;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

/*
 * LicenseChecker
 *
 * Just a set of operations for checking to ensure
 * the user has a valid license. (::wink::)
 *
 */
public class LicenseChecker {
    /**
     * The threshold is inclusive, so 10 or fewer remaining days sends the constructor down the
     * warning and expiry path.
     */
    private final long warningDays = 10; // start showing warning if license is within this many days of expiry
    private static final ProductType product;
    public static final boolean DEBUG = false;
    /**
     * Starts false, and every early return in the main constructor leaves it false; the file-only
     * constructor never changes it.
     */
    private boolean validated = false;
    /**
     * Filled by loadLicense in either constructor; stays null when no file was found or loading
     * failed.
     */
    private LicenseManager2 licenseRecord;

    public boolean getValidated() {
        return validated;
    }

    private void setValidated(boolean valid) {
        this.validated = valid;
    }

    public LicenseManager2 getLicenseRecord() {
        return licenseRecord;
    }

    public void setLicenseRecord(LicenseManager2 licenseRecord) {
        this.licenseRecord = licenseRecord;
    }


    /**
     * Evaluate the license, and store the resulting evaluation
     * here for calling parties to know whether to close, etc.
     */
    public LicenseChecker(Window option, final AppConfig runner, final Installation envHelper) {
        // Whether this key is null changes several branches below: the message shown for a license
        // without an email, the text for one remaining day, and whether a license near expiry is
        // still accepted.
        String expiry = Environment.getKey();

        File licenseFile = null;
        // A null owner is replaced by a new JFrame, which is not shown, so every dialog below
        // still has a parent component.
        if (option == null) {
            option = new JFrame();
        }

        // Jumped in. Let's see whether the user has a proper
        // license we could recognize or not.
        setValidated(false);

        // Get the product license location
        if (envHelper.isInstalled()) {
            Path deployDir;

            // Check to see if a license is present in this location
            deployDir = envHelper.getTargetPath();

            // Only the top level of the target directory is searched; if nothing is found, one
            // error dialog naming the directory ends construction.
            licenseFile = findLicenseFile(deployDir.toFile());
            if (licenseFile == null) {
                String __toggle;
                __toggle = LicenseChecker.strings[31] + LicenseChecker.strings[10];
                JOptionPane.showMessageDialog(option, __toggle + deployDir + LicenseChecker.strings[13] + LicenseChecker.strings[28], LicenseChecker.strings[1], JOptionPane.ERROR_MESSAGE, ResourceLocator.getRootIcon());
                return;
            }
            // Load license record
            licenseRecord = loadLicense(option, licenseFile);
            // loadLicense has already shown its own error dialog before returning null, so
            // construction just stops here.
            if (licenseRecord == null) {
                return;
            }

            // Does the license match this project?
            if (licenseRecord.getSupportEmail() == null || !licenseRecord.getSupportEmail().equals(envHelper.getIdentity())) {
                String userName;
                userName = LicenseChecker.strings[12] + LicenseChecker.strings[17];
                // A license without an email gets a shorter message when the key is non-null;
                // otherwise the message also includes the license's email value.
                if (licenseRecord.getSupportEmail() == null) {
                    userName += LicenseChecker.strings[32];
                    if (expiry != null) {
                        JOptionPane.showMessageDialog(option, userName, LicenseChecker.strings[37], JOptionPane.ERROR_MESSAGE, ResourceLocator.getRootIcon());
                        return;
                    }
                }
                userName = userName + licenseRecord.getSupportEmail() + LicenseChecker.strings[19];
                JOptionPane.showMessageDialog(option, userName, LicenseChecker.strings[37], JOptionPane.ERROR_MESSAGE, ResourceLocator.getRootIcon());
                return;
            }
            License encrypted = licenseRecord.getLicense();

            // Check that the license is valid
            if (encrypted.getLicenseText() != null && encrypted.getLicenseText().getLicenseExpireDate() != null) {
                String periodString;
                long appName = encrypted.getLicenseText().getLicenseID();
                if (!encrypted.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
                    periodString = LicenseChecker.strings[41] + appName + LicenseChecker.strings[34] + LicenseChecker.strings[23];
                    JOptionPane.showMessageDialog(option, periodString, LicenseChecker.strings[9], JOptionPane.ERROR_MESSAGE, ResourceLocator.getRootIcon());
                    return;
                }
                long tempNum;
                String __result;
                Date manImpressions = encrypted.getLicenseText().getLicenseExpireDate();
                // daysBetween rounds up, so an expiry 36 hours away counts as 2 days, and one that
                // passed 1 hour ago counts as 0, not as expired.
                tempNum = daysBetween(new Date(), manImpressions);

                // Example: with 5 days left and a non-null key, only the warning is shown and the
                // checks go on. With a null key, an error dialog follows the warning and
                // construction stops. A negative count skips the warning and stops with the error.
                if (tempNum <= warningDays) {
                    if (tempNum >= 0) {
                        __result = LicenseChecker.strings[3] + appName + LicenseChecker.strings[45];
                        // For exactly one remaining day, the day count is added to the text only
                        // when the key is null.
                        if (tempNum == 1) {
                            __result += LicenseChecker.strings[16];
                            if (expiry == null) {
                                __result = __result + LicenseChecker.strings[15] + tempNum + LicenseChecker.strings[6];
                            }
                        } else {
                            __result = __result + LicenseChecker.strings[15] + tempNum + LicenseChecker.strings[6];
                        }
                        JOptionPane.showMessageDialog(option, __result, LicenseChecker.strings[18], JOptionPane.WARNING_MESSAGE, ResourceLocator.getRootIcon());
                    }
                    if (tempNum < 0 || expiry == null) {
                        __result = LicenseChecker.strings[14] + appName + LicenseChecker.strings[21];
                        __result += LicenseChecker.strings[25];
                        JOptionPane.showMessageDialog(option, __result, LicenseChecker.strings[38], JOptionPane.ERROR_MESSAGE, ResourceLocator.getRootIcon());
                        return;
                    }
                }
            } else {
                JOptionPane.showMessageDialog(option, LicenseChecker.strings[46] + LicenseChecker.strings[7], LicenseChecker.strings[20], JOptionPane.ERROR_MESSAGE, ResourceLocator.getRootIcon());
                return;
            }
            // The volume check is skipped when this field is null, empty or equal to a fixed table
            // entry; loadLicense fills it from the LICHWID feature.
            if (licenseRecord.getExportDirectory() != null
                    && !licenseRecord.getExportDirectory().equals("")
                    && !licenseRecord.getExportDirectory().equals(LicenseChecker.strings[27])) {
                // The value is overwritten on the next statement, but this call still needs an
                // install path string of at least two characters.
                String pass = envHelper.getInstallPathString().substring(0, 2);
                // Compare against the serial of the current volume
                pass = getVolumeSerial(envHelper.getTargetPath());
                // A serial that cannot be read fails the check in the same way as a mismatch.
                if (pass == null || !licenseRecord.getExportDirectory().equals(pass)) {
                    JOptionPane.showMessageDialog(option, LicenseChecker.strings[42] + LicenseChecker.strings[30], LicenseChecker.strings[8], JOptionPane.ERROR_MESSAGE, ResourceLocator.getRootIcon());
                    return;
                }
            }

            // This field holds the licensed user name from the LICDNS feature. A null current user
            // becomes "" and so never matches, because an empty field skips the check.
            if (licenseRecord.getBackupPath() != null && !licenseRecord.getBackupPath().equals("") && !licenseRecord.getBackupPath().equals(LicenseChecker.strings[40])) {
                // user name
                String testHost = runner.getUserName();
                if (testHost == null) {
                    testHost = "";
                }

                if (!licenseRecord.getBackupPath().equalsIgnoreCase(testHost)) {
                    JOptionPane.showMessageDialog(option, LicenseChecker.strings[33] + LicenseChecker.strings[0], LicenseChecker.strings[4], JOptionPane.ERROR_MESSAGE, ResourceLocator.getRootIcon());
                    return;
                }
            }

            // check that user is validating or not
            if (licenseRecord.isValidating()) {

                String password = "";
                password = new PasswordDialog(option).askPassword();
                if (password == null || password.equals("")) {
                    return;
                }
                licenseRecord.setActivationKey(password);
            }
        }
        setValidated(true);
    }

    /**
     * Loads a record with no identity, expiry or machine checks; any dialogs from loadLicense get
     * a null parent, and validated stays false.
     */
    public LicenseChecker(File licenseFile) {
        licenseRecord = loadLicense(null, licenseFile);
    }

    /**
     * @return number of days from date1 to date2, rounded up
     */
    public int daysBetween(Date date1, Date date2) {
        int daysdiff = 0;
        long diff = date2.getTime() - date1.getTime();
        // Positive when date2 is later. Example: 2.5 days gives 3, while -2.5 days gives -2,
        // because ceil rounds toward positive infinity.
        daysdiff = (int) Math.ceil((diff) / (double) (24 * 60 * 60 * 1000));

        return daysdiff;
    }

    /*
     * Looks through the folder and returns the first
     * license file it finds, or null if there is none.
     *
     */
    private static File findLicenseFile(File where) {
        // The list is filtered by fileFilter's extension; when several files match, the first one
        // in FileUtil's order is used.
        List<File> result = FileUtil.listFiles(where, fileFilter::accepts, false); // non-recursive
        if (result.isEmpty()) return null;
        return result.get(0);
    }

    /*
     * Reads the license file and builds a license record from it.
     *
     */
    public static LicenseManager2 loadLicense(final Component gatekeeper, final File decryptedFile) {
        // Fetch the license record.
        License response = null;
        // A null file skips reading and shows no dialog; response then stays null for the feature
        // reads below.
        if (decryptedFile != null) {
            try {
                // Holds a table entry until a license is fetched, then holds its activation status
                // name; only the completed and not-required statuses let loading continue.
                String info = LicenseChecker.strings[44];

                // This commons-io overload reads with the platform default encoding.
                String str = FileUtils.readFileToString(decryptedFile);

                // Create your license manager
                LicenseManager3 licenseManager = new LicenseManager3(str, product);

                // Fetch the license record.
                response = licenseManager.fetchLicense();

                if (response != null) {
                    info = response.getActivationStatus().toString();
                }

                if (info.equals(ActivationStatus.ACTIVATION_COMPLETED.toString()) || info.equals(ActivationStatus.ACTIVATION_NOT_REQUIRED.toString())) {
                    // Success!
                } else {
                    JOptionPane.showMessageDialog(gatekeeper, LicenseChecker.strings[26] + info + LicenseChecker.strings[2], LicenseChecker.strings[35], JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            } catch (IOException io) {
                JOptionPane.showMessageDialog(gatekeeper, LicenseChecker.strings[11], LicenseChecker.strings[39], JOptionPane.ERROR_MESSAGE);
                return null;
            } catch (Exception e) {
                String message = Log.describe(e);
                JOptionPane.showMessageDialog(gatekeeper, LicenseChecker.strings[36] + message, LicenseChecker.strings[29], JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        LicenseManager2 licenseRecord = null;
        // Check features here

        String supportEmail = LicenseManager3.getCustomFeature(response, LicResponse.PROJECTID.name());
        String isGlobaleLicense = LicenseManager3.getCustomFeature(response, LicResponse.LICCODE.name());
        String outputPath = LicenseManager3.getCustomFeature(response, LicResponse.LICDNS.name());
        String proxyUri = LicenseManager3.getCustomFeature(response, LicResponse.LICHWID.name());
        String actKey = LicenseManager3.getCustomFeature(response, LicResponse.KEYSTRING.name());

        response.getValidationStatus().toString();
        // A record is built only when the license has text; otherwise null is returned, after the
        // features have still been applied.
        if (response.getLicenseText() != null) {
            licenseRecord = new LicenseManager2(ProductType.MYSURVEYPROJECT, response, decryptedFile);
            licenseRecord.setSupportEmail(supportEmail);

            // Validating is turned on when LICCODE matches either of two table entries, ignoring
            // case; that setting makes the constructor ask for a password.
            if (isGlobaleLicense.equalsIgnoreCase(LicenseChecker.strings[5]) || isGlobaleLicense.equalsIgnoreCase(LicenseChecker.strings[43])) {
                licenseRecord.setValidating(true);
            } else {
                licenseRecord.setValidating(false);
            }

            // A null feature leaves the record's own value unchanged, which the constructor's null
            // checks then use to skip that check.
            if (proxyUri != null) {
                licenseRecord.setExportDirectory(proxyUri);
            }

            if (outputPath != null) {
                licenseRecord.setBackupPath(outputPath);
            }
            licenseRecord.setProxyHost(padKey(actKey));
        }
        // Runs whether or not a record was built.
        LicenseManager3.applyAllFeatures(response, DEBUG);
        return licenseRecord;
    }

    /**
     * Null stays null, and a key of 44 characters or more is returned unchanged.
     */
    public static String padKey(String acquisitionKey) {
        if (acquisitionKey == null) {
            return null;
        }
        String s = acquisitionKey;
        while (s.length() < 44) {
            s += "";
        }
        return s;
    }

    /*
     * Returns the serial number of the volume holding the given
     * path as upper-case hex, or null if it cannot be read.
     *
     */
    @TypeUseMarker
    public static String getVolumeSerial(Path driveRoot) {
        // The key is read here; only whether it is null matters below.
        String fileStore = Environment.getKey();
        if (CollectionUtil.isEmpty(driveRoot)) {
            return null;
        }
        try {
            // The store is looked up from the path's root, so any path on the same volume gives
            // the same serial.
            FileStore fs = Files.getFileStore(driveRoot.getRoot());
            if (fs == null) {
                return null;
            }
            String serialNumber = fs.getAttribute(LicenseChecker.strings[22]).toString();
            if (serialNumber == null) {
                return null;
            }
            // The attribute is parsed as a signed decimal int and printed as upper-case hex.
            // Example: 305419896 gives 12345678, and -1 gives FFFFFFFF.
            String result = Integer.toHexString(Integer.parseInt(serialNumber.trim())).toUpperCase();
            if (fileStore == null) {
                result = "" + result;
            }
            while (result.length() < 8) {
                result = "" + result;
            }
            return result;
        } catch (IOException e) {
            Log.logger.error(e);
            return null;
        }
    }

    /**
     * Built from a table entry in the static block; findLicenseFile passes its accepts method as
     * the filter for the listing.
     */
    public static final Change fileFilter;

    /**
     * Holds 47 entries filled by the static block; every message, title, marker value and
     * attribute name above is looked up here by index.
     */
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[47];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = ']';
        int offset = -1;
        int key = 107;
        boolean lastBlock = false;
        // If the packed text is empty, every entry becomes the empty string; otherwise entries are
        // read from it chunk by chunk.
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            offset++;
            // The offset++ at the top of the loop steps past the length character that comes
            // before each chunk after the first.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                // Each character is XORed with the current key XOR a mask that repeats every seven
                // positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first packed text runs out, a second one is read with its own first chunk
            // length and key, and the loop breaks once that one runs out too.
            packed = "";
            packedLength = packed.length();
            chunkLength = '%';
            offset = -1;
            key = 50;
            lastBlock = true;
        }
        strings = decoded;
        // product and fileFilter are set only after the table is filled, because the filter's
        // extension comes from entry 24.
        product = ProductType.MYSURVEYPROJECT;
        fileFilter = new FileExtension(strings[24]);
    }
}
