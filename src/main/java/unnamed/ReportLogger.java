/*
 * Builds a multi-section diagnostic report in the log, taking labels and property keys from a
 * string table that is decoded once when the class loads. resolveLogPath is the entry point: it
 * looks up or creates the profile for the selected installation, derives that profile's log path
 * at the given level, and then calls writeReport. writeReport runs logEnvironment, logOutcome and
 * logRecordDetails in that order, with LOG_TAG lines separating the sections. Several branches
 * call Config4.getConfigName() and end early when it returns non-null. readSystemReport runs an
 * external command and pulls marked sections out of the file it writes; the call to it in
 * logEnvironment sits in a disabled block.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Level;

/**
 * Writes a diagnostic report about the environment, the registry, the resolver and the
 * selected installation to the log.
 */
public class ReportLogger {

    /**
     * Decoded constant strings.
     */
    private static final String[] MESSAGES = ReportLogger.buildMessages();
    /**
     * These fields must stay below MESSAGES, because static initializers run in textual order;
     * declaring them above it would index a null array while the class loads.
     */
    public static final String SUMMARY_TITLE = MESSAGES[25];
    private static final String LOG_TAG = MESSAGES[13];

    private ReportLogger() {
        // no instances
    }

    /**
     * Writes the report and resolves the log path of the selected installation's profile.
     *
     * @return the resolved log path, or the default path if no profile was found or resolving failed
     */
    public static Path resolveLogPath(ProfileRegistry registry,
                                      PathResolver resolver,
                                      Installation selected,
                                      Level level) {
        // The default path is the fallback when no profile comes back or when getOrCreateProfile
        // throws.
        Path logs = FileUtil.defaultPath;
        try {
            // A failure here or in writeReport falls to the catch block, which logs it without
            // rethrowing. If the profile was already resolved when the report fails, the resolved
            // path is still returned, not the default.
            BookRecord profile = registry.getOrCreateProfile(resolver, selected);
            if (profile != null) {
                // The log path is the profile's local directory joined with a fixed entry name and
                // then passed through Log.withLevel together with the caller's level.
                logs = Log.withLevel(profile.getLocalPath()
                                .resolve(MESSAGES[65]),
                        level);
            }
            // The report is written after the path is resolved, so a report failure cannot stop
            // the path from being computed.
            writeReport(registry, resolver, selected);
        } catch (Exception e) {
            Log.LOG.error(Log.formatException(e));
        }
        return logs;
    }

    /**
     * Logs the environment, the registry and resolver state and the installation details.
     */
    public static void writeReport(ProfileRegistry registry,
                                   PathResolver resolver,
                                   Installation selected) {
        // The environment section comes first, followed by the resolver and registry section. The
        // selected installation's details are framed by a heading and the closing separator lines.
        logEnvironment(resolver);
        logOutcome(registry, resolver, selected);
        Log.LOG.info(MESSAGES[77]);
        logRecordDetails(selected);
        Log.LOG.info(LOG_TAG);
        Log.LOG.info(MESSAGES[43]);
    }

    /**
     * Logs the current date, build information, memory usage, system properties and
     * the resolver's profile key.
     */
    public static void logEnvironment(PathResolver resolver) {
        // key1 is read only by the resolverInfo block further down, where a non-null value lets a
        // null resolver skip the profile-key line.
        String key1 = Config4.getConfigName();
        String name = BuildInfo.getDescription();
        String time = BuildInfo.getTimestamp();
        String key2 = BuildInfo.getSuffix();
        Date date = new Date();
        String formatDate = new SimpleDateFormat(MESSAGES[7])
                .format(date)
                .replace("", "")
                .replace("", "");

        Log.LOG.info(LOG_TAG);
        Log.LOG.info(MESSAGES[31] + formatDate);
        // Absent system properties and environment variables come back as null, and string
        // concatenation prints them as the text "null" rather than failing.
        Log.LOG.info(MESSAGES[61] + name + MESSAGES[81] + time);
        Log.LOG.info(MESSAGES[80] + key2);
        Log.LOG.info(LOG_TAG);
        Log.LOG.info(MESSAGES[72]);
        long memUsedBytes = MemoryUtil.getUsedBytes();
        Log.LOG.info(MESSAGES[87] + MemoryUtil.formatBytes(memUsedBytes) + MESSAGES[1]);
        long memMaxBytes = MemoryUtil.getMaxBytes();
        Log.LOG.info(MESSAGES[2] + MemoryUtil.formatBytes(memMaxBytes) + MESSAGES[99]);
        // Each figure is divided by 1024 * 1024 with integer division, so it is whole mebibytes
        // rounded down. For example, 3,000,000 free bytes is logged as 2.
        String memStats = MESSAGES[44]
                + MESSAGES[41]
                + Runtime.getRuntime().freeMemory() / (1024 * 1024)
                + MESSAGES[45]
                + (Runtime.getRuntime().maxMemory() / (1024 * 1024) == Long.MAX_VALUE
                ? MESSAGES[10]
                : Runtime.getRuntime().maxMemory() / (1024 * 1024))
                + MESSAGES[34]
                + Runtime.getRuntime().totalMemory() / (1024 * 1024);
        Log.LOG.info(memStats);
        Log.LOG.info(MESSAGES[13]);

        Log.LOG.info(MESSAGES[23]);
        Log.LOG.info(MESSAGES[82] + System.getProperty(MESSAGES[3]));
        Log.LOG.info(MESSAGES[92] + System.getProperty(MESSAGES[6]));
        Log.LOG.info(MESSAGES[35] + System.getProperty(MESSAGES[94]));
        Log.LOG.info(MESSAGES[59] + System.getProperty(MESSAGES[74]));
        Log.LOG.info(MESSAGES[79] + System.getProperty(MESSAGES[28]));
        Log.LOG.info(MESSAGES[9] + System.getProperty(MESSAGES[56]));
        Log.LOG.info(MESSAGES[36] + System.getProperty(MESSAGES[16]));
        Log.LOG.info(MESSAGES[66] + System.getProperty(MESSAGES[75]));
        Log.LOG.info(MESSAGES[67] + System.getProperty(MESSAGES[38]));
        Log.LOG.info(MESSAGES[46] +  System.getProperty(MESSAGES[69]));
        Log.LOG.info(MESSAGES[95] + System.getenv(MESSAGES[40]));
        resolverInfo:
        {
            // When resolver is null and key1 is non-null, breaking out of the labelled block skips
            // the profile-key line. When key1 is null, Guard.check runs and control falls through
            // to the getProfileKey call.
            if (resolver == null) {
                Log.LOG.info(MESSAGES[4]);
                if (key1 != null) {
                    break resolverInfo;
                }
                Guard.check(new Guard[2]);
            }
            Log.LOG.info(MESSAGES[86] + resolver.getProfileKey());
        }
        Log.LOG.info(LOG_TAG);
        Log.LOG.info(MESSAGES[48]);
        Log.LOG.info(MESSAGES[89] + System.getProperty(MESSAGES[52]));
        Log.LOG.info(MESSAGES[83] + System.getProperty(MESSAGES[47]));
        Log.LOG.info(MESSAGES[20] + System.getProperty(MESSAGES[26]));
        Log.LOG.info(MESSAGES[12] + System.getProperty(MESSAGES[42]));
        Log.LOG.info(MESSAGES[14] + System.getProperty(MESSAGES[8]));
        Log.LOG.info(MESSAGES[18] + System.getProperty(MESSAGES[51]));
        Log.LOG.info(MESSAGES[93] + System.getProperty(MESSAGES[39]));
        Log.LOG.info(MESSAGES[5] + System.getProperty(MESSAGES[64]));
        Log.LOG.info(MESSAGES[0] + System.getProperty(MESSAGES[70]));
        Log.LOG.info(MESSAGES[73] + System.getProperty(MESSAGES[21]));
        // The external system report is disabled.
        if (false) {
            // Because the condition is the constant false, logEnvironment never starts the
            // external command or prints its output.
            String sysInfo = readSystemReport();
            Log.LOG.info(LOG_TAG);
            Log.LOG.info(MESSAGES[15]);
            Log.LOG.info(MESSAGES[24]);
            Log.LOG.info(sysInfo);
            Log.LOG.info(LOG_TAG);
        }
    }

    /**
     * Logs the resolver state, the installation directory and the registry's name and tag.
     */
    private static void logOutcome(ProfileRegistry registry, PathResolver resolver, Installation selected) {
        String key2 = Config4.getConfigName();
        // A null resolver or registry logs a notice. The method returns only when the config name
        // is non-null; otherwise it goes on to use both objects.
        if (resolver == null || registry == null) {
            Log.LOG.info(LOG_TAG);
            Log.LOG.info(MESSAGES[60]);
            if (key2 != null) {
                return;
            }
        }
        // A local resolver adds an extra block of three fixed lines before the
        // installation-directory section.
        if (resolver.isLocal()) {
            Log.LOG.info(LOG_TAG);
            Log.LOG.info(MESSAGES[98]);
            Log.LOG.info(MESSAGES[96]);
            Log.LOG.info(MESSAGES[33]);
        }
        String recordName = registry.findProfile(selected);
        // The install directory is the registry's profile name for the selection, resolved against
        // the resolver's base path, and it is logged as an absolute path.
        File installDir = FileLocator.resolve(resolver.getBasePath(), recordName);
        Log.LOG.info(LOG_TAG);
        Log.LOG.info(MESSAGES[53]);
        Log.LOG.info(MESSAGES[57] + installDir.getAbsolutePath());
        // The label in front of the registry name depends on whether the registry is visible.
        String recordValue = registry.isVisible()
                ? MESSAGES[17]
                : MESSAGES[27];
        Log.LOG.info(recordValue + registry.getName() + MESSAGES[50] + registry.getTag() + "");
    }

    /**
     * Logs the properties of the selected installation.
     *
     * @param selected the selected installation, may be null
     */
    private static void logRecordDetails(Installation selected) {
        String key3 = Config4.getConfigName();
        // A non-null selection logs ten property lines. It then returns if the config name is
        // non-null; otherwise it also logs the fallback line at the end.
        if (selected != null) {
            Log.LOG.info(MESSAGES[11] + selected.getInstallState());
            Log.LOG.info(MESSAGES[78] + selected.getVersion());
            Log.LOG.info(MESSAGES[22] + selected.getRootDir());
            Log.LOG.info(MESSAGES[55] + selected.getProfileName());
            Log.LOG.info(MESSAGES[90] + selected.getPlatform());
            Log.LOG.info(MESSAGES[97] + selected.getServerSettings());
            Log.LOG.info(MESSAGES[54] + selected.getStatusText());
            Log.LOG.info(MESSAGES[84] + selected.getLastChecked());
            Log.LOG.info(MESSAGES[29] + selected.getInstallDir());
            Log.LOG.info(MESSAGES[49] + selected.getBackupDir());
            if (key3 != null) {
                return;
            }
        }
        // This line is reached when selected is null, or after the details when the config name is
        // null.
        Log.LOG.info(MESSAGES[30]);
    }

    /**
     * Runs an external command that writes a report to a file, then collects the matching
     * sections of that file.
     *
     * @return the collected sections, or null if running the command or reading the file fails.
     */
    public static String readSystemReport() {
        String key4 = Config4.getConfigName();
        String info = "";
        String reportFile = MESSAGES[32];
        try {
            // The command takes five fixed arguments, the last of which is the report file path.
            // waitFor blocks until the process exits, so the file is read only after the command
            // has finished.
            ProcessBuilder processBuilder = new ProcessBuilder(MESSAGES[68],
                    MESSAGES[62], MESSAGES[85], MESSAGES[91], reportFile);
            System.out.println(MESSAGES[63]);
            processBuilder.start().waitFor();
            try (BufferedReader reader = new BufferedReader(new FileReader(reportFile))) {
                System.out.println(String.format(MESSAGES[58], reportFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    // A header line starts a section: the header and the line after it are copied
                    // unchanged, and then one more line is read.
                    if (line.trim().startsWith(MESSAGES[37])) {
                        info += line + "\n";
                        info += reader.readLine() + "\n";
                        line = reader.readLine();
                        // When the config name is non-null, the line just read is replaced before
                        // it is used, so it is skipped. When the config name is null, that line
                        // goes through the filter without being tested against the end marker.
                        boolean advance = key4 != null;
                        // Copy the section's lines up to its end marker.
                        while (true) {
                            if (advance) {
                                line = reader.readLine();
                                // The section ends at end of file or at a line whose trimmed text
                                // starts with the end marker; the marker line itself is not
                                // copied.
                                if (line == null || line.trim().startsWith(MESSAGES[71])) {
                                    break;
                                }
                            }
                            advance = true;
                            // Lines whose trimmed text starts with either of two prefixes are left
                            // out of the collected text.
                            if (!line.trim().startsWith(MESSAGES[76]) && !line.trim().startsWith(MESSAGES[19])) {
                                info += line + "\n";
                            }
                        }
                        System.out.println(MESSAGES[88]);
                    }
                }
            } catch (IOException e) {
                Log.LOG.debug(Log.formatException(e));
                return null;
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        } catch (IOException e) {
            Log.LOG.debug(Log.formatException(e));
            return null;
        }
        return info;
    }

    /**
     * Decodes the constant strings from two length-prefixed, XOR-masked blobs.
     */
    private static String[] buildMessages() {
        // The table has 100 slots, and every index used in this class falls in the range 0 to 99.
        String[] messages = new String[100];

        int idx = 0;
        String string = "";
        int len = "".length();
        char chunkLength = '\u0014';
        int p = -1;
        // When the source string is empty, each slot is filled with an empty string so that no
        // lookup returns null.
        if (string.isEmpty()) {
            java.util.Arrays.fill(messages, "");
            return messages;
        }
        chunk:
        while (true) {
            int key = 116;
            p++;
            // Each chunk is a length character followed by that many encoded characters. p points
            // at the length character, so it is incremented before the substring is taken.
            String blob = string.substring(p, p + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = blob.toCharArray();
                int j = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by position, so j = 7 uses the same
                    // mask as j = 0. In the first blob, position 0 is XORed with 116 ^ 30 = 106.
                    switch (j % 7) {
                        case 0:
                            mask = 30;
                            break;
                        case 1:
                            mask = 83;
                            break;
                        case 2:
                            mask = 71;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 57;
                            break;
                        default:
                            mask = 111;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                // Interning makes decoded entries share the canonical pooled instance of equal
                // strings.
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        messages[idx++] = decoded;
                        p += chunkLength;
                        // In the second stage, each following chunk takes its length from the
                        // character at p, and the loop repeats with key 55. When the string runs
                        // out, the table is returned.
                        if (p < len) {
                            chunkLength = string.charAt(p);
                            break;
                        }
                        return messages;
                    default:
                        messages[idx++] = decoded;
                        p += chunkLength;
                        // In the first stage, another chunk restarts the outer loop with key 116.
                        // When the first blob is exhausted, the second blob's state is loaded and
                        // decoding switches to stage 0.
                        if (p < len) {
                            chunkLength = string.charAt(p);
                            continue chunk;
                        }
                        string = "";
                        len = "".length();
                        chunkLength = 'W';
                        p = -1;
                        break;
                }
                // Stage 0 decodes with key 55. For example, position 1 uses 55 ^ 83 = 100.
                key = 55;
                p++;
                blob = string.substring(p, p + chunkLength);
                stage = 0;
            }
        }
    }
}
