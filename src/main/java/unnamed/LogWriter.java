/*
 * Appends one line per call to a log file in the resolver's root directory. The file name is built
 * from the profile name, the file base, a type or path part and strings[0]. appendRecord uses the
 * given type as the name part, and appendEntry derives it from an Installation. writeRecord
 * creates the directory if needed and then lets writeLine append either a line of result counts or
 * a descriptive line. Each method returns false on failure, and writeRecord logs the failure.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class LogWriter {
    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        int count = unpack("", 4, 19, decoded, 0);
        unpack("", 11, 122, decoded, count);
        strings = decoded;
    }

    /**
     * Only static methods; no instances.
     */
    private LogWriter(){
    }

    /**
     * stellt Logeintrag anhand der übergebenen Profile und Versuchstypen-Name her
     */
    public static boolean appendRecord(PathResolver pathResolver, String type, long[] results){
        // No date is passed, and the type string serves as the file name part and the test
        // parameter.
        return writeRecord(pathResolver, results, null, type);
    }
    /**
     * stellt Logeintrag anhand der übergebenen Profile und Installation-Name her
     */
    public static boolean appendEntry(PathResolver pathResolver, Installation installation,
                                      long[] results){

        //fail directly, when no path or empty
        if (installation == null || installation.getPathString().equals("")) {
            return false;
        }
        // The installation's last check time is passed on to writeRecord.
        Date now = installation.getLastChecked();
        String path = String.valueOf(installation.getCurrentPath());
        // If the current path is the same String object as strings[2], the resolved target path
        // replaces it in the file name.
        if (path == strings[2]) {
            path = FileUtil.resolvePath(installation.getTargetPath()).toString();
        }

        return writeRecord(pathResolver, results, now, path);
    }

    private static boolean writeRecord(PathResolver pathResolver, long[] results, Date now,
                                       String path) {
        ProfileRegistry profile = pathResolver.getRegistry();
        String dir = pathResolver.getRootPath();
        File directory = new File(dir);
        File logfile = new File(dir, profile.getName() + "" + pathResolver.getFileBase() + "" + path + strings[0]);
        Log.LOG.debug(String.format(strings[1], logfile.getAbsolutePath()));
        //lazy eval
        if (ensureDirectory(directory)
                && writeLine(pathResolver, now, path, results, logfile, profile, pathResolver.getFileBase())) {
            return true;
        } else {
            // Reached when the directory cannot be created, in which case writeLine is skipped, or
            // when the write fails.
            Log.LOG.error(String.format(strings[4], logfile.getAbsolutePath()));
            return false;
        }
    }

    /**
     * überprüft, ob der angegebene Dir existiert und wenn nicht,
     * wird diese durch die mkDirs() Methode erstellt.
     * @return true, wenn Dir existiert, ansonsten false
     */
    private static boolean ensureDirectory(File directory){
        boolean status = true;
        if(!directory.exists()){
            status = directory.mkdirs();
        }
        return status;
    }

    /**
     * schreibt Log-Eintrag in eine Datei
     * @return  true, falls Eintrag geschrieben werden kann
     *          false, falls Datei nicht geöffnet werden kann
     */
    private static boolean writeLine(PathResolver pathResolver,
                                     Date now,
                                     String parameter,
                                     long[] results,
                                     File target,
                                     ProfileRegistry profil,
                                     String test){
        String line;
        // The line's timestamp comes from DateTimeUtils.formatDefaultA.
        String date = DateTimeUtils.formatDefaultA();
        String tabs = "";

        if(results != null){
            // Needs at least four elements in results, otherwise ArrayIndexOutOfBoundsException;
            // for {1, 2, 3, 4} the four values are formatted by strings[3] after the date.
            line = tabs + date + tabs + String.format(strings[3], results[0], results[1], results[2], results[3]);
        }else{
            String type;
            // Uses the environment's license type name, or the UNDEFINED label when no environment
            // is set.
            if (pathResolver.getEnvironment() != null) {
                type = pathResolver.getEnvironment().getLicenseTypeName();
            } else {
                type = DisplayMode.UNDEFINED.label();
            }
            line = date + tabs + profil.getShortName() + tabs + test + tabs + type + tabs + parameter;
        }

        // FileWriter opens in append mode, and try-with-resources flushes and closes the writer.
        try(PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(target.getAbsolutePath(), true)))){
            // Descriptive lines start with a line break, while result lines are printed without
            // one, so a result line continues whatever line precedes it.
            if(results == null) pw.println("");
            pw.print(line);
            return true;
        }catch (IOException e){
            // The caller logs the failure with the file path.
            return false;
        }
    }

    // a packed text holds several masked strings; each one after the first is prefixed by its length
    private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
        if (packed.isEmpty()) {
        	java.util.Arrays.fill(target, index, target.length, "");
        	return target.length;
        }
        int length = firstLength;
        int position = 0;
        while (true) {
            target[index++] = unmask(packed.substring(position, position + length), key);
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position++);
        }
    }

    /**
     * XORs each char with key XOR a salt from position mod 7; position 3 uses salt 17.
     */
    private static String unmask(String masked, int key) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int salt;
            switch (i % 7) {
                case 0:
                    salt = 54;
                    break;
                case 1:
                    salt = 18;
                    break;
                case 2:
                    salt = 69;
                    break;
                case 3:
                    salt = 17;
                    break;
                case 4:
                    salt = 107;
                    break;
                case 5:
                    salt = 96;
                    break;
                default:
                    salt = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }

}
