/*
 * Drives an external stitching executable. It holds input, output and tuning settings, checks
 * them, builds a command line and runs the tool from the tool's own directory, passing its output
 * and exit code to a Reporter. The tool location comes from resolveToolPath: in debug mode this is
 * a path under a fixed tool directory, and otherwise it is taken from the app configuration. The
 * static stitch helpers wrap a single Attribute: they open a log, create the output folder, choose
 * the input kind and map a nonzero exit code to failure.
 */
package app.stitch;

import java.io.StringWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import annotations2.TypeUse;
import annotations2.TypeUseMarker;
import app.benchmark.CLConstants;
import filter.Workspace;
import unnamed.AppConfig;
import unnamed.Attribute;
import unnamed.ChangeMode;
import unnamed.CommandRunner;
import unnamed.DebugFlags;
import unnamed.DisplayMode2;
import unnamed.FileUtil;
import unnamed.ImageFormat;
import unnamed.Log2;
import unnamed.Messages;
import unnamed.Reporter;

/** Class to control image stitching process
 *  Requires an external executable to do the actual work */
public class ImageStitcher {

    public final @TypeUse Path input;
    public final @TypeUse Path output;

    public final @TypeUse CLConstants outputType; // passed lower-cased to the tool

    /**
     * Tuning values are passed to the tool as flag/value pairs. isValid rejects blockSize,
     * blockStep, minCount or maxCount below 1, padding below 0 and threshold below 0.05, so 0.04
     * fails and 0.05 passes.
     */
    public boolean overwrite = true;
	public int blockSize  = 16;
	public int blockStep = 8;
	public int padding  = 0;
	public int minCount  = 1;
	public int maxCount  = 2;
	public float threshold  = 0.5F;
	public boolean enabled = true;

    /**
     * cols, rows and extraArgs are sent only when they differ from these defaults.
     */
    public int cols = 1;
    public int rows = 1;
    public @TypeUse String extraArgs = ""; // extra args to add to command

    // reports activity to user
    public final @TypeUse Reporter console;

    // tool directory
    private static final Path toolDir;
    /**
     * Both are set in the static block at the end of the class, where portable is set to true.
     */
    private static final Boolean portable;

    // location of the external stitching tool
    public static Path resolveToolPath() {
        String f = ImageUtils.getMode();

        if(DebugFlags.isDebug()) {
            // In debug mode the tool path is a relative path inside toolDir chosen by portability;
            // a portable setup with a null mode falls back to the non-portable path.
            Path p = isPortable() ?
                    Paths.get(strings[4], strings[19],strings[7],strings[14],strings[20]) :
                    Paths.get(strings[11], strings[22], strings[33], strings[17], strings[31]);

            if(f==null && isPortable())
                p = Paths.get(strings[11], strings[22], strings[33], strings[17], strings[31]);

            return toolDir.resolve(p);

        } else {
            // require correct path in config
            return Paths.get(AppConfig.getInstance().getToolPath());
        }
    }

    private static boolean isPortable() {
        return portable;
    }

    public ImageStitcher(
            @TypeUse Path input,
            @TypeUse Path target,
            @TypeUseMarker CLConstants type,
            @TypeUseMarker Reporter doco) {

        // A null input or target throws NullPointerException at once. A null type becomes FOLDER
        // and a null reporter becomes the default ChangeMode reporter, so later code never
        // null-checks them.
        this.input  = Objects.requireNonNull(input);
        this.output = Objects.requireNonNull(target);

        this.outputType = (type==null)?CLConstants.FOLDER:type;

        console = (doco==null)? ChangeMode.DEFAULT:doco;
    }

    public ImageStitcher(
            @TypeUse Path input,
            @TypeUse Path target,
            @TypeUseMarker CLConstants type) {
        // Passes a null reporter, which the main constructor replaces with the default.
        this(input,target,type, null);
    }

    public ImageStitcher(
            @TypeUse Path input,
            @TypeUse Path target) {
        this(input, target, null);
    }

    /**
     * Returns -1 when validation fails and otherwise the tool's exit code. The first four
     * arguments are tool path, input, output and lower-cased output type, in that order.
     */
    public int execute() {

        // check all is set up.
        if(!isValid() ) {
            console.error(strings[5]);
            return -1;
        }

        // construct the command line.
        List<String> args = new ArrayList<>();

        args.add(resolveToolPath().toString());
        args.add(this.input.toString());
        args.add(this.output.toString());
        args.add(this.outputType.name().toLowerCase());

        // Each setting flag label is added just before its value.
        if(!isPortable()) { // add all settings when not portable

            args.add(strings[27]);
            args.add(Boolean.toString(overwrite));

            args.add(strings[29]);
            args.add(Integer.toString(blockSize));

            args.add(strings[15]);
            args.add(Integer.toString(blockStep));

            args.add(strings[10]);
            args.add(Integer.toString(padding));

            args.add(strings[28]);
            args.add(Integer.toString(minCount));

            args.add(strings[16]);
            args.add(Integer.toString(maxCount));

            args.add(strings[0]);
            args.add(Float.toString(threshold));

            args.add(strings[30]);
            args.add(Boolean.toString(enabled));


            // optional args, only when not default

            if(cols!=1) {
                args.add(strings[1]);
                args.add(Integer.toString(cols));
            }

            if(rows!=1) {
                args.add(strings[23]);
                args.add(Integer.toString(rows));
            }

            if(!extraArgs.isEmpty()) {
                args.add(strings[8]);
                args.add(extraArgs);
            }
        }

        StringWriter sw = new StringWriter(1000);

        // resolveToolPath is evaluated again here, and the tool's parent directory is the working
        // directory for the run. The writer's contents are printed only after runIn returns.
        int code = CommandRunner.runIn( sw, resolveToolPath().getParent().toFile(), args.toArray(new String[0]) );

        console.print( sw.toString() );
        console.print( strings[3]+code );

        console.done();

        return code;
    }

    public boolean isValid() {

            // Checks stop at the first failure. Only the three missing-file cases report an error;
            // the range checks return false silently.
            Path tool = resolveToolPath();

            // check all files exist to be used
            if( !tool.toFile().exists() ) {
                console.error( tool + strings[6] );
                return false;
            }

            if( !input.toFile().exists() ) {
                console.error( input + strings[12] );
                return false;
            }

            if( !output.toFile().exists() ) {
                console.error( output + strings[12] );
                return false;
            }

            // check all values are valid.
            if( outputType == null) {
                return false;
            }

            if( blockSize < 1 ) {
                return  false;
            }

        if( blockStep < 1 ) {
            return  false;
        }

        if( padding < 0 ) {
            return  false;
        }

        if( maxCount < 1 ) {
            return  false;
        }

        if( threshold < 0.05F ) {
            return  false;
        }

        if( minCount < 1 ) {
            return  false;
        }

        return true;
    }

    //
    //   Convenience methods
    //

    /** Runs the stitching tool on the given item, reporting progress
     *              to a new log. */
    public static boolean stitch(@TypeUse Attribute attr) {

        // The log title joins a localized label, a separator label and the item name.
        Log2 log = Workspace.Session()
                .newLog( Messages.get(strings[18], new Object[0]) + strings[26] +attr.getName());

        log.status( Messages.get(strings[25], new Object[0]));

        // stitchWithProgress signals the failures it checks for by returning false, so done is
        // still reached on those paths.
        boolean code = stitchWithProgress(attr, log);

        log.done();

        return code;
    }

    public static boolean stitchWithProgress(
            @TypeUse Attribute ho,
            @TypeUseMarker  Log2 log) {

        // consistency checks
        if( ho.hasErrors() ) {
            // An item that already has errors is refused before any output folder is created.
            log.error(strings[24]);
            return false;
        }

        Path out;

        // create output for stitching
        try {
            out = FileUtil.createOutputPath( ho.getOutputPath(), 100.0F);
        } catch (IOException e) {
            // An IOException while creating the output path goes to the log and becomes false
            // instead of propagating.
            log.reportException( e);
            return false;
        }

        Path input = ho.getImagePath();

        if( !ho.isFolder() ) {
            // single image: resolve the JPG file name
            String d = ho.getMetadata().getValue( DisplayMode2.COLOR_ORIG);
            input = input.resolve( ImageFormat.JPG.toFileName(d, false));
        }

        // The log also serves as the stitcher's reporter, so validation errors and tool output
        // land in the same log.
        CLConstants inputType =  ho.isFolder()?
                CLConstants.STITCHED_UHD_FOLDER :
                        CLConstants.SINGLE_IMAGE;

        ImageStitcher iS = new ImageStitcher(
                input, out, inputType, log);

        // stitch images using the stitching engine
        iS.overwrite = true;
        // A -1 from failed validation is nonzero too, so it is logged as a stitching failure as
        // well.
        int result = iS.execute();

        // check if the stitching engine did work...
        if(result != 0) {
            log.error(strings[9]);
            return false;
        }

        return true;
    }
    /**
     * Declared after the methods but filled in the static block below, which also sets portable
     * and toolDir.
     */
    private static final String[] strings;
    static {
        // decodes the string table: each chunk is XOR-ed with a key and a 7-entry mask
        String[] decoded = new String[35];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 3;
        int key = 48;
        boolean secondPart = false;
        int pos = -1;
        // When the packed data is empty, decoding is skipped and all 35 slots are filled at once;
        // otherwise each decoded chunk is followed by a char giving the next chunk's length.
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the first data string is used up, the loop restarts once with a second string,
            // starting length and key; running out again ends it.
            if (secondPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = 5;
            key = 32;
            secondPart = true;
            pos = -1;
        }
        strings = decoded;
        portable = true;
        // This must come after strings is assigned, since the five path parts are read from the
        // decoded table.
        toolDir = Paths.get(strings[13],strings[32],strings[2],strings[21],strings[34]);
    }
}
